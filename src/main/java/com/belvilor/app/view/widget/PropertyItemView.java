/*
 * Builds a horizontal form row in code. A name TextView sits on the left, and a value TextView
 * takes the remaining width, aligned to the end, with a right arrow. Both are filled from the
 * piv_key, piv_value and piv_hint XML attributes, and the setters change either text later.
 */
package com.belvilor.app.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.R;

/**
 * 表单行：左侧为名称，右侧为值（无值时显示提示）
 */
public class PropertyItemView extends LinearLayout {

    private final TextView keyView;

    private final TextView valueView;

    public PropertyItemView(Context context) {
        this(context, null);
    }

    public PropertyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are given in dp and multiplied by density. At density 3, the 15 dp padding is 45
        // px and the 48 dp minimum height is 144 px.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (15 * density);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight((int) (48 * density));
        setBackgroundResource(R.color.white);

        keyView = new TextView(context);
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        keyView.setTextColor(getResources().getColor(R.color.text_primary));
        addView(keyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        valueView.setTextColor(getResources().getColor(R.color.text_secondary));
        valueView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Long values stay on one line.
        valueView.setSingleLine(true);
        valueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
        valueView.setCompoundDrawablePadding((int) (5 * density));
        // Zero width with weight 1 lets the value take all the space the name leaves. The gap
        // between them equals the side padding.
        LayoutParams valueParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        valueParams.leftMargin = padding;
        addView(valueView, valueParams);

        // Attributes left out read as null, which leaves the text or hint empty. The TypedArray
        // must be recycled after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PropertyItemView);
        keyView.setText(a.getString(R.styleable.PropertyItemView_piv_key));
        valueView.setText(a.getString(R.styleable.PropertyItemView_piv_value));
        valueView.setHint(a.getString(R.styleable.PropertyItemView_piv_hint));
        a.recycle();
    }

    public void setKeyText(String text) {
        keyView.setText(text);
    }

    public void setValueText(String text) {
        valueView.setText(text);
    }

    public void setValueText(int resId) {
        valueView.setText(resId);
    }

    /**
     * 值文字，没有值时为空串
     */
    public String getValueText() {
        // The hint is not included in the result.
        return valueView.getText().toString();
    }
}
