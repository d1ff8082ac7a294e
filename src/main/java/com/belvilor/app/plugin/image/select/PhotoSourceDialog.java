/*
 * A bottom dialog that offers two photo sources, the gallery or the camera, and reports the choice
 * or a cancellation to a SourceListener. Choosing a source calls dismiss(), which does not run the
 * cancel listener. Every cancel path (the Back key, an outside tap when allowed, and the bottom
 * cancel button) goes through cancel(), so onCancelled fires exactly for those. The capture Uri
 * comes from PictureFiles.getImageUri.
 */
package com.belvilor.app.plugin.image.select;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.belvilor.app.R;
import com.belvilor.app.dialog.BottomSelectDialog;
import com.belvilor.app.util.PictureFiles;

/**
 * 选择照片来源：相册或拍照
 */
public class PhotoSourceDialog extends BottomSelectDialog {

    /**
     * 选择结果回调
     */
    public interface SourceListener {

        /** 从相册选择 */
        void onGallerySelected();

        /** 拍照，照片保存到 uri */
        void onCaptured(Uri uri);

        /** 取消选择 */
        void onCancelled();
    }

    /**
     * Must be non-null; the click and cancel handlers call it without a check.
     */
    private final SourceListener listener;

    /**
     * @param cancelOnTouchOutside 点击对话框外是否取消
     */
    public PhotoSourceDialog(Activity activity, final SourceListener listener, boolean cancelOnTouchOutside) {
        super(activity);
        this.listener = listener;
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        // Registered in the constructor, so it covers cancellation even before onCreate adds the
        // buttons.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancelled();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addButton(R.string.photo_choose_from_local, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss rather than cancel, so choosing a source does not also report
                // onCancelled.
                dismiss();
                listener.onGallerySelected();
            }
        });
        addButton(R.string.photo_action_take_photo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCaptured(PictureFiles.getImageUri(getContext()));
            }
        });
        // 底部的取消按钮只关闭对话框，同样通知取消
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through cancel() instead of dismiss() is what routes this button to
                // onCancelled.
                cancel();
            }
        });
    }
}
