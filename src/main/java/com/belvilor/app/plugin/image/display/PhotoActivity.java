/*
 * The default photo browser: a black layout with a hidden page counter, a download button that
 * saves the current photo, and a tap on the photo that closes the activity.
 */
package com.belvilor.app.plugin.image.display;

import android.view.View;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.util.Logger;

import lib.common.base.model.PhotoInfo;

import java.util.Locale;

/**
 * 图片浏览
 **/
public class PhotoActivity extends BasePhotoActivity<PhotoInfo> {

    private TextView indicatorView;

    @Override
    protected void initViews() {
        initLayout(R.layout.activity_photo_browser, 0, android.R.color.black);

        indicatorView = (TextView)findViewById(R.id.indicator_image_browse);
        // The counter stays hidden for a single photo, because onPhotoChanged returns early when
        // totalNum is at most 1.
        indicatorView.setVisibility(View.GONE);

        findViewById(R.id.iv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhoto();
            }
        });
    }

    @Override
    protected void onPhotoChanged(PhotoInfo photo, int pos, int totalNum) {
        Logger.callerInfo();
        if (totalNum <= 1) {
            return;
        }

        if (indicatorView.getVisibility() != View.VISIBLE) {
            indicatorView.setVisibility(View.VISIBLE);
        }

        // For page 2 of 5 this shows "2/5"; pos already arrives 1-based.
        String pageInfo = String.format(Locale.getDefault(), "%d/%d", pos, totalNum);
        indicatorView.setText(pageInfo);
    }

    @Override
    protected void onImageClick() {
        finish();
    }
}
