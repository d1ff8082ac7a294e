/*
 * Writes a Bitmap to a file path, choosing PNG or JPEG from the extension and reporting success as
 * a boolean.
 */
package lib.common.core.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

import lib.common.base.util.CloseUtils;

/**
 * 图片保存
 */
public final class BitmapFiles {

    private BitmapFiles() {
    }

    /** 按扩展名存为 PNG 或 JPEG，成功返回 true */
    public static boolean save(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        // Only a .png suffix, in any case, selects PNG; every other path is written as JPEG at
        // quality 90.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            // Covers a path that cannot be opened for writing.
            return false;
        } finally {
            CloseUtils.close(out);
        }
    }
}
