package com.tallania.imagesizer.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageEffectTool {

    /** 0 flips left-right, 1 flips top-bottom; returns a new bitmap. */
    public static Bitmap doImageMirror(Bitmap bitmap, int id) {
        Matrix matrix = new Matrix();
        if (id == 0) {
            matrix.setScale(-1, 1);
        } else {
            matrix.setScale(1, -1);
        }
        return transform(bitmap, matrix);
    }

    public static Bitmap doImageRotate(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        return transform(bitmap, matrix);
    }

    private static Bitmap transform(Bitmap bitmap, Matrix matrix) {
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // a whole turn is the identity, for which createBitmap hands back the source the callers recycle
        return result == bitmap ? bitmap.copy(bitmap.getConfig(), true) : result;
    }
}
