// Stand-in for the Umeng share SDK 6.x (com.umeng.socialize.*, not on Maven Central), written from
// the app's callers: a share board over the system share sheet, results reported to the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * 一次分享：收集标题、文字、链接、图片；open() 弹出平台选择，选中后打开系统分享页，结果经
 * UMShareAPI.onActivityResult 报给监听。关掉选择框为取消，打不开分享页为出错。
 */
public class ShareAction {

    /**
     * Collects title, text, link and image through chained setters; open() lists the platforms in
     * a dialog, and the chosen one only opens the Android system share chooser, unlike the Umeng
     * SDK, which hands the share to that platform's own app.
     */
    private final Activity activity;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private UMShareListener listener;
    private String title;
    private String text;
    private String targetUrl;
    private UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.targetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public void open() {
        if (title == null && text == null && targetUrl == null && media == null) {
            if (listener != null) {
                listener.onError(null, new IllegalStateException("分享内容为空"));
            }
            return;
        }
        String[] labels = new String[displayList.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = displayList[i].getLabel();
        }
        new AlertDialog.Builder(activity).setTitle("分享到")
                .setItems(labels, (dialog, which) -> share(displayList[which]))
                .setOnCancelListener(dialog -> {
                    if (listener != null) {
                        listener.onCancel(null);
                    }
                })
                .show();
    }

    private void share(SHARE_MEDIA platform) {
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{title, text, targetUrl}) {
            if (part != null) {
                body.append(body.length() == 0 ? "" : "\n").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, body.toString());
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        File image = media == null ? null : media.asFile();
        if (image != null) {
            send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }
        try {
            if (listener != null) {
                UMShareAPI.get(activity).await(platform, listener);
            }
            // The platform here only titles the chooser; whichever app the user picks receives the
            // content.
            activity.startActivityForResult(Intent.createChooser(send, platform.getLabel()), UMShareAPI.REQUEST_SHARE);
        } catch (RuntimeException e) {
            UMShareAPI.get(activity).await(null, null);
            if (listener != null) {
                listener.onError(platform, e);
            }
        }
    }
}
