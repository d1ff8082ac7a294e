/*
 * Placeholder that shows an icon and a message for one of three states: loading, no data or error.
 * It inflates its layout into itself and stores default icons and texts for the loading and
 * no-data states. A show method swaps these into the two child views when it changes the state,
 * and each show method returns the view for chaining.
 */
package com.belvilor.app.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import lib.common.base.util.StringUtils;

/**
 * 数据加载状态 提示页面
 */

public class EmptyView extends RelativeLayout {
    private static final int STATE_LOADING = 0x00;

    private static final int STATE_NO_DATA = 1;

    private static final int STATE_ERROR = 2;

    private int loadingIconRes;

    private int noDataIconRes;

    private String loadingText;

    private String noDataText;

    private ImageView iconView;

    private TextView textView;

    /**
     * Tracks what is displayed, so showLoading and showError skip work when already in that state.
     */
    private int state = STATE_LOADING;

    /** 构造函数 */
    public EmptyView(Context context) {
        this(context, null);
    }

    /** 构造函数 */
    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** 构造函数 */
    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(context, R.layout.empty_view, this);

        iconView = (ImageView) findViewById(R.id.empty_icon);
        textView = (TextView) findViewById(R.id.empty_text);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Defaults for the loading and no-data states; the error icon is fixed inside showError
        // instead.
        setViewResources(R.drawable.icon_empty_view_loading, R.string.view_empty_loading
                , R.drawable.icon_empty_image, R.string.view_empty_no_data);
    }

    /**
     * 设置组件资源
     *
     * @param loadingIconResId  数据加载前的图标
     * @param loadingTextResId  数据加载前的文本提示
     * @param noDataIconResId   无数据时图标
     * @param noDataTextResId   无数据时提示
     */
    public EmptyView setViewResources(
            int loadingIconResId
            , int loadingTextResId
            , int noDataIconResId
            , int noDataTextResId) {

        // Each zero id is skipped and the current value kept; only the stored fields change, and
        // the displayed views change only when a later show method applies them.
        if (0 != loadingIconResId) {
            loadingIconRes = loadingIconResId;
        }
        if (0 != loadingTextResId) {
            // Texts are resolved to strings immediately, which lets showNoDataWithIcon later
            // overwrite noDataText with a plain message.
            loadingText = getContext().getString(loadingTextResId);
        }
        if (0 != noDataIconResId) {
            noDataIconRes = noDataIconResId;
        }
        if (0 != noDataTextResId) {
            noDataText = getContext().getString(noDataTextResId);
        }
        return this;
    }

    /** 显示正在加载 */
    public EmptyView showLoading() {
        if (state != STATE_LOADING) {
            iconView.setImageResource(loadingIconRes);
            textView.setText(loadingText);
            state = STATE_LOADING;
        }
        return this;
    }

    /** 显示无数据 */
    public EmptyView showNoData() {
        return showNoDataWithIcon(0, null);
    }

    /** 显示无数据带自定义消息 */
    public EmptyView showNoDataMessage(String message) {
        return showNoDataWithIcon(0, message);
    }

    /** 显示无数据带自定义图片和消息 */
    public EmptyView showNoDataWithIcon(int iconResid, String message) {
        // A non-zero icon or non-null message replaces the stored default for good, so a later
        // showNoData reuses it; unlike the other show methods, this one always redraws.
        if (0 != iconResid) {
            this.noDataIconRes = iconResid;
        }
        if (null != message) {
            this.noDataText = message;
        }
        applyNoDataView();
        return this;
    }

    /** 显示错误信息 */
    public EmptyView showError(String message) {
        // While the view is already in the error state, a new message is not shown.
        if (state != STATE_ERROR) {
            iconView.setImageResource(R.drawable.icon_empty_image_error);
            textView.setText(StringUtils.nullToEmpty(message));
            state = STATE_ERROR;
        }
        return this;
    }

    private void applyNoDataView() {
        iconView.setImageResource(noDataIconRes);
        textView.setText(noDataText);
        state = STATE_NO_DATA;
    }
}
