/*
 * Static helpers for Android bitmaps: resizing through BitmapScaler or through a scale matrix that
 * keeps the aspect ratio, converting to an alpha-only mask, decoding from the app's assets,
 * rotating to match a file's EXIF orientation, and recycling with null and already-recycled
 * checks. The helpers share no state. toAlphaMask recycles its input, so the caller must switch to
 * the returned bitmap. recycleBitmap and recycleAll always return null, so a caller can clear its
 * own reference in the same assignment.
 */
package com.me.hoavt.photo.pip.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Copies src into a mutable ARGB_8888 bitmap first, so BitmapScaler.scale works on the copy
     * and the caller's src is not passed to it; what newLength and the boolean mean is defined by
     * BitmapScaler.
     */
    public static Bitmap scaleBitmap(Bitmap src, int newLength) {
        Bitmap resizeBitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        resizeBitmap = BitmapScaler.scale(resizeBitmap, newLength, true);

        return resizeBitmap;
    }

    /**
     * Drawing onto an ALPHA_8 bitmap of the same size keeps only each pixel's alpha channel; src
     * is recycled afterwards, so it must not be drawn or read again.
     */
    public static Bitmap toAlphaMask(Bitmap src) {
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ALPHA_8);
        Canvas cs = new Canvas(bitmap);
        cs.drawBitmap(src, 0, 0, null);
        src.recycle();

        return bitmap;
    }

    /**
     * Null and already-recycled bitmaps are skipped, and an exception from recycle is printed
     * instead of thrown, so the usual call is bmp = recycleBitmap(bmp).
     */
    public static Bitmap recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                try {
                    bitmap.recycle();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Hands each argument to recycleBitmap, which skips null entries; a null or empty array does
     * nothing.
     */
    public static Bitmap recycleAll(Bitmap... bitmaps) {
        if (bitmaps == null || bitmaps.length <= 0) {
            return null;
        }
        for (int i = 0; i < bitmaps.length; i++) {
            recycleBitmap(bitmaps[i]);
        }
        return null;
    }

    public static boolean isAlive(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when src is null or recycled, when desiredLength is zero or negative, or when
     * copying or scaling throws; otherwise the longer side becomes desiredLength and the shorter
     * side is scaled by the width/height ratio and truncated.
     */
    public static Bitmap resizeKeepAspect(Bitmap src, int desiredLength) {
        Bitmap resizeBitmap = null;
        if (isAlive(src) && desiredLength > 0) {
            try {
                resizeBitmap = src.copy(Bitmap.Config.ARGB_8888, true);
                int width = resizeBitmap.getWidth();
                int height = resizeBitmap.getHeight();
                int newWidth, newHeight;
                final float ratio = (float) width / (float) height;
                // Example: a 400x200 image with desiredLength 100 has ratio 2.0 and becomes
                // 100x50; a square image takes the else branch and becomes desiredLength on both
                // sides.
                if (ratio > 1.0f) {
                    newWidth = desiredLength;
                    newHeight = (int) (newWidth / ratio);
                } else {
                    newHeight = desiredLength;
                    newWidth = (int) (newHeight * ratio);
                }

                // calculate the scale
                float scaleWidth = ((float) newWidth) / width;
                // Continuing the example, the scale factors are 100/400 = 0.25 and 50/200 = 0.25,
                // so both axes shrink equally before the filtered createBitmap.
                float scaleHeight = ((float) newHeight) / height;

                // createa matrix for the manipulation
                Matrix matrix = new Matrix();
                // resize the bit map
                matrix.postScale(scaleWidth, scaleHeight);

                // recreate the new Bitmap
                resizeBitmap = Bitmap.createBitmap(resizeBitmap, 0, 0, width, height, matrix, true);
            } catch (Exception ex) {
                resizeBitmap = null;
                ex.printStackTrace();
            }
        }
        return resizeBitmap;
    }

    /**
     * Opens the asset, decodes it with BitmapFactory and closes the stream in finally; if open
     * throws, the error is printed and the stream stays null when it is passed to decodeStream.
     * The lock is held on the BitmapUtils class.
     */
    public static synchronized Bitmap loadAssetBitmap(Context context, String assetPath) {
        AssetManager assetMgr = context.getAssets();
        Bitmap bitmap = null;
        InputStream inputStream = null;

        try {
            inputStream = assetMgr.open(assetPath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (bitmap != null) {
            bitmap.recycle();
        }

        try {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Only the rotate-90, rotate-180 and rotate-270 tags map to a nonzero angle; every other
     * value, including the flip and transpose tags, gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        int rotation = 0;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotation = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotation = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotation = 270;
        }
        return rotation;
    }

    /**
     * Reads the orientation tag from the file at imagePath, defaulting to ORIENTATION_NORMAL when
     * it is absent, and rotates image by exifToDegrees; an IOException makes the result null even
     * when image was non-null. Example: a 300x200 image tagged ROTATE_90 comes back 200x300.
     */
    public static Bitmap applyExifOrientation(String imagePath, Bitmap image) {
        try {
            ExifInterface ei = new ExifInterface(imagePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int angle = exifToDegrees(orientation);
            Matrix matrix = new Matrix();
            // For tags that map to 0 degrees the matrix stays the identity, so createBitmap still
            // runs and produces an unrotated bitmap.
            if (orientation != 0) {
                matrix.preRotate(angle);
                if (image != null) {
                    image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                }
            }
        } catch (IOException e) {
            image = null;
            e.printStackTrace();
        }
        return image;
    }
}
