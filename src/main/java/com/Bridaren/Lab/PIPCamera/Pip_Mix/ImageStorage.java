package com.Bridaren.Lab.PIPCamera.Pip_Mix;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen size in pixels, and PNGs kept in the app's own files.
 */
public class ImageStorage {
    public Context context;

    public ImageStorage(Context context) {
        this.context = context;
    }

    public int[] getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Writes the bitmap as a PNG named name in the app's files and returns its absolute path.
     */
    public String saveBitmap(Bitmap bitmap, String name) {
        // The file is private to the app, and a file of the same name is overwritten.
        File file = new File(context.getFilesDir(), name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when writing failed, so the file there may be missing or
        // partial.
        return file.getAbsolutePath();
    }
}
