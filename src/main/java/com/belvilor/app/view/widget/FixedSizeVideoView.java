/*
 * VideoView that can be pinned to an exact pixel size. setVideoSize stores the size and replaces
 * the layout params to match, and onMeasure then reports that size instead of measuring normally.
 */
package com.belvilor.app.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class FixedSizeVideoView extends VideoView {

    private int videoWidth = 0;
    private int videoHeight = 0;

    public FixedSizeVideoView(Context context) {
        super(context);
    }

    /**
     * The stored size and the new RelativeLayout params both use width and height; the centering
     * rules take effect only inside a RelativeLayout parent.
     */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        this.setLayoutParams(layoutParams);

        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero or negative values in either field, as set at construction, fall back to
        // VideoView's own measuring.
        if (0 < videoWidth && 0 < videoHeight) {
            setMeasuredDimension(videoWidth, videoHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public FixedSizeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedSizeVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        videoWidth      = 0;
        videoHeight     = 0;
    }
}
