/*
 * Base row holder for the feed: bind looks up the entry by position and then hands off to the
 * subclass's bindData.
 */
package com.belvilor.ryb.kindergarten.b.dynamic;

import android.view.View;

import com.belvilor.app.view.recycler.BaseViewHolder;

public abstract class DynamicItemHolder extends BaseViewHolder {

    protected DynamicListRequest listRequest;
    protected DynamicItem item;

    public DynamicItemHolder(View itemView, int viewType) {
        super(itemView, viewType);
    }

    /**
     * It is final, so listRequest and item are always set before bindData runs.
     */
    public final void bind(DynamicListRequest request, int position) {
        this.listRequest = request;
        this.item = request.getItem(position);
        bindData();
    }

    protected abstract void bindData();
}
