/*
 * Each helper builds a Matrix for one flip or quarter turn and passes it to transform, which draws
 * the whole source through that matrix into a new filtered bitmap and leaves the source as it was.
 */
package com.Bridaren.Lab.PIPCamera.Pip_Mix;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Flips and quarter turns, each returning a new bitmap.
 */
public class BitmapTransforms {

    public static Bitmap flipHorizontal(Bitmap source) {
        Matrix matrix = new Matrix();
        // Scaling x by -1 mirrors left to right, and createBitmap moves the result back into
        // positive coordinates, so no translate is needed.
        matrix.preScale(-1.0f, 1.0f);
        return transform(source, matrix);
    }

    public static Bitmap flipVertical(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        return transform(source, matrix);
    }

    public static Bitmap rotateLeft(Bitmap source) {
        Matrix matrix = new Matrix();
        // A quarter turn swaps the sides, so a 400x300 source comes back 300x400.
        matrix.postRotate(-90);
        return transform(source, matrix);
    }

    public static Bitmap rotateRight(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return transform(source, matrix);
    }

    public static Bitmap transform(Bitmap source, Matrix matrix) {
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
