/*
 * Swaps a layout's background as the soft keyboard state changes. On state 16 it shows a cropped
 * top slice of the resource image and hides an overlay view; on state 17 it restores the full
 * resource and shows the overlay again. release frees the cached crop and drops all references,
 * and it assumes bind has already stored the layout.
 */
package com.belvilor.app.view.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.util.Logger;

/**
 * 键盘弹出后设置背景
 *
 */
public class KeyboardBackgroundController implements KeyboardObservableLayout.SoftKeyboardListener {

    private int backgroundResId;
    private View overlayView;
    private BaseActivity host;
    private KeyboardObservableLayout keyboardLayout;
    private Bitmap backgroundBitmap;

    public KeyboardBackgroundController(int resId) {
        this.backgroundResId = resId;
    }

    /**
     * The touch listener hides the soft input on each down event and returns true, so the layout
     * consumes every touch it receives.
     */
    public void bind(BaseActivity activity, KeyboardObservableLayout container, View nonKeyboardView) {
        this.host = activity;
        this.keyboardLayout = container;
        this.overlayView = nonKeyboardView;

        this.keyboardLayout.setSoftKeyboardListener(this);
        this.keyboardLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    host.hideSoftInput();
                }
                return true;
            }
        });
    }

    public void release() {
        if (null != backgroundBitmap) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        keyboardLayout.setSoftKeyboardListener(null);
        keyboardLayout = null;
        overlayView = null;
        host = null;
    }

    @Override
    public void onKeyboardStateChanged(int state, int keyboardHeight) {
        // Any state other than 16 or 17 is ignored.
        switch (state) {
            case 16:
                cropBackground(keyboardHeight);
                break;
            case 17:
                restoreBackground();
                break;
        }
    }

    /**
     * 恢复背景图
     */
    public void restoreBackground() {
        Logger.callerInfo();

        keyboardLayout.setBackgroundResource(backgroundResId);
        // The overlay is shown 15 ms after the background is reset; the null checks cover a
        // release() that clears the fields before the runnable runs.
        keyboardLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != overlayView) {
                    overlayView.setVisibility(View.VISIBLE);
                }

                if (null != keyboardLayout) {
                    keyboardLayout.invalidate();
                }
            }
        }, 15);
    }

    /**
     * 裁剪背景图片
     */
    public void cropBackground(final int keyboardHeight) {
        Logger.debug("height: " + keyboardHeight);

        // The crop is computed once and kept until release(), so later calls reuse it whatever
        // keyboardHeight they pass.
        if (null == backgroundBitmap) {
            final Bitmap bmp = BitmapFactory.decodeResource(host.getResources(), backgroundResId);

            // Example: keyboardHeight 600, image height 1920 and full height 1200 give 600 * 1920
            // / 1200 = 960, so the top 960 rows are kept. A result of zero, or one above the image
            // height, makes createBitmap throw; the exception is logged and the background is left
            // unchanged.
            try {
                // 按比例计算剩余图片高度
                int cropHeight = keyboardHeight * bmp.getHeight() / keyboardLayout.getFullHeight();

                backgroundBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), cropHeight);
            } catch (IllegalArgumentException ex) {
                Logger.logException(ex);
            }

            bmp.recycle();
        }

        if (null != backgroundBitmap) {
            BitmapDrawable drawable = new BitmapDrawable(host.getResources(), backgroundBitmap);
            keyboardLayout.setBackgroundDrawable(drawable);
        }

        // 隐藏不需要显示的控件并重绘
        keyboardLayout.post(new Runnable() {
            // Runs on a later pass of the message queue; the null checks guard against release()
            // having cleared the fields first.
            @Override
            public void run() {
                if (null != overlayView) {
                    overlayView.setVisibility(View.GONE);
                }

                if (null != keyboardLayout) {
                    keyboardLayout.invalidate();
                }
            }
        });
    }
}
