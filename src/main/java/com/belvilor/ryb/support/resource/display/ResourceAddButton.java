/*
 * Provides a floating add control: a centre plus button that, when tapped, fades in a photo button
 * on its left and a video button on its right, and hides them again. All three buttons are built
 * in the constructor; the side buttons start hidden and are placed relative to the centre button
 * by its id. Any tap first calls dismiss on the optional ActivityHost. Choosing photo or video
 * collapses the menu and reports type 0 or 2 to the ResourceAddCallback. The expanded flag changes
 * only when the 200 ms rotation ends, and is reset without animation when the view is detached.
 */
package com.belvilor.ryb.support.resource.display;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.view.widget.SimpleAnimationListener;
import com.belvilor.ryb.R;

/**
 * 功能描述: 添加资源按钮(如照片、视频等)<br/>
 */
public class ResourceAddButton extends RelativeLayout {

    /**
     * dismiss() is called on this before every button action; when it is null, that step is
     * skipped.
     */
    private ActivityHost dismissListener;
    private ImageView addButton;
    private ImageView photoButton;
    private ImageView videoButton;
    private ResourceAddCallback addCallback;

    /**
     * Set true when the expand rotation ends and false when the collapse rotation ends or the view
     * is detached; the centre button's click and collapseIfExpanded read it.
     */
    private boolean expanded = false;

    public ResourceAddButton(Context context) {
        this(context, null);
    }

    public ResourceAddButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResourceAddButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAddButton(context);
        initPhotoButton(context);
        initVideoButton(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Resets state so a reattached view starts collapsed; the side buttons are hidden directly
        // because no collapse animation runs here.
        expanded = false;
        photoButton.setVisibility(View.GONE);
        videoButton.setVisibility(View.GONE);
    }

    private void initAddButton(Context context) {
        addButton = new ImageView(context);
        // The side buttons' LEFT_OF and RIGHT_OF rules refer to this id, so changing it breaks
        // their placement.
        addButton.setId(R.id.layout_button);
        addButton.setImageResource(R.mipmap.ic_add_cc);
        addButton.setScaleType(ImageView.ScaleType.CENTER);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(addButton, params);

        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 执行关闭监听
                notifyDismiss();

                // Because expanded flips only when the rotation ends, a second tap within 200 ms
                // sees the old state and runs the same direction again.
                if (expanded) {
                    collapseMenu();
                } else {
                    expandMenu();
                }
            }
        });
    }

    private void initPhotoButton(Context context) {
        photoButton = new ImageView(context);
        photoButton.setImageResource(R.drawable.ic_image_select);
        photoButton.setScaleType(ImageView.ScaleType.CENTER);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = UiUtils.dpToPx(20);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.LEFT_OF, R.id.layout_button);
        addView(photoButton, params);

        photoButton.setVisibility(GONE);
        photoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 执行关闭监听
                notifyDismiss();

                // The menu starts closing before the callback runs, so whatever the callback does
                // happens with the collapse already under way.
                collapseMenu();

                if (null != addCallback) {
                    // Type 0 is the value the rest of this package treats as a photo.
                    addCallback.onResourceAddSelected(ResourceAddButton.this, 0);
                }
            }
        });
    }

    private void initVideoButton(Context context) {
        videoButton = new ImageView(context);
        videoButton.setImageResource(R.drawable.ic_video_select);
        videoButton.setScaleType(ImageView.ScaleType.CENTER);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = UiUtils.dpToPx(20);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.layout_button);
        addView(videoButton, params);

        videoButton.setVisibility(GONE);
        videoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 执行关闭监听
                notifyDismiss();

                collapseMenu();

                if (null != addCallback) {
                    // Type 2 is the value the rest of this package treats as a video.
                    addCallback.onResourceAddSelected(ResourceAddButton.this, 2);
                }
            }
        });
    }

    public void setDismissListener(ActivityHost listener) {
        this.dismissListener = listener;
    }

    public void setResourceAddCallback(ResourceAddCallback addCallback) {
        this.addCallback = addCallback;
    }

    /**
     * Lets outside code close the menu; it does nothing while collapsed or while an expand
     * animation is still running, since expanded becomes true only at its end.
     */
    public void collapseIfExpanded() {
        if (expanded) {
            collapseMenu();
        }
    }

    private void notifyDismiss() {
        if (null != dismissListener) {
            dismissListener.dismiss();
        }
    }

    private void expandMenu() {
        // The pivot is given in pixels at half the button's width and height, so the plus rotates
        // 45° about its centre.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 45f,
                addButton.getWidth() / 2,
                addButton.getHeight() / 2);
        rotateAnimation.setDuration(200L);
        rotateAnimation.setFillAfter(true); //动画结束后保持状态
        rotateAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                expanded = true;
            }
        });
        addButton.startAnimation(rotateAnimation);

        // One AlphaAnimation instance is started on both side buttons, so its single start
        // listener makes both visible as the fade begins.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200L);
        alphaAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                photoButton.setVisibility(VISIBLE);
                videoButton.setVisibility(VISIBLE);
            }
        });

        photoButton.startAnimation(alphaAnimation);
        videoButton.startAnimation(alphaAnimation);
    }

    private void collapseMenu() {
        RotateAnimation rotateAnimation = new RotateAnimation(45f, 0f,
                addButton.getWidth() / 2,
                addButton.getHeight() / 2);
        rotateAnimation.setDuration(200L);
        // This has no fillAfter; it ends at 0°, which is the view's untransformed state anyway,
        // and it replaces the held 45° expand rotation.
        rotateAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                expanded = false;
            }
        });
        addButton.startAnimation(rotateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(200L);
        alphaAnimation.setAnimationListener(new SimpleAnimationListener() {
            // Setting GONE at the end is needed because the fade-out does not fill after; without
            // it the buttons would snap back to fully opaque.
            @Override
            public void onAnimationEnd(Animation animation) {
                photoButton.setVisibility(GONE);
                videoButton.setVisibility(GONE);
            }
        });

        photoButton.startAnimation(alphaAnimation);
        videoButton.startAnimation(alphaAnimation);
    }

    public interface ResourceAddCallback {

        /**
         * type is 0 from the photo button and 2 from the video button.
         */
        void onResourceAddSelected(ResourceAddButton view, int type);
    }

}
