/*
 * Abstract ListView base that keeps only the constructors taking an AttributeSet, as used when
 * inflating from XML, and requires each subclass to implement reload().
 */
package com.belvilor.app.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView基类
 *
 */
public abstract class BaseListView extends ListView {
    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 重新加载数据
     */
    public abstract void reload();
}
