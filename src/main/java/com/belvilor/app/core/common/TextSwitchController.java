/*
 * Wraps a DropdownSelector that ties a title TextView to a list of options and reports each chosen
 * OptionItem to a listener. bindWithLabel starts the binding and unbind ends it.
 */
package com.belvilor.app.core.common;

import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.app.function.DropdownSelector;

import java.util.List;

import lib.common.base.model.option.OptionItem;

/**
 * 标题切换：标题文字显示当前选中项，点击标题弹出候选列表
 */
public class TextSwitchController {

    public interface OnValueSelectedListener {
        void onValueSelected(OptionItem item);
    }

    /**
     * Each controller owns one selector, which is reused across bind and unbind.
     */
    private final DropdownSelector selector = new DropdownSelector();

    /**
     * 绑定后立即选中第一项（或上次的选择）并回调
     */
    public void bindWithLabel(ViewGroup root, TextView titleText, List<? extends OptionItem> values,
                              final OnValueSelectedListener listener) {
        // The root view is not passed on; only the title text and the values go to the selector.
        selector.bind(titleText, values, new DropdownSelector.ItemSelectListener() {
            @Override
            public void onItemSelected(OptionItem item) {
                // A null listener is allowed, and selections are then dropped.
                if (listener != null) {
                    listener.onValueSelected(item);
                }
            }
        });
    }

    public void unbind() {
        selector.unbind();
    }
}
