/*
 * Shows one theme as an expandable block. bind adds only a title row, and tapping it toggles
 * between the title alone and the title followed by a divider, one row plus divider per activity,
 * and an add button. Because the title always sits at index 0, collapse removes everything after
 * it and a new activity goes in at index 2. Tapping an activity row marks it selected, clears
 * other selections in this view and reports a copy of the item, tied to the theme, to the
 * listener.
 */
package com.belvilor.ryb.kindergarten.ability.theme.scene;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.common.player.PlayerConfig;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.dialog.InputDialog;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.theme.activity.ActivityItem;
import com.belvilor.ryb.kindergarten.ability.theme.activity.ActivitySetRequest;
import com.belvilor.ryb.kindergarten.theme.ThemeInfo;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.List;

/**
 * 主题-活动视图
 */
public class ThemeItemView extends LinearLayout implements View.OnClickListener {

    private TextView titleView;

    /**
     * One LayoutParams object shared by every activity row and divider, indenting them 40 dp.
     */
    private LinearLayout.LayoutParams itemParams;

    private int smallSpacing;
    private int largeSpacing;

    /**
     * True while the rows after the title exist; the title click reads it to pick expand or
     * collapse.
     */
    private boolean expanded = false;
    /**
     * Model item of the last tapped row, kept so a row rebuilt by expand comes back selected; bind
     * clears it.
     */
    private ActivityItem selectedActivity;

    private ThemeSelectListener listener;
    private ThemeInfo theme;

    /**
     * Created on the first add and reused after that; release stops it.
     */
    private ActivitySetRequest addRequest;

    public ThemeItemView(Context context) {
        this(context, null);
    }

    public ThemeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(0xFFFFFFFF);

