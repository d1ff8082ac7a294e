/*
 * Static bitmap helpers that render a laid-out view, JPEG-encode a bitmap, center-crop to an
 * aspect ratio, decode a file at a power-of-two sample size, read the EXIF rotation, rotate, and
 * cap the long side. They share no state and can be chained: decode, rotate by the EXIF angle,
 * scale or crop, then encode. Several helpers return their input unchanged when there is nothing
 * to do, so a caller may get back the same instance it passed in.
 */
package com.belvilor.app.utils.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 位图工具：截取视图、解码、旋转、裁剪、缩放、压缩
 */
public class ViewCaptureUtils {

    /**
     * 把视图当前显示画到位图上；视图为空或尚未布局时返回null
     */
    public static Bitmap capture(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // The bitmap matches the view's current pixel size, and draw renders the view, its
        // background and its children as they are now.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * JPEG编码，quality取0-100
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * 从中心截取宽高比为width:height的最大区域，再缩放成width x height
     */
    public static Bitmap crop(Bitmap src, int width, int height) {
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int cw = w;
        // Keep the full width and derive the matching height; the long cast stops the product from
        // overflowing int. For example, a 1000x800 source with a 200x100 target gives ch = 500,
        // which fits.
        int ch = (int) ((long) w * height / width);
        // If the derived height is taller than the source, keep the full height instead. For
        // example, an 800x1000 source with a 100x200 target gives ch = 1600, so ch becomes 1000
        // and cw becomes 500.
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * width / height);
        }
        // Centered offsets: the first example crops from (0, 150) and the second from (150, 0).
        Bitmap region = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
        return Bitmap.createScaledBitmap(region, width, height, true);
    }

    /**
     * 按不小于目标尺寸的最大2次幂采样率解码
     */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sample = 1;
        // The sample doubles only while both halved sides still reach the target. For example,
        // 4000x3000 with a 1000x1000 target stops at sample 2 because 3000/4 = 750, so the decode
        // is about 2000x1500.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 读取图片EXIF中的旋转角度，读取失败为0
     */
    public static int readRotationDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped, transposed and undefined orientations all map to 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Positive degrees turn the image clockwise on screen, and the new bitmap is sized to the
     * rotated bounds, so 90 or 270 swap width and height.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Any multiple of 360, including -360, returns the same instance.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 等比缩放，使长边不超过maxSize
     */
    public static Bitmap scale(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The same instance is returned when the long side already fits.
        if (longSide <= maxSize) {
            return bitmap;
        }
        // One ratio is used for both sides: 4000x3000 with maxSize 1000 gives 0.25 and 1000x750.
        float ratio = (float) maxSize / longSide;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                Math.round(bitmap.getHeight() * ratio), true);
    }
}
