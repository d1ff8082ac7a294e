/*
 * Builds timestamped JPEG paths in a per-app folder under the public Pictures directory and turns
 * them into URIs for a camera intent. From Android N on, the URI comes from a FileProvider, and
 * before that it is a file URL.
 */
package com.belvilor.app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.belvilor.app.R;
import com.belvilor.app.core.env.AppEnvInitializer;

import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.io.File;
import java.util.Date;

/**
 * @ClassName: PictureFiles
 * @Description: 图片路径生成工具。
 */
public class PictureFiles {

    /**
     * 创建一个图片路径地址
     *
     * @return
     */
    public static String createImageFilePath() {
        // 应用名称
        String appName = AppEnvInitializer.getInstance().getContext().getString(R.string.app_name);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The app name becomes a subfolder, created on each call if it does not exist.
        String storePath = StringUtils.concat(dir.getPath(), File.separator, appName, File.separator);
        Logger.debug("filePath:", storePath);
        FileUtils2.createDirectory(storePath);
        // 文件存储路径
        String filePath = StringUtils.concat(storePath, "IMG_");

        String dateFormat = "yyyyMMddHHmmss";
        // The timestamp has one-second resolution, so two calls within the same second return the
        // same path.
        String timeText = DateFormatUtil.format(new Date(), dateFormat);

        return StringUtils.concat(filePath, timeText, ".jpg");
    }

    /**
     * 获取Uri地址
     *
     * @return
     */
    public static Uri getImageUri(Context context) {
        Uri imageUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context != null) {
            // The authority is the package name plus ".fileProvider". It has to match a
            // FileProvider declared for the app, or getUriForFile throws.
            String authority = context.getApplicationContext().getPackageName() + ".fileProvider";
            imageUri = FileProvider.getUriForFile(context, authority, new File(createImageFilePath()));
        } else {
            // Also used on Android N and later when context is null.
            imageUri = Uri.parse(UrlUtils.fileUrl(createImageFilePath()));
        }

        return imageUri;
    }

}
