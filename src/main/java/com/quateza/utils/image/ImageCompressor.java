/*
 * Shrinks an image file by decoding it at a reduced sample size and re-encoding it to a given
 * path, but only when the file is larger than a size limit. compressFile first measures the file;
 * if it is oversize, it calls compressToPath. compressToPath decodes through decodeSampledBitmap
 * and writes the bitmap with the given format and quality. decodeSampledBitmap reads only the
 * image bounds first, then lets calculateInSampleSize pick a power-of-two step from the image and
 * target sizes.
 */
package com.quateza.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

    public static File compressFile(File file
        , int width, int height, Bitmap.CompressFormat format, int quality, int maxSize, SizeUnit sizeUnit,String path) {

        // A file of size 0, which includes a missing one, never counts as oversize, so it is
        // returned unchanged rather than decoded.
        if (isOverSize(file, maxSize, sizeUnit)) {
            return compressToPath(file,width,height,format,quality,path,maxSize,sizeUnit);
        } else {
            return file;
        }
    }

    public static File compressToPath(File file
        , int width, int height, Bitmap.CompressFormat format, int quality,String path, int maxSize, SizeUnit sizeUnit) {

        File file2 = new File(path);
        File file2Parent = file2.getParentFile();
        // getParentFile is null for a bare file name with no folder, so path must include a
        // directory.
        if (!file2Parent.exists()) {
            file2Parent.mkdirs();
        }
        FileOutputStream fos = null;
        Bitmap bitmap = null;
        try {
            // The source is decoded before the output is opened. An undecodable source leaves no
            // file at path, and null is returned.
            // 按目标宽高采样解码
            bitmap = decodeSampledBitmap(file, width, height);
            if (bitmap == null) {
                return null;
            }
            fos = new FileOutputStream(path);
            bitmap.compress(format, quality, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    //关闭输出流
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null) {
                // 回收位图资源
                bitmap.recycle();
            }
        }
        File file3 = new File(path);
        return file3;
    }

    /**
     * 判断图片文件是否大于指定大小
     */
    private static boolean isOverSize(File file, int maxSize, SizeUnit sizeUnit) {

        int size = getFileSize(file);
        if (size == 0)
            return false;
        int maxCompareSize = 0;
        // maxSize is converted to bytes before the compare, so 1024 KB becomes 1,048,576 bytes and
        // a 1,048,577-byte file is oversize.
        if (sizeUnit.equals(SizeUnit.MB)) {
            maxCompareSize = maxSize * 1024 * 1024;
        } else if (sizeUnit.equals(SizeUnit.KB)) {
            maxCompareSize = maxSize * 1024;
        }
        return size > maxCompareSize;
    }


    /**
     * 根据指定图片大小，获取缩放得到的图片
     */
    public static Bitmap decodeSampledBitmap(File file, int width, int height) {
        Bitmap bitmap;
        // 先只解析图片边界
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight, which the sample size needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // 根据指定的宽高和图片本身的宽高，决定图片的压缩比例
        options.inSampleSize = ImageCompressor.calculateInSampleSize(options, width, height);
        // 需要真正的解码资源文件
        options.inJustDecodeBounds = false;
        // Returns null if the file cannot be decoded as an image.
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return bitmap;
    }

    /**
     * 计算实际的图片的压缩大小
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        int inSampleSize = 1;
        final int orignalWidth = options.outWidth;
        final int originalHeight = options.outHeight;
        //原图与目标的横竖方向不一致时，调换宽高
        if ((orignalWidth > originalHeight) && (width < height) || (orignalWidth < originalHeight) && (width > height)) {
            int w = width;
            width = height;
            height = w;
        }
        // 如果原始缩放的图片宽度大于指定的图片宽度或者是图片的高度大于指定的图片高度
        // 不断的增大压缩比例，inSampleSize为2的幂
        if (orignalWidth > width || originalHeight > height) {
            // The loop doubles inSampleSize while half the image, divided by it, still reaches the
            // target on both sides. For 4000 by 3000 against 960 by 540, the halves are 2000 and
            // 1500, and steps 1 and 2 pass. At 4 the width gives 500, below 960, so 4 is returned
            // and the decode is about 1000 by 750.
            final int widthRatio = orignalWidth / 2;
            final int heightRatio = originalHeight / 2;
            while ((widthRatio / inSampleSize) >= width
                && (heightRatio / inSampleSize) >= height) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Takes available() of a freshly opened stream as the size; a missing file or a read error
     * yields 0.
     */
    private static int getFileSize(File f) {
        int size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                size = fis.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }


}
