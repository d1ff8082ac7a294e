/*
 * Shows a TextView badge over a target view. On the first show it swaps the target, in its parent,
 * for a FrameLayout that holds both the target and the badge. Position and margins are kept in
 * fields and applied by applyLayout. applyLayout does nothing until the badge sits in that
 * FrameLayout, so these settings can be made before or after show. hide only changes visibility,
 * and the wrapper stays in place.
 */
package com.belvilor.app.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 目标视图角上的提示点。第一次显示时把目标视图包进一个FrameLayout，提示点叠在它上面
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private final View target;

    /**
     * Any value other than the four corner constants or center falls back to top-right in
     * applyLayout.
     */
    private int position = POSITION_TOP_RIGHT;

    /**
     * Stored in pixels; setBadgeMargin converts from dp.
     */
    private int horizontalMargin;

    private int verticalMargin;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        setVisibility(GONE);
    }

    public void setBadgePosition(int position) {
        this.position = position;
        applyLayout();
    }

    /**
     * 距目标视图边缘的距离，单位dp
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        float density = getResources().getDisplayMetrics().density;
        // The cast truncates: 3 dp at density 1.5 is 4.5, stored as 4 px.
        horizontalMargin = (int) (horizontal * density);
        verticalMargin = (int) (vertical * density);
        applyLayout();
    }

    public void show() {
        attach();
        // If attach could not wrap the target, the badge has no parent and stays off screen even
        // though it is VISIBLE.
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * 目标视图有父布局时才能挂上提示点；没有时提示点保持不可见
     */
    private void attach() {
        // The body runs once: after the first wrap the badge has a parent, so later calls return
        // here.
        if (getParent() != null || target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        // The container takes the target's index and layout params, so it fills the target's old
        // slot. The target then fills the container.
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applyLayout();
    }

    private void applyLayout() {
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        switch (position) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.START | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.START | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.END | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            default:
                lp.gravity = Gravity.END | Gravity.TOP;
                break;
        }
        // The same margins go on all four sides, so the badge is inset from whichever edges its
        // gravity uses.
        lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        // Setting the params again asks for a new layout.
        setLayoutParams(lp);
    }
}
