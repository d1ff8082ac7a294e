/*
 * A padded text view that shows one date string as a section header in a grid; the album adapter
 * creates and reuses these views.
 */
package com.belvilor.ryb.cloudalbum;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.R;

import lib.common.base.util.StringUtils;

/**
 * Class <code>DateHeaderView</code>
 * <p>
 * View to show date title.
 */
public class DateHeaderView extends TextView {

    /**
     * 10 dp in pixels, computed on the first construction and shared by all instances; 0 means it
     * is not yet computed.
     */
    private static int cachedPadding = 0;

    public DateHeaderView(Context context){
        super(context);

        if (cachedPadding == 0) {
            cachedPadding = UiUtils.dpToPx(10.0F);
        }

        this.setPadding(cachedPadding, cachedPadding, cachedPadding, cachedPadding);

        this.setTextAppearance(context, R.style.TextPrimary);

        // AbsListView layout params match its use as a header inside a grid.
        this.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * set date string
     *
     * @param dateStr date string
     */
    public void setDateStr(String dateStr){
        // A null date shows as empty text.
        this.setText(StringUtils.nullToEmpty(dateStr));
    }
}
