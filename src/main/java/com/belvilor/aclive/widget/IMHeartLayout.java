/*
 * Frame layout with a heart button at the bottom center that shows the praise count. A tap
 * increments the count, floats a heart and then notifies OnPraiseListener. addHeart on its own
 * floats a heart for praise from others. Each floating heart is a temporary ImageView that rises
 * with a random sideways drift, fades out and then removes itself.
 */
package com.belvilor.aclive.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.aclive.R;

import java.util.Random;

import lib.common.base.util.StringUtils;

/**
 * 点赞区：底部是带点赞数的心形按钮，点一下加一并飘起一颗心，再交给 OnPraiseListener；别人点赞时
 * addHeart() 也飘起一颗心。
 */
public class IMHeartLayout extends FrameLayout {

    public interface OnPraiseListener {
        void onPraise();
    }

    /** 一颗心飘到顶的时长 */
    private static final long FLOAT_MILLIS = 1500;

    private final TextView countView;
    private final Random random = new Random();
    private OnPraiseListener listener;
    private int praiseCount;

    public IMHeartLayout(Context context) {
        this(context, null);
    }

    public IMHeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and converted by the screen density. For example, 40dp is 80
        // pixels at density 2.
        int size = dp(40);
        countView = new TextView(context);
        countView.setBackgroundResource(R.drawable.live_heart);
        countView.setGravity(Gravity.CENTER);
        countView.setTextColor(Color.WHITE);
        countView.setTextSize(10);
        // The button is pinned to the bottom center, and floating hearts start just above it.
        addView(countView, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        countView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count changes before the listener runs, so getPraiseCount already returns
                // the new value inside onPraise.
                setPraiseCount(praiseCount + 1);
                addHeart();
                if (null != listener) {
                    listener.onPraise();
                }
            }
        });
        refresh();
    }

    public void setOnPraiseListener(OnPraiseListener listener) {
        this.listener = listener;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        // Negative counts are clamped to 0.
        this.praiseCount = Math.max(praiseCount, 0);
        refresh();
    }

    private void refresh() {
        countView.setText(StringUtils.formatCount(praiseCount));
    }

    /** 从按钮处飘起一颗心，到顶后消失 */
    public void addHeart() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.live_heart);
        int size = dp(20);
        LayoutParams lp = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The 40dp bottom margin starts the heart just above the 40dp button.
        lp.bottomMargin = dp(40);
        addView(heart, lp);
        // The rise is the layout height minus 60dp, but at least 60dp, so hearts still move before
        // layout or in a short view. A 300dp-tall layout gives a 240dp rise.
        float rise = Math.max(getHeight() - dp(60), dp(60));
        // The sideways drift ranges over ±20dp, because nextFloat() - 0.5 lies in [-0.5, 0.5) and
        // is scaled by 40dp.
        heart.animate().translationY(-rise).translationX((random.nextFloat() - 0.5f) * dp(40)).alpha(0f)
                .setDuration(FLOAT_MILLIS).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Removing each heart when its animation ends keeps finished hearts from
                        // piling up as children.
                        removeView(heart);
                    }
                }).start();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