        smallSpacing = UiUtils.dpToPx(7F);
        largeSpacing = UiUtils.dpToPx(10F);
        itemParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.leftMargin = UiUtils.dpToPx(40F);
    }

    /**
     * Resets this view for a theme: selection and expanded state are cleared, old children are
     * removed, and a fresh collapsed title with a right arrow is added as the only child.
     */
    public void bind(ThemeInfo theme, ThemeSelectListener listener) {
        this.theme = theme;
        this.listener = listener;
        selectedActivity = null;
        if (getChildCount() > 0) {
            super.removeAllViews();
        }
        expanded = false;

        titleView = new TextView(getContext());
        titleView.setId(R.id.tv_theme);
        titleView.setSingleLine();
        titleView.setPadding(smallSpacing, largeSpacing, largeSpacing, smallSpacing);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_small, 0);
        titleView.setTextAppearance(getContext(), R.style.TextPrimary);
        titleView.setText(R.string.module_theme_label);
        titleView.append(" " + theme.getName());
        titleView.setOnClickListener(this);

        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Clears the selected flag on every child, title included, by passing no view to exempt.
     */
    public void deselectAll() {
        deselectOthers(null);
    }

    /**
     * Drops the theme and listener so later expand, select and add calls return early, and stops
     * any pending add request.
     */
    public void release() {
        theme = null;
        titleView = null;
        listener = null;
        selectedActivity = null;

        if (addRequest != null) {
            addRequest.stop();
            addRequest = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Title and add-button ids are checked first; any other view using this listener is an
        // activity row carrying its item as tag.
        if (view.getId() == R.id.tv_theme) {
            if (expanded) {
                collapse();
            } else {
                expand();
            }
        } else if (view.getId() == R.id.tv_add) {
            showAddDialog();
        } else {
            selectActivity(view);
        }
    }

    private void expand() {
        if (theme == null) {
            return;
        }

        // The arrow turns down; the children added next are, in order, a divider, each activity
        // row with its own divider, and the add button.
        expanded = true;
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_small, 0);
        {
            View line = new View(getContext());
            line.setBackgroundResource(R.color.app_bg);
            line.setMinimumHeight(2);
            addView(line, itemParams);
        }

        List<ActivityItem> activities = theme.getActivities();
        // With no activities the block holds just the title, one divider and the add button.
        if (CollectionUtils.size(activities) > 0) {
            for (ActivityItem item : activities) {
                addActivityView(item, -1);
            }
        }

        // The FrameLayout carries the id and click listener, so a tap anywhere on the button
        // reaches onClick as tv_add; the inner label is centred in it.
        FrameLayout addLayout = new FrameLayout(getContext());
        addLayout.setId(R.id.tv_add);
        addLayout.setBackgroundResource(R.drawable.sel_bg_common_btn);
        addLayout.setOnClickListener(this);

        TextView addView = new TextView(getContext());
        addView.setSingleLine();
        addView.setPadding(smallSpacing, smallSpacing, smallSpacing, smallSpacing);
        addView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_note_add_nor, 0, 0, 0);
        addView.setTextAppearance(getContext(), R.style.TextSecondary);
        addView.setText(R.string.module_theme_activity_add);
        addView.setCompoundDrawablePadding(smallSpacing);
        addView.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        addLayout.addView(addView, layoutParams);

        addView(addLayout, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    private void collapse() {
        expanded = false;
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_small, 0);
        // Keeps only the title. Example: with two activities there are 7 children (title, divider,
        // row, divider, row, divider, add button), and 6 are removed starting at index 1.
        removeViews(1, getChildCount() - 1);
    }

    /**
     * Adds one activity row and its divider. A negative index appends both; otherwise they go in
     * at index and index + 1, so index 2 puts the row right after the first divider and shifts the
     * older rows down by two.
     */
    private void addActivityView(ActivityItem item, int index) {
        TextView itemView = new TextView(getContext());
        itemView.setSingleLine();
        itemView.setPadding(smallSpacing, smallSpacing, smallSpacing, smallSpacing);
        itemView.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.checkbox_item_end, 0);
        itemView.setTextAppearance(getContext(), R.style.TextSecondary);
        itemView.setText(R.string.module_activity_label);
        itemView.append(" " + item.getName());
        itemView.setOnClickListener(ThemeItemView.this);
        itemView.setTag(item);
        // when inserting at a position, the divider goes right after the item
        if (index >= 0) {
            addView(itemView, index, itemParams);
            index++;
        } else {
            addView(itemView, itemParams);
        }
        // Re-marks the row when expand rebuilds the one chosen before.
        if (item == selectedActivity) {
            itemView.setSelected(true);
        }

        View line = new View(getContext());
        line.setBackgroundResource(R.color.app_bg);
        line.setMinimumHeight(2);
        if (index >= 0) {
            addView(line, index, itemParams);
        } else {
            addView(line, itemParams);
        }
    }

    /**
     * Clears the selected flag on every child except activeView; null clears all of them.
     */
    private void deselectOthers(View activeView) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view != activeView && view.isSelected()) {
                view.setSelected(false);
            }
        }
    }

    private void selectActivity(View view) {
        if (theme == null) {
            return;
        }

        // The tapped row is marked before the sweep, which skips it, so this row stays selected
        // while any other is cleared.
        view.setSelected(true);
        deselectOthers(view);

        selectedActivity = (ActivityItem) view.getTag();
        if (listener != null) {
            // The listener gets a new ActivityItem filled by copyFrom and set to this theme, not
            // the item held in the theme's list.
            ActivityItem temp = new ActivityItem();
            temp.copyFrom(selectedActivity);
            temp.setTheme(theme);
            listener.onActivitySelected(this, temp);
        }
    }

    private void showAddDialog() {
        InputDialog dialog = new InputDialog(getContext(), new ConfirmListener() {
            @Override
            public void onCancel(Dialog dialog) {
                // do nothing
            }

            @Override
            public void onConfirm(Dialog dialog) {
                // The trimmed text is passed on; addActivity drops it when empty.
                String name = ((InputDialog) dialog).getInputText().toString().trim();
                addActivity(name);
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setTitle(getContext().getString(R.string.module_activity_add_hint));
    }

    private void addActivity(String name) {
        // Nothing is sent after release or for an empty name.
        if (theme == null || StringUtils.isEmpty(name)) {
            return;
        }

        if (addRequest == null) {
            addRequest = new ActivitySetRequest();
            addRequest.setCallback(new CancelableTask.ResponseCallback<ActivityItem>() {
                @Override
                public void onResponse(int rspCd, ActivityItem item) {
                    if (rspCd != 0) {
                        // A nonzero code is shown as an error, and the model and rows stay as they
                        // were.
                        PlayerConfig.getInstance().showError(rspCd);
                    } else {
                        if (item != null) {
                            // The new activity goes first in the model and at index 2 in the view,
                            // just after the title and first divider, so both stay in the same
                            // order. The row is added only when expanded; otherwise the next
                            // expand shows it from the model.
                            theme.getActivities().add(0, item);
                            if (expanded) {
                                addActivityView(item, 2);
                            }
                        }
                    }
                }
            });
        }
        // The request carries the theme id and the trimmed name.
        addRequest.addActivity(theme.getId(), name);
    }

    /**
     * 活动选择监听
     */
    public interface ThemeSelectListener {

        /**
         * The sending view is passed so a holder of several views can clear the selections in the
         * others.
         */
        void onActivitySelected(ThemeItemView view, ActivityItem activity);
    }
}
