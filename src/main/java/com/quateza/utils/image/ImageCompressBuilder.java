/*
 * Collects the settings for one image compression and passes them to ImageCompressor when build is
 * called. Defaults are a 960 by 540 target, JPEG at quality 100, a 1024 KB size limit and the
 * public Pictures folder; width and height have no setters here. build turns the source path into
 * a File and picks an output name in the target directory. It returns whatever compressFile
 * returns: the source itself when it is within the limit, otherwise the compressed copy or null.
 */
package com.quateza.utils.image;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

public class ImageCompressBuilder {


    private int width = 960;
    private int height = 540;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private int quality = 100;
    private int maxSize = 1024;
    private SizeUnit sizeUnit = SizeUnit.KB;
    private String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    private String filePath;

    public static ImageCompressBuilder create() {
        return new ImageCompressBuilder();
    }

    public ImageCompressBuilder setFormat(Bitmap.CompressFormat format) {
        this.format = format;
        return this;
    }

    public ImageCompressBuilder setMaxSize(int maxSize, SizeUnit sizeUnit) {
        this.maxSize = maxSize;
        this.sizeUnit = sizeUnit;
        return this;
    }

    public ImageCompressBuilder setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    /**
     * Must be called before build; with no source path, build constructs a File from null, which
     * throws NullPointerException.
     */
    public ImageCompressBuilder setSourcePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public ImageCompressBuilder setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    public File build() {
        return this.buildFromPath(this.filePath);
    }

    private File buildFromPath(String filePath) {
        return this.buildFromFile(new File(filePath));
    }

    private File buildFromFile(File file) {
        // The output keeps the source name. If directory is the source's own folder, the output
        // gets a prefixed name so that opening it does not truncate the source before decoding.
        String toFileName = file.getName();
        if (new File(this.directory, toFileName).getAbsolutePath().equals(file.getAbsolutePath())) {
            toFileName = "compressed_" + toFileName;
        }
        return this.buildToFile(file, toFileName);
    }

    private File buildToFile(File file, String toFileName) {
        // The output path is the directory joined with the chosen name; an existing file there is
        // overwritten when compression runs.
        return ImageCompressor.compressFile(file
            , this.width, this.height, this.format, this.quality
            , this.maxSize, this.sizeUnit, this.directory + File.separator + toFileName);
    }
}
