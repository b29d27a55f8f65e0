package com.ab.view.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for AndBase's CropImage (andbase.jar is not served by any registry), written from the
 * app's calls: crop(bitmap) puts the crop frame on the CropImageView, cropAndSave() cuts the
 * framed part out of the bitmap, saveToLocal(bitmap) writes it as a JPEG into the app's cache
 * folder and returns the path (null on failure).
 */
public class CropImage {

    private final Context context;
    private final CropImageView cropImageView;
    private final Handler handler;
    private Bitmap bitmap;

    public CropImage(Context context, CropImageView cropImageView, Handler handler) {
        this.context = context;
        this.cropImageView = cropImageView;
        this.handler = handler;
    }

    public void crop(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (cropImageView.getBitmap() != bitmap) {
            cropImageView.setImageBitmapResetBase(bitmap, true);
        } else if (cropImageView.getCropRect().isEmpty()) {
            cropImageView.resetCropRect();
        }
    }

    public Bitmap cropAndSave() {
        if (bitmap == null) {
            return null;
        }
        Rect r = cropImageView.getCropRect();
        if (r.isEmpty()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    public String saveToLocal(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
