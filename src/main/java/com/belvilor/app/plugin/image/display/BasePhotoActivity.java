/*
 * Hosts a full-screen pager of photos and leaves the layout, the tap handling and the reaction to
 * page changes to subclasses. onCreate takes the list parked by PhotoBrowserLauncher, clamps the
 * start index read from the intent, and hands both to ImageDisplayView. Page changes come back
 * through onPhotoChanged and taps through onImageClick. onDestroy reopens the launcher's gate so
 * that another browser can be started.
 */
package com.belvilor.app.plugin.image.display;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvilor.app.R;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.common.permission.PermissionCallback;
import com.belvilor.app.utils.ui.UiUtils;

import lib.common.base.model.PhotoInfo;
import lib.common.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览
 **/
public abstract class BasePhotoActivity<T extends PhotoInfo> extends BaseActivity {

    public static final String EXTRA_POS = "extra_pos";

    private ImageDisplayView imageDisplay;

    /**
     * 获取当前浏览的图片列表
     */
    public List<T> getPhotos() {
        if (imageDisplay == null) {
            return new ArrayList<>();
        }

        // Unchecked cast over the pager's own list, which is returned as is and not copied.
        return (List<T>)imageDisplay.getPhotoList();
    }

    /**
     * 保存图片
     */
    public void savePhoto() {
        // The current page is told to save only once permission is granted, and that page then
        // asks for the same permission itself.
        requestPermissions(new PermissionCallback() {

            @Override
            public void onGranted() {
                if (imageDisplay != null) {
                    PhotoPageView displayImageView = imageDisplay.getDisplayImageView();
                    if (displayImageView != null) {
                        displayImageView.savePhoto();
                    }
                }
            }

            @Override
            public void onDenied() {

            }

            @Override
            public void onNeverAskAgain() {

            }
        }, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Must run before findViewById below, because PhotoActivity sets its layout here.
        initViews();

        UiUtils.setFullScreen(getWindow(), true);

        // current image index
        Intent intent = getIntent();
        int position = intent.getIntExtra(EXTRA_POS, 0);

        // The launcher clears its field on this read, so the list can be taken only once.
        List<PhotoInfo> photos = PhotoBrowserLauncher.getPendingPhotos();
        int totalNum = CollectionUtils.size(photos);

        // check index if valid
        if (position >= totalNum) {
            // A start of 5 with 3 photos becomes 2; with no photos it becomes -1, which the next
            // step lifts to 0.
            position = totalNum - 1;
        }

        position = position >= 0 ? position : 0;

        imageDisplay = (ImageDisplayView)findViewById(R.id.view_image_browse);
        imageDisplay.setIndicatorChangeListener(new ImageDisplayView.OnIndicatorChangeListener() {
            @Override
            public void onIndicatorChanged(PhotoInfo photo, int pos, int totalNum) {
                BasePhotoActivity.this.onPhotoChanged((T)photo, pos, totalNum);
            }
        });
        imageDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageClick();
            }
        });
        imageDisplay.showPhotos(photos, position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Until this runs, the launcher silently drops every further launch call.
        PhotoBrowserLauncher.resetLaunchGate();
    }

    protected abstract void onImageClick();

    protected abstract void onPhotoChanged(T photo, int pos, int totalNum);

    protected abstract void initViews();
}
