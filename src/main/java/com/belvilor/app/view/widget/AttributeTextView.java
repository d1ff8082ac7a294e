/*
 * Builds a single row with a label on the start side and a value aligned to the end, filled from
 * XML attributes or the setters. The constructor reads atv_key, atv_value, atv_maxLines and
 * atv_singleLine, and applies padding, a border background and a minimum height. It then adds the
 * two TextViews with relative rules that keep the value to the right of the key.
 */
package com.belvilor.app.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.R;

/**
 * Key-Value属性信息布局
 */

public class AttributeTextView extends RelativeLayout {
    private TextView keyView;

    private TextView valueView;

    /**
     * 设置控件相关内容
     *
     * @param key   KEY值
     * @param value VALUE值
     */
    public void setKeyValueText(CharSequence key, CharSequence value) {
        setKeyText(key);
        setValueText(value);
    }

    /**
     * 设置KEY值内容
     *
     * @param key 内容
     */
    public void setKeyText(CharSequence key) {
        // Null or empty text becomes an empty string here, whereas the constructor shows the
        // loading string for a missing attribute.
        keyView.setText(TextUtils.isEmpty(key) ? "" : key);
    }

    /**
     * 设置VALUE值内容
     *
     * @param value 内容
     */
    public void setValueText(CharSequence value) {
        valueView.setText(TextUtils.isEmpty(value) ? "" : value);
    }

    public AttributeTextView(Context context) {
        this(context, null);
    }

    public AttributeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     *
     * @param context      上下文信息
     * @param attrs        属性集
     * @param defStyleAttr 类型
     */
    public AttributeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        String key = null;
        String value = null;
        int maxLines = 1;
        boolean singleLine = true;
        if (null != attrs) {
            // When an attribute is absent the defaults are maxLines 1 and singleLine true; the
            // TypedArray is recycled once everything is read.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AttributeTextView);
            key = a.getString(R.styleable.AttributeTextView_atv_key);
            value = a.getString(R.styleable.AttributeTextView_atv_value);
            maxLines = a.getInt(R.styleable.AttributeTextView_atv_maxLines, 1);
            singleLine = a.getBoolean(R.styleable.AttributeTextView_atv_singleLine, true);
            a.recycle();
        }

        Resources res = context.getResources();
        int pad = res.getDimensionPixelSize(R.dimen.view_attr_text_padding);
        setPadding(pad, 0, pad, 0);
        setBackgroundResource(R.drawable.selector_border_bg);
        setMinimumHeight(res.getDimensionPixelSize(R.dimen.activity_title_height));

        // 添加KEY控件
        LayoutParams keyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        keyParams.addRule(RelativeLayout.CENTER_VERTICAL);
        keyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // START and END rules exist only from API 17, so they are added there alongside the
            // LEFT and RIGHT rules that older versions use.
            keyParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        }

        keyView = new TextView(context);
        // The id is needed because the value view's RIGHT_OF rule refers to it.
        keyView.setId(R.id.tv_text);
        keyView.setTextAppearance(context, R.style.TextPrimary);
        keyView.setSingleLine();

        // 添加控件
        addView(keyView, keyParams);

        // 添加VALUE控件
        LayoutParams valParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        valParams.addRule(RelativeLayout.CENTER_VERTICAL);
        valParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_text);
        valParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            valParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }

        valueView = new TextView(context);
        valueView.setId(R.id.text_view);
        valueView.setTextAppearance(context, R.style.TextSecondary);
        // A maxLines above 1 takes precedence; singleLine applies only when maxLines is 1 or less.
        if (maxLines > 1) {
            valueView.setMaxLines(maxLines);
        }
        else {
            valueView.setSingleLine(singleLine);
        }
        valueView.setGravity(Gravity.END);

        // 添加控件
        addView(valueView, valParams);

        // An empty or missing attribute shows the loading placeholder until a setter supplies
        // text.
        if (TextUtils.isEmpty(key)) {
            keyView.setText(R.string.common_loading);
        }
        else {
            setKeyText(key);
        }

        if (TextUtils.isEmpty(value)) {
            valueView.setText(R.string.common_loading);
        }
        else {
            setValueText(value);
        }
    }
}
