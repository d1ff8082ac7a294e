/*
 * Static helpers for screen size and dp conversion, window flags for full screen and status bar,
 * the soft keyboard, one pull-to-refresh style, aspect-ratio sizing and colored appended text. All
 * sizes come from the system display metrics, not from an activity's resources.
 */
package com.belvilor.app.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 屏幕、窗口、键盘与尺寸工具
 */
public class UiUtils {

    /** 视频、封面区域的宽高比 16:9 */
    private static final double VIDEO_RATIO = 16 / 9.0;

    /** 最近一次记录的根布局高度 */
    private static int rootHeight;

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * dp转px，四舍五入
     */
    public static int dpToPx(float dp) {
        // For example, 10dp at density 2.75 is 27.5, which rounds to 28px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void setRootHeight(int height) {
        rootHeight = height;
    }

    /**
     * true：窗口铺满屏幕，状态栏透明叠在内容之上；false：恢复状态栏
     */
    public static void setFullScreen(Window window, boolean fullScreen) {
        if (window == null) {
            return;
        }
        if (fullScreen) {
            // The false branch clears only the status flag and leaves the layout at MATCH_PARENT.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** 隐藏状态栏 */
    public static void enterFullScreen(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** 显示状态栏 */
    public static void exitFullScreen(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** 清除隐藏系统栏的标志 */
    public static void showSystemUi(Window window) {
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every system UI flag on the decor view.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /** 恢复窗口默认状态：显示状态栏与系统栏 */
    public static void restoreWindow(Window window) {
        exitFullScreen(window);
        showSystemUi(window);
    }

    /**
     * 下拉刷新的统一样式：经典头部，松手刷新，刷新时保留头部
     */
    public static void initPtrFrame(Activity activity, PtrFrameLayout frame) {
        if (activity == null || frame == null) {
            return;
        }
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(activity);
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);
        // A pull must pass 1.2 times the header height to refresh. Pull-to-refresh is false, so a
        // refresh starts on release, not during the pull.
        frame.setResistance(1.7f);
        frame.setRatioOfHeaderHeightToRefresh(1.2f);
        frame.setDurationToClose(200);
        frame.setDurationToCloseHeader(800);
        frame.setKeepHeaderWhenRefresh(true);
        frame.setPullToRefresh(false);
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Focus is requested first because the input method attaches to the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 按屏幕宽度设置视图高度，ratio为宽/高，例如4:3传1.333
     */
    public static void setAspectRatio(View view, double ratio) {
        if (view == null || ratio <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Truncates after dividing; for example, a 1080px width at the 16:9 ratio gives 607.5,
        // stored as 607. An existing width is kept, while new params use MATCH_PARENT.
        int height = (int) (getScreenWidth() / ratio);
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    /**
     * 视图占满屏宽，高度按16:9
     */
    public static void fitScreenWidth(View view) {
        setAspectRatio(view, VIDEO_RATIO);
    }

    public static void setExtraText(TextView view, String extra, int color) {
        setExtraText(view, extra, color, false);
    }

    /**
     * 在文本框现有文字后追加一段文字
     *
     * @param color 追加文字颜色，0为不改变
     * @param fit   true时单行显示，过长以省略号结尾
     */
    public static void setExtraText(TextView view, String extra, int color, boolean fit) {
        if (view == null || TextUtils.isEmpty(extra)) {
            return;
        }
        // Copying the current text keeps its existing spans, and start marks where the appended
        // part begins.
        SpannableStringBuilder text = new SpannableStringBuilder(view.getText());
        int start = text.length();
        text.append(extra);
        if (color != 0) {
            // The color covers only the appended part. EXCLUSIVE_EXCLUSIVE keeps text added later
            // at either edge uncolored.
            text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        if (fit) {
            // Single line with end ellipsis applies to the whole text, not just the appended part.
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
