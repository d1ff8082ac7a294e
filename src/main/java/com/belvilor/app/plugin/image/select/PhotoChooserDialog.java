/*
 * A bottom dialog that offers three photo sources: take a photo, pick from local photos, and
 * optionally pick from the cloud. Each button dismisses the dialog and then calls the matching
 * method on the PhotoChooseCallback. For a photo capture, the target Uri comes from
 * PictureFiles.getImageUri and is handed to the callback.
 */
package com.belvilor.app.plugin.image.select;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.belvilor.app.R;
import com.belvilor.app.dialog.BottomSelectDialog;
import com.belvilor.app.util.PictureFiles;

/**
 * 选择照片来源：拍照、相册、云相册
 */
public class PhotoChooserDialog extends BottomSelectDialog {

    /**
     * 选择结果回调
     */
    public interface PhotoChooseCallback {

        /** 从相册选择 */
        void onSelectPhoto();

        /** 拍照，照片保存到 uri */
        void onTakePhoto(Uri uri);

        /** 从云相册选择 */
        void onSelectCloud();
    }

    /**
     * Must be non-null, because every click handler calls it without a check.
     */
    private final PhotoChooseCallback callback;

    /** 是否显示云相册 */
    private final boolean showCloud;

    /**
     * Shows the cloud button by default.
     */
    public PhotoChooserDialog(Activity activity, PhotoChooseCallback callback) {
        this(activity, callback, true);
    }

    public PhotoChooserDialog(Activity activity, PhotoChooseCallback callback, boolean showCloud) {
        super(activity);
        this.callback = callback;
        this.showCloud = showCloud;
        // This class sets no cancel listener, so closing by an outside tap or Back reaches no
        // callback method.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addButton(R.string.photo_action_take_photo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so any screen or picker the
                // callback opens is not covered by this dialog.
                dismiss();
                callback.onTakePhoto(PictureFiles.getImageUri(getContext()));
            }
        });
        addButton(R.string.photo_choose_from_local, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onSelectPhoto();
            }
        });
        // Returning here leaves only the two local buttons, so the cloud callback can never fire
        // when showCloud is false.
        if (!showCloud) {
            return;
        }
        addButton(R.string.video_choose_from_cloud, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onSelectCloud();
            }
        });
    }
}
