/*
 * Turns a TextView into a single-choice selector over OptionItem entries. bindFull, which each
 * bind method calls, copies the options, sets itself as the click listener when there is more than
 * one option, and picks a first item from an explicit key, a stored preference, or the first
 * entry. A click opens either a popup of generated rows or a SelectDialog, depending on mode.
 * Every path that picks an item ends in select, which stores the choice, updates the anchor text,
 * saves the key when a preference key is set and notifies the listener.
 */
package com.belvilor.app.function;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.data.prefs.AppPreferences;
import com.belvilor.app.dialog.SelectDialog;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.UiUtils;

import lib.common.base.model.option.OptionItem;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 下拉选择器。
 */
public class DropdownSelector implements OnClickListener {

    /**
     * Filled from the bound collection, so later changes to the caller's collection do not reach
     * it; the dialog is built on this same list instance.
     */
    private List<OptionItem> options;

    /**
     * The last item passed to select, used to mark the matching popup row or dialog entry.
     */
    private OptionItem selected;

    private TextView anchor;

    private ItemSelectListener listener;

    /** 标题 */
    private String title;

    /** 标签，该字段不为空时一直显示该标签 */
    private String label;

    /** 偏好设定Key */
    private String prefKey = null;

    /** 偏好设置 */
    private SharedPreferences prefs;

    /**
     * Cached popup content, set back to null on every bind so the rows are rebuilt for the new
     * options.
     */
    private View popupView;

    /**
     * The window most recently shown; each popup show creates a new one.
     */
    private PopupWindow popupWindow;

    /** 选择器模式 */
    private int mode = MODE_POPUP;

    /**
     * Built on the first dialog show and then reused.
     */
    private SelectDialog<OptionItem> dialog;

    /**
     * Passed on to UiUtils.setExtraText when a label is shown.
     */
    private boolean fitText;

    /**
     * The default mode; setDialogTitle switches to MODE_DIALOG, and nothing here switches back.
     */
    public static final int MODE_POPUP = 1;

    public static final int MODE_DIALOG = 2;

    /** 下拉条目点击事件 */
    private OnClickListener itemClickListener = new OnClickListener() {

        // Each popup row carries its OptionItem as its tag; the chosen item is selected first,
        // then the popup is closed.
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof OptionItem) {
                select((OptionItem) tag);
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    };

    public DropdownSelector() {
        this(true);
    }

    /**
     * The preferences are fetched once here and used for every read and write of prefKey.
     */
    public DropdownSelector(boolean fitText) {
        this.fitText = fitText;
        options = new ArrayList<OptionItem>();
        prefs = AppPreferences.getInstance().getPreferences();
    }

    public void bind(TextView anchor, Collection<? extends OptionItem> options,
                     ItemSelectListener listener) {
        // Passes a null label, so the anchor shows the chosen value with the default arrow icon.
        bindWithLabel(null, anchor, options, listener);
    }

    public void bindWithIcon(int iconId,
                             TextView anchor, Collection<? extends OptionItem> options,
                             ItemSelectListener listener) {
        bindFull(iconId, null, anchor, options, null, listener);
    }

    public void bindWithLabel(String label,
                              TextView anchor, Collection<? extends OptionItem> options,
                              ItemSelectListener listener) {
        final int defaultIcon = R.drawable.icon_arrow_down_fill;
        bindFull(defaultIcon, label, anchor, options, null, listener);
    }

    public void bindWithLabelKey(String label,
                                 TextView anchor, Collection<? extends OptionItem> options,
                                 String selectedKey, ItemSelectListener listener) {
        final int defaultIcon = R.drawable.icon_arrow_down_fill;
        bindFull(defaultIcon, label, anchor, options, selectedKey, listener);
    }

    public void bindFull(int iconId, String label,
                         TextView anchor, Collection<? extends OptionItem> options,
                         String selectedKey, ItemSelectListener listener) {
        // This guard returns before any state changes, so an earlier binding stays in effect when
        // the anchor is null or the options are empty.
        if (anchor == null || CollectionUtils.size(options) == 0) {
            Logger.error("textView is null, or class list is empty.");
            return;
        }

        this.anchor = anchor;
        this.label = label;
        this.listener = listener;

        // Old options are dropped and the cached popup discarded so the next show rebuilds its
        // rows.
        this.options.clear();
        popupView = null;

        if (CollectionUtils.size(options) == 0) {
            anchor.setOnClickListener(null);
        } else {
            this.options.addAll(options);
            // With exactly one option no click listener or icon is added, and the anchor just
            // shows that option.
            if (this.options.size() > 1) {
                anchor.setOnClickListener(this);

                // An iconId of 0 or below leaves the anchor's drawables unchanged.
                if (iconId > 0) {
                    anchor.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
                }
            }

            OptionItem select = null;
            // An option whose key equals selectedKey wins, otherwise findDefaultOption decides.
            // Example: keys a, b, c with selectedKey x and stored preference b gives b; with no
            // preference it gives a.
            if (!StringUtils.isEmpty(selectedKey)) {
                for (OptionItem item : this.options) {
                    if (StringUtils.isEqual(item.getKey(), selectedKey)) {
                        select = item;
                        break;
                    }
                }

                if (select == null) {
                    select = findDefaultOption();
                }
            } else {
                select = findDefaultOption();
            }

            // select also notifies the listener and writes the preference, so binding itself fires
            // a callback.
            select(select);
        }
    }

    /**
     * With no match, the current selection stays unchanged and nothing is logged.
     */
    public void selectByKey(String key) {
        for (OptionItem item : options) {
            if (StringUtils.isEqual(item.getKey(), key)) {
                select(item);
                return;
            }
        }
    }

