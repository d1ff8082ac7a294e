/*
 * Layout that infers the soft keyboard's state from its own height changes and reports them to a
 * listener, remembering the full height from before the keyboard appeared.
 */
package com.belvilor.app.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belvilor.app.util.Logger;

/**
 * 监听软件盘状态变化 布局
 */

public class KeyboardObservableLayout extends RelativeLayout {
    /**
     * Height change in pixels needed before a resize counts as the keyboard; smaller changes are
     * ignored.
     */
    private static final int KEYBOARD_HEIGHT_THRESHOLD = 200;

    private int fullHeight;

    private SoftKeyboardListener softKeyboardListener;

    /** 构造函数 */
    public KeyboardObservableLayout(Context context) {
        super(context);
    }

    /** 构造函数 */
    public KeyboardObservableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stays 0 until the first reported change.
     */
    public int getFullHeight() {
        Logger.debug("fullHeight: " + fullHeight);
        return this.fullHeight;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int nw, int nh, int ow, int oh) {
        super.onSizeChanged(nw, nh, ow, oh);

        // oh is 0 on the first layout, which is not a keyboard change; nothing is tracked while no
        // listener is set.
        if ((null != softKeyboardListener) && (0 != oh)) {
            // Shrinking from 1800 to 1100 exceeds 200, so it reports SHOW with 1100 and keeps 1800
            // as fullHeight; growing back reports HIDE and stores the new height.
            if (oh - nh > KEYBOARD_HEIGHT_THRESHOLD) {
                Logger.debug("keyboard pickDate.");
                fullHeight = oh;
                softKeyboardListener.onKeyboardStateChanged(
                        SoftKeyboardListener.KEYBOARD_SHOW, nh);
            }
            else if (nh - oh > KEYBOARD_HEIGHT_THRESHOLD) {
                Logger.debug("keyboard hide.");
                fullHeight = nh;
                softKeyboardListener.onKeyboardStateChanged(
                        SoftKeyboardListener.KEYBOARD_HIDE, nh);
            }
        }
    }

    public void setSoftKeyboardListener(SoftKeyboardListener listener) {
        this.softKeyboardListener = listener;
    }

    /** 软键盘状态变化监听 */
    public interface SoftKeyboardListener {
        /** 软键盘显示 */
        int KEYBOARD_SHOW = 0x10;

        /** 软键盘隐藏 */
        int KEYBOARD_HIDE = 0x11;

        /**
         * 键盘状态变化时回调
         *
         * @param showState 软键盘状态, 值分别为 {@link #KEYBOARD_SHOW}, {@link #KEYBOARD_HIDE}
         * @param curHeight 当前布局高度
         */
        void onKeyboardStateChanged(int showState, int curHeight);
    }
}
