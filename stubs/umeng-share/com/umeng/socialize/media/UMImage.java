// Stand-in for the Umeng share SDK 6.x (com.umeng.socialize.*, not on Maven Central), written from
// the app's callers: a share board over the system share sheet, results reported to the listener.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 分享的图片：本地文件，或位图（存成缓存目录里的 PNG） */
public class UMImage {

    private final File file;

    public UMImage(Context context, String imagePath) {
        this.file = new File(imagePath);
    }

    public UMImage(Context context, Bitmap bitmap) {
        File f = new File(context.getCacheDir(), "umeng_share_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream os = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            f = null;
        }
        this.file = f;
    }

    /** 图片文件，不存在时为 null */
    public File asFile() {
        return file != null && file.isFile() ? file : null;
    }
}
