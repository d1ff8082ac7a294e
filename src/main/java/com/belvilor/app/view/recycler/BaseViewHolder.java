/*
 * Base RecyclerView holder that records its view type and gives subclasses context access and
 * string-resource helpers that return an empty string when no context is available.
 */
package com.belvilor.app.view.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    protected int      viewType;


    public BaseViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;

        // initViews runs from the superclass constructor, before subclass field initializers and
        // constructor bodies, so overrides cannot rely on subclass fields.
        initViews(itemView);
    }

    protected final Context getContext() {
        return itemView.getContext();
    }

    protected final String getString(int id) {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        return context.getString(id);
    }

    protected final String getString(int id, Object... args) {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        return context.getString(id, args);
    }

    protected void initViews(View view) {
    }
}
