/*
 * Footer view that shows the load-more state as text, driven by a LoadMoreContainer through the
 * LoadMoreUIHandler callbacks. The constructors inflate the default layout through setupViews,
 * which can later be called again to switch layouts. Every callback writes to the TextView that
 * setupViews found in the layout.
 */
package com.belvilor.app.view.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.R;

public class DefaultLoadMoreFooter extends RelativeLayout implements LoadMoreUIHandler {

    private TextView textView;
    /**
     * String resource shown once no more data remains; it changes only through setLoadFinishText.
     */
    private int loadFinishText = R.string.views_load_more_loaded_no_more;

    public DefaultLoadMoreFooter(Context context) {
        this(context, null);
    }

    public DefaultLoadMoreFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultLoadMoreFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(R.layout.views_load_more_default_footer);
    }

    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean isEmpty, boolean hasMore) {
        if (!hasMore) {
            setVisibility(VISIBLE);
            textView.setText(loadFinishText);
        } else {
            // INVISIBLE hides the text but keeps the footer's space in the list.
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onWaitToLoad(LoadMoreContainer container) {
        setVisibility(VISIBLE);
        textView.setText(R.string.views_load_more_click_to_load_more);
    }

    @Override
    public void onLoading(LoadMoreContainer container) {
        setVisibility(VISIBLE);
        textView.setText(R.string.views_load_more_loading);
    }

    @Override
    public void onError(LoadMoreContainer container, int status, String error) {
        // The visibility is left as it was.
        textView.setText(R.string.views_load_more_error);
    }

    public void setLoadFinishText(int loadFinishText) {
        // Non-positive ids are ignored and the current text is kept.
        if (loadFinishText > 0) {
            this.loadFinishText = loadFinishText;
        }
    }

    public void setupViews(int viewId) {

        if (textView != null) {
            removeView(textView);
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(viewId, this);
        // The inflated layout must contain this id; otherwise textView is null and the next state
        // callback throws.
        textView = (TextView) findViewById(R.id.tv_load_more_default_footer);
    }
}
