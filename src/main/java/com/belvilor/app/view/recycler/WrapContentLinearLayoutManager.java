/*
 * Uses the one-argument LinearLayoutManager constructor, so items lay out vertically in normal
 * order.
 */
package com.belvilor.app.view.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belvilor.app.util.Logger;

/**
 * 竖直列表布局：数据在布局过程中变化时，RecyclerView可能抛出下标越界，这里记录后忽略，
 * 下一次布局会重新排列。
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // If the exception escapes, this layout pass stops partway and the error goes to
            // Logger; nothing is retried here.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.logException(e);
        }
    }
}
