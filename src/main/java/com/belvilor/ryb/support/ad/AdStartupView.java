/*
 * Splash view that shows the stored startup ad with a five-second skip countdown, or the app logo
 * for two seconds when there is no ad with a cover. All timing runs on the shared TaskExecutor
 * handler: onAttachedToWindow posts either dismissRunnable or countdownRunnable, and every exit
 * goes through dismissWithAd, which reports to the dismiss listener, then cancels both runnables
 * and drops the listener. The shown listener must be set before attachment, since it is read
 * there.
 */
package com.belvilor.ryb.support.ad;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.R;
import lib.common.base.util.StringUtils;

/**
 * 启动页广告显示
 */
public class AdStartupView extends FrameLayout {

    public static final String KEY_IS_AD = "x_is_ad";

    private TextView skipView;
    private OnDismissListener dismissListener;
    private OnAdShownListener adShownListener;

    /**
     * Seconds on the skip label, lowered by one each second by countdownRunnable.
     */
    private int countdown = 5;
    private Handler handler = TaskExecutor.getInstance().getHandler();
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace: the label shows 5 at attach, then 4, 3, 2, 1, 0 a second apart; at 0 it
            // dismisses instead of reposting, about five seconds after attach.
            countdown--;
            skipView.setText(getContext().getString(R.string.common_text_second, countdown));
            if (countdown == 0) {
                // 执行跳转逻辑
                dismiss();
            } else {
                // Re-posts itself, so one pending copy exists at a time and removeCallbacks ends
                // the chain.
                handler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    public AdStartupView(Context context) {
        this(context, null);
    }

    public AdStartupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdStartupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Looked up at attach time, when the children from the layout exist.
        skipView = (TextView) findViewById(R.id.tv_skip);

        ImageView iv_cover = (ImageView) findViewById(R.id.iv_cover);

        final AdItem ad = AdManager.getInstance().getStartupAd();
        // No ad, or one without a cover, shows the logo and dismisses after two seconds with no
        // skip label or click handling; the shown listener is not called.
        if (ad == null || StringUtils.isEmpty(ad.getCoverUrl())) {
            Logger.debug("there is no ad shown on startup.");

            // 显示默认的logo
            handler.postDelayed(dismissRunnable, 2 * 1000);
            skipView.setVisibility(GONE);
            iv_cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv_cover.setImageResource(R.mipmap.login_logo);

            return;
        }

        Logger.debug("find ad to shown on startup.");
        iv_cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoaderUtil.displayImage(iv_cover, ad.getCoverUrl());

        skipView.setText(getContext().getString(R.string.common_text_second, countdown));
        // Skipping reports null, the same as the countdown ending.
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 设置点击事件
        if (!StringUtils.isEmpty(ad.getDetailPageLink())) {
            // Only ads with a detail link are clickable, and a click passes the ad to the dismiss
            // listener.
            iv_cover.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWithAd(ad);
                }
            });
        }

        // The first tick comes after one second; the label already shows 5 from above.
        handler.postDelayed(countdownRunnable, 1000);

        if (adShownListener != null) {
            adShownListener.onAdShown(ad);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops pending callbacks so none fires after the view leaves the window.
        cancelTimers();
    }

    private void cancelTimers() {
        handler.removeCallbacks(dismissRunnable);
        handler.removeCallbacks(countdownRunnable);

        // With the listener cleared, any later dismiss no longer reaches the caller unless a new
        // listener is set.
        dismissListener = null;
    }

    private void dismiss() {
        dismissWithAd(null);
    }

    private void dismissWithAd(AdItem ad) {
        if (dismissListener != null) {
            dismissListener.onDismiss(ad);
        }

        cancelTimers();
    }

    public void setOnAdShownListener(OnAdShownListener adShownListener) {
        this.adShownListener = adShownListener;
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface OnDismissListener {

        /**
         * 启动页广告视图隐藏回调
         *
         * @param clickedAd 被点击的广告，未点击时为null
         */
        void onDismiss(AdItem clickedAd);
    }

    public interface OnAdShownListener {
        /**
         * 广告显示回调
         *
         * @param shownAd 显示的广告
         */
        void onAdShown(AdItem shownAd);
    }
}