    /**
     * 设置选择列表项存储Key。
     *
     * @param key Preference Key
     */
    public void setPrefKey(String key) {
        prefKey = key;
    }

    /**
     * The preference is read only when prefKey is non-empty; get(0) is reached only after bindFull
     * has filled a non-empty list.
     */
    private OptionItem findDefaultOption() {
        String optionKey = null;
        if (!StringUtils.isEmpty(prefKey)) {
            optionKey = prefs.getString(prefKey, "");
        }
        if (StringUtils.isEmpty(optionKey)) {
            return options.get(0);
        }

        for (OptionItem item : options) {
            if (StringUtils.isEqual(item.getKey(), optionKey)) {
                return item;
            }
        }

        return options.get(0);
    }

    /**
     * Options and selection are kept; after this, select and onClick log an error and return
     * because anchor is null.
     */
    public void unbind() {
        if (this.anchor != null) {
            this.anchor.setOnClickListener(null);
            this.anchor.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            this.anchor = null;
        }
    }

    private void select(OptionItem item) {
        if (anchor == null || item == null) {
            Logger.error("not init.");
            return;
        }

        if (!StringUtils.isEmpty(prefKey)) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the listener below already sees the new key.
            prefs.edit().putString(prefKey, item.getKey()).apply();
        }

        selected = item;

        // Without a label the anchor shows the option value; with one it shows the label, and the
        // option value goes through UiUtils.setExtraText.
        if (StringUtils.isEmpty(label)) {
            anchor.setText(item.getValue());
        } else {
            anchor.setText(label);

            String text = StringUtils.nullToEmpty(item.getValue());
            TextView clone = anchor;
            UiUtils.setExtraText(clone, text, 0, fitText);
        }

        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        if (anchor == null || CollectionUtils.size(options) == 0) {
            Logger.error("not init.");
            return;
        }

        if (mode == MODE_DIALOG) {
            showDialog();
            return;
        }

        showPopup();
    }

    private void showPopup() {
        if (popupView == null) {
            // Rows are built on the first show and reused until the next bind.
            popupView = buildPopupView();
        }
        // Highlights are refreshed on every show because the selection may have changed since the
        // rows were built.
        updateSelection(popupView);

        Context context = anchor.getContext();

        try {
            // The popup is created focusable, and the background set next is one that older
            // Android versions need before a popup closes on an outside touch.
            popupWindow = new PopupWindow(popupView,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(
                    context.getResources().getDrawable(R.color.transparent));

            // Measuring first makes getMeasuredWidth valid before the popup is laid out.
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            // The x offset centres the popup under the anchor: a 300 px anchor and a 200 px popup
            // give (300 - 200) / 2 = 50; a wider popup gives a negative offset and shifts left.
            popupWindow.showAsDropDown(anchor, (anchor.getWidth() - popupView.getMeasuredWidth()) / 2, 0);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private View buildPopupView() {
        Context context = anchor.getContext();

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);

        // Sizes are given in dp and converted so rows look the same across screen densities.
        final int minWidth = UiUtils.dpToPx(150);
        final int padding = UiUtils.dpToPx(6);

        for (OptionItem item : options) {
            TextView button = new TextView(context);
            button.setTextSize(16);
            // Opaque white text.
            button.setTextColor(0xFFffffff);
            button.setTag(item);
            button.setText(item.getValue());
            button.setOnClickListener(itemClickListener);
            button.setBackgroundResource(R.drawable.btn_switch_item);
            button.setMinWidth(minWidth);
            button.setPadding(padding, padding, padding, padding);

            panel.addView(button);
        }

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        panel.setLayoutParams(params);

        View view;
        // More than five options are wrapped in a ScrollView that carries the background; five or
        // fewer use the panel directly. updateSelection depends on exactly these two shapes.
        if (CollectionUtils.size(options) > 5) {
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(panel);
            scrollView.setBackgroundResource(R.drawable.bg_pop_window_center);
            view = scrollView;
        } else {
            panel.setBackgroundResource(R.drawable.bg_pop_window_center);
            view = panel;
        }

        return view;
    }

    /**
     * 更新弹窗上的当前选择项
     *
     * @param contentView 弹窗
     */
    private void updateSelection(View contentView) {
        LinearLayout panel = null;
        if (contentView instanceof LinearLayout) {
            panel = (LinearLayout) contentView;
        } else if (contentView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) contentView;
            // The ScrollView's only child is the panel added in buildPopupView.
            panel = (LinearLayout) scrollView.getChildAt(0);
        }
        if (panel == null || selected == null) {
            return;
        }

        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            // Every row built in buildPopupView carries an OptionItem tag.
            OptionItem item = (OptionItem) child.getTag();

            if (item != null) {
                // Rows are matched by key, not by object identity.
                child.setSelected(StringUtils.isEqual(selected.getKey(), item.getKey()));
            }
        }
    }

    /**
     * 设置项选择监听回调接口类。
     */
    public interface ItemSelectListener {

        /**
         * 选择条目后回调方法。
         *
         * @param item 选择的条目
         */
        void onItemSelected(OptionItem item);
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Setting a title switches the selector to dialog mode for good.
     */
    public void setDialogTitle(String title) {
        this.mode = MODE_DIALOG;
        this.title = title;
    }

    private void showDialog() {
        // Built once; its listener routes dialog choices into select.
        if (dialog == null) {
            Context context = anchor.getContext();
            dialog = new SelectDialog<OptionItem>(context, options);
            dialog.setOnSelectListener(new SelectDialog.OnSelectListener<OptionItem>() {

                @Override
                public void onSelect(OptionItem option) {
                    select(option);
                }
            });
        }

        // Selection and title are applied again on every show, so they reflect the latest state.
        dialog.setSelected(selected);
        dialog.setTitle(title);
        dialog.show();
    }
}
