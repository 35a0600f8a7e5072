package com.calvetix.dataaccess.filesystem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images from files and byte arrays, subsampled so they come close to the size they are
 * shown at instead of filling memory at full resolution.
 */
public class FileUtility {

    /**
     * Decodes the image file at path; a requested width or height of 0 (a view not laid out yet)
     * decodes it at full size. Returns null for a null path or a file that can't be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight,
            BitmapFactory.Options options) {
        if (path == null) {
            return null;
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Same as decodeSampledBitmapFromFile for image data held in memory.
     */
    public static Bitmap decodeSampledBitmapFromBytes(byte[] data, int reqWidth, int reqHeight,
            BitmapFactory.Options options) {
        if (data == null) {
            return null;
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * The largest power of two that keeps both sides at least as large as requested, e.g. a
     * 2000x1000 image for 400x400 gives 2 (1000x500); 4 would make the height 250.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
