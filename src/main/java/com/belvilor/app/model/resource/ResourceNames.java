/*
 * Builds names for uploaded media: a file extension taken from the local path or the type, a
 * folder path made of school, type and day, and a localized label for type codes 0–2, with "file"
 * as the fallback.
 */
package com.belvilor.app.model.resource;

import android.content.Context;

import com.belvilor.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 上传资源的命名：对象存储中的目录、文件名和类型的显示名
 */
public class ResourceNames {

    private static final String[] FOLDERS = {"image", "audio", "video"};

    private static final String[] EXTENSIONS = {".jpg", ".amr", ".mp4"};

    private ResourceNames() {
    }

    /**
     * 文件名后缀：取本地文件的扩展名，没有时按类型取默认扩展名
     */
    public static String buildName(String localPath, int type) {
        int dot = localPath == null ? -1 : localPath.lastIndexOf('.');
        // The dot must come after the last '/' and must not be the final character.
        // "/sdcard/a.JPG" gives ".jpg", while "/data/v1.2/rec" and "clip." fall back to the type's
        // default extension.
        if (dot >= 0 && dot > localPath.lastIndexOf('/') && dot < localPath.length() - 1) {
            return localPath.substring(dot).toLowerCase(Locale.US);
        }
        // A type outside 0–2 yields "".
        return type >= 0 && type < EXTENSIONS.length ? EXTENSIONS[type] : "";
    }

    /**
     * 对象存储目录：学校/类型/创建日期/，如 10000001/image/20240105/
     */
    public static String buildRemoteName(String schoolId, int type, long createTime) {
        // Unknown type codes go to a "file" folder.
        String folder = type >= 0 && type < FOLDERS.length ? FOLDERS[type] : "file";
        // createTime is in epoch milliseconds and is formatted in the device's default time zone,
        // so the day folder depends on that zone.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(createTime));
        return schoolId + "/" + folder + "/" + day + "/";
    }

    /**
     * 资源类型的显示名：图片、录音、视频、文件
     */
    public static String getDisplayName(Context context, int type) {
        switch (type) {
            case 0:
                return context.getString(R.string.media_type_image);
            case 1:
                return context.getString(R.string.media_type_audio);
            case 2:
                return context.getString(R.string.media_type_video);
            default:
                return context.getString(R.string.media_type_file);
        }
    }
}
