/*
 * Shares a ShareInfo through the Umeng social SDK. share() builds a ShareAction offering the four
 * platforms in displayMedia, adds only the non-empty fields, attaches at most one image and opens
 * the share panel. The inner adapter turns the SDK's success, error and cancel callbacks into
 * ShareCallback result codes.
 */
package com.belvilor.app.share;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class UmengSharer implements Sharer {

    private static final SHARE_MEDIA[] displayMedia = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE,
    };
    private Activity     activity;


    public UmengSharer(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void share(ShareInfo info, ShareCallback sharecb) {


        // The adapter is attached before the panel opens, so whichever platform the user picks
        // reports back through it.
        ShareAction action = new ShareAction(activity).setDisplayList(displayMedia)
                .setCallback(new ShareListenerAdapter(sharecb));

        String title = info.getTitle();
        // TextUtils.isEmpty is true for both null and "", so absent fields are simply left off the
        // action.
        if (!TextUtils.isEmpty(title)) {

            action.withTitle(title);
        }

        String text = info.getText();
        if (!TextUtils.isEmpty(text)) {

            action.withText(text);
        }

        String targetUrl = info.getTargetUrl();
        if (!TextUtils.isEmpty(targetUrl)) {

            action.withTargetUrl(targetUrl);
        }

        // A Bitmap wins over imagePath: with both set only the Bitmap is attached, and with
        // neither the share goes out without an image.
        if (info.getBitmap() == null) {

            String imagePath = info.getImagePath();
            if (!TextUtils.isEmpty(imagePath)) {

                action.withMedia(new UMImage(activity, imagePath));
            }
        } else {
            action.withMedia(new UMImage(activity, info.getBitmap()));
        }

        // Shows the panel; the outcome arrives later through ShareListenerAdapter.
        action.open();
    }

    private class ShareListenerAdapter implements UMShareListener {

        ShareCallback callback;

        ShareListenerAdapter(ShareCallback callback) {
            this.callback = callback;
        }

        /**
         * Each callback logs the platform and reports exactly one result code.
         */
        @Override
        public void onResult(SHARE_MEDIA shareMedia) {
            android.util.Log.d("SHARE", "onResult" + shareMedia);
            callback.onShareResult(ShareCallback.RESULT_SUCCESS);
        }

        @Override
        public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {

            android.util.Log.d("SHARE", "onError" + shareMedia);
            callback.onShareResult(ShareCallback.RESULT_ERROR);
        }

        @Override
        public void onCancel(SHARE_MEDIA shareMedia) {

            android.util.Log.d("SHARE", "onCancel" + shareMedia);
            callback.onShareResult(ShareCallback.RESULT_CANCEL);
        }
    }
}
