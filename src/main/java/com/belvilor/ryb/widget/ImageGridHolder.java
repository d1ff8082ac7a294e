/*
 * Builds one horizontal row holding exactly columns equal cells, each created by the subclass and
 * sized from the screen width. bindItems then fills the first cells from a list and hides the
 * rest. The row is built once in the constructor and reused on every bind, so subclasses only need
 * to create and bind a single cell view.
 */
package com.belvilor.ryb.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.view.recycler.BaseViewHolder;
import com.belvilor.ryb.R;

import lib.common.base.util.CollectionUtils;

import java.util.List;

/**
 * 显示图片的格子布局
 *
 */

public abstract class ImageGridHolder<T> extends BaseViewHolder {

    private int          columns;

    private LinearLayout container;

    protected abstract View createItemView(LayoutInflater inflater, ViewGroup parent);

    protected abstract void bindItemView(View item, T data);

    public ImageGridHolder(Context context, int columns, int type) {
        super(new LinearLayout(context), type);

        this.columns = columns;
        this.container = (LinearLayout) itemView;

        container.removeAllViews();
        container.setBackgroundResource(R.color.white);
        container.setOrientation(LinearLayout.HORIZONTAL);

        int maxId = columns - 1;

        int space = UiUtils.dpToPx(5f);
        // The columns - 1 gaps are taken from the screen width before dividing. For example, with
        // a width of 1080 px, 3 columns and 5dp of 15 px, size is (1080 - 30) / 3 + 1 = 351 and
        // height is 351 * 3 / 4 = 263.
        int size = (UiUtils.getScreenWidth() - maxId * space) / columns + 1;

        int height = size * 3 / 4;
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        // 创建子项
        for (int i = 0; i < columns; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, height);
            // Only the gaps between cells get a right margin. Every cell gets the same top and
            // bottom margin.
            if (i < maxId) {
                params.rightMargin = space;// 最后一个列没有边距
            }
            params.topMargin = params.bottomMargin = space;

            View item = createItemView(inflater, container);
            container.addView(item, params);
        }
    }


    /**
     * Cells beyond the list size, or every cell when items is null, become INVISIBLE rather than
     * GONE, so the row keeps its width. Their click listener and tag are cleared so they do not
     * keep the last bound data.
     */
    public void bindItems(List<T> items) {
        // 绑定子项正常的数据
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (i < CollectionUtils.size(items)) {
                view.setVisibility(View.VISIBLE);
                bindItemView(view, items.get(i));
            }
            else {
                view.setVisibility(View.INVISIBLE);
                view.setOnClickListener(null);
                view.setTag(null);
            }
        }
    }
}
