/*
 * Builds a cover card in code: a centre-cropped image spanning the screen width, with a white 18
 * sp title at its bottom-start corner and 10 dp margins. The image height is the screen width
 * divided by an aspect ratio, 16:9 by default. The two bind methods load the image and either show
 * the title text or hide it.
 */
package com.belvilor.ryb.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;

import lib.common.base.util.StringUtils;

/**
 * 自定义封面的 Item
 */

public class CoverItemView extends FrameLayout {

    private ImageView coverImage;

    private TextView titleText;

    private LayoutParams imageLayoutParams;

    public CoverItemView(Context context) {
        this(context, null);
    }

    /**
     * The height is screen width over ratio, e.g. a 1080 px wide screen and ratio 1.5 give 720 px;
     * the same params object the image was added with is changed and set again so the image lays
     * out anew.
     */
    public void setAspectRatio(double ratio) {
        imageLayoutParams.height = (int) (UiUtils.getScreenWidth() / ratio);
        coverImage.setLayoutParams(imageLayoutParams);
    }

    public CoverItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The default ratio is 16:9, so a 1080 px wide screen gives (int) 607.5 = 607 px.
        imageLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (UiUtils.getScreenWidth() / 1.7777777777777777));

        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        addView(coverImage, imageLayoutParams);
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(18);

        int m = UiUtils.dpToPx(10);
        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        param.setMargins(m, m, m, m);
        param.gravity = Gravity.BOTTOM | Gravity.START;
        addView(titleText, param);
        // Hidden until a bind method supplies a count or a title.
        titleText.setVisibility(View.GONE);
    }

    public void bindCoverWithCount(String path, int messageCount) {
        // An empty path leaves whatever image was shown before.
        if (!StringUtils.isEmpty(path)) {
            ImageLoaderUtil.displayImage(coverImage, path);
        }

        // A positive count is shown as its number, e.g. 5 as "5"; zero or a negative count hides
        // the title.
        if (messageCount > 0) {
            titleText.setText(String.valueOf(messageCount));
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    public void bindCoverWithTitle(String path, String title) {
        if (!StringUtils.isEmpty(path)) {
            ImageLoaderUtil.displayImage(coverImage, path);
        }

        if (StringUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
    }
}
