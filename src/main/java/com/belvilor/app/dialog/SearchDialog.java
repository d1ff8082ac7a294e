/*
 * Base for full-screen search dialogs in which a text field filters a list that subclasses supply.
 * The constructor sets the layout and captures a bitmap of the activity's root view. onCreate uses
 * that bitmap as the dialog background, or a cover color if the capture returned null, then wires
 * up the list, the text watcher and the cancel button. Each text change is lowercased and passed
 * to filter, and starting a finger scroll on a non-empty list hides the keyboard. The captured
 * bitmap is recycled when the dialog leaves the window.
 */
package com.belvilor.app.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.belvilor.app.R;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.utils.ui.ViewCaptureUtils;

public abstract class SearchDialog extends Dialog
        implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private Bitmap background;

    protected BaseActivity activity;

    public SearchDialog(BaseActivity context) {
        super(context, R.style.Dialog_Fullscreen_Input_Fill);
        activity = context;

        setContentView(R.layout.dialog_search);
        setCanceledOnTouchOutside(false);
        // The snapshot is taken at construction, so it shows the activity as it looked then, not
        // when the dialog is shown.
        background = ViewCaptureUtils.capture(context.findViewById(R.id.activity_root_layout));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setFullScreen(getWindow(), true);
        View root = findViewById(R.id.dialog_root);

        if (null == background) {
            root.setBackgroundResource(R.color.common_cover);
        } else {
            root.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), background));
        }

        ListView listView = (ListView) findViewById(R.id.lv_search);
        listView.setAdapter(createAdapter());
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        EditText inputText = (EditText) findViewById(R.id.input_search);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Lowercasing makes typed case irrelevant, e.g. "Tea" reaches filter as "tea".
                String filterStr = cs.toString().toLowerCase();
                filter(filterStr);
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            // Counts items from createAdapter(), so the keyboard stays up when that adapter
            // reports no items.
            int count = createAdapter().getCount();
            if (0 != count) {
                UiUtils.hideSoftInput(activity, getCurrentFocus());
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onDetachedFromWindow() {
        if (null != background) {
            // Frees the snapshot's pixels once the background no longer needs them.
            background.recycle();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Called in onCreate for the list, and again each time a touch scroll starts, to read the item
     * count.
     */
    protected abstract BaseAdapter createAdapter();

    protected abstract void filter(String filterStr);
}
