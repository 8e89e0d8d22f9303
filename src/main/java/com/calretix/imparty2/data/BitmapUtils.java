package com.calretix.imparty2.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for manipulating images.
 **/
public class BitmapUtils {
    private static int readExifOrientation(Context context, Uri uri) {
        if (uri.getScheme().equals("content")) {
            String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        else if (uri.getScheme().equals("file")) {
            try {
                ExifInterface exif = new ExifInterface(uri.getPath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                return (int) exifToDegrees(orientation);
            } catch (IOException e) {
                Log.e("Photos", "Error checking exif", e);
            }
        }

        return 0;
    }

    /**
     * Convert EXIF orientations to degrees.
     */
    private static float exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        } else {
            return 0;
        }
    }

    /**
     * Get a subsampled, correctly rotated Bitmap from a Uri, aiming at a long side of about 600 pixels.
     */
    public static Bitmap loadScaledBitmap(Context context, Uri uri)
            throws IOException {
        int maxDimenSingleSide = 600;

        // Get the dimensions of the bitmap
        BitmapFactory.Options bo = new BitmapFactory.Options();
        bo.inJustDecodeBounds = true;

        InputStream is = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(is, null, bo);
        is.close();

        int rotatedWidth, rotatedHeight;
        int orientation = readExifOrientation(context, uri);

        if (orientation == 90 || orientation == 270) {
            rotatedWidth = bo.outHeight;
            rotatedHeight = bo.outWidth;
        } else {
            rotatedWidth = bo.outWidth;
            rotatedHeight = bo.outHeight;
        }

        Bitmap srcBitmap;
        is = context.getContentResolver().openInputStream(uri);
        if (rotatedWidth > maxDimenSingleSide || rotatedHeight > maxDimenSingleSide) {
            float widthRatio = ((float) rotatedWidth) / ((float) maxDimenSingleSide);
            float heightRatio = ((float) rotatedHeight) / ((float) maxDimenSingleSide);
            float maxRatio = Math.max(widthRatio, heightRatio);

            // Create the bitmap from file
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = (int) maxRatio;
            srcBitmap = BitmapFactory.decodeStream(is, null, opt);
        } else {
            srcBitmap = BitmapFactory.decodeStream(is);
        }
        is.close();

        /*
         * if the orientation is not 0 (or -1, which means we don't know), we
         * have to do a rotation.
         */
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                    srcBitmap.getHeight(), matrix, true);
        }

        return srcBitmap;
    }

    /**
     * Decode a bitmap file, subsampled when a side is larger than size
     *
     * @param filename path of the image file
     * @param size   largest wanted side in pixels
     * @return decoded bitmap or null if the file could not be decoded
     */
    public static Bitmap decodeScaledFile(String filename, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        if (options.outWidth == -1) {
            return null;
        }

        Bitmap bitmap = null;
        int w = options.outWidth;
        int h = options.outHeight;
        boolean fit = w <= size && h <= size;   // if the bitmap fits into desired dimensions -> just decode it

        if (!fit) {
            int scale = Math.round(Math.max(w / (float) size, h / (float) size));
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            bitmap = BitmapFactory.decodeFile(filename, options);
        } else {
            bitmap = BitmapFactory.decodeFile(filename);
        }
        return bitmap;
    }

    /**
     * Stretch a bitmap that fits within outputSize to a square of that size, not keeping the aspect ratio;
     * larger bitmaps are returned unchanged
     */
    public static Bitmap scaleBitmap(Bitmap input, int outputSize) {
        int w = input.getWidth();
        int h = input.getHeight();
        boolean fit = w <= outputSize && h <= outputSize;

        if (fit) {
            Matrix matrix = new Matrix();
            matrix.postScale((float) outputSize / w, (float) outputSize / h);

            Bitmap result = Bitmap.createBitmap( input, 0, 0, w, h, matrix, false);
            input.recycle();
            return result;
        } else {
            return input;
        }
    }



}
