/*
 * Builds a list of text actions kept sorted by order and shows them in a focusable PopupWindow
 * dropped below an anchor view. Tapping an item dismisses the window and then calls that action's
 * listener with the anchor view. The window field is replaced on every show call.
 */
package com.belvilor.app.ui.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvilor.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 锚点下方弹出的操作列表，点击一项后关闭并执行该项
 */
public class ActionPopup {

    private static class Action {
        final int order;
        final int titleRes;
        final View.OnClickListener listener;

        Action(int order, int titleRes, View.OnClickListener listener) {
            this.order = order;
            this.titleRes = titleRes;
            this.listener = listener;
        }
    }

    private final Activity activity;

    private final List<Action> actions = new ArrayList<Action>();

    private PopupWindow window;

    public ActionPopup(Activity activity) {
        this.activity = activity;
    }

    /**
     * 按order从小到大排列，order相同的按加入顺序
     */
    public void addAction(int order, int titleRes, View.OnClickListener listener) {
        int index = actions.size();
        // Walks back from the end past the actions with a greater order, so the new one goes after
        // all equal orders. For example, orders [1,3,3,5] plus 3 stop at index 3, giving
        // [1,3,3,3,5].
        while (index > 0 && actions.get(index - 1).order > order) {
            index--;
        }
        actions.add(index, new Action(order, titleRes, listener));
    }

    public void show(final View anchor) {
        // Does nothing for a finishing activity or an empty list, so no window is created in those
        // cases.
        if (activity == null || activity.isFinishing() || actions.isEmpty()) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // The list is at least 120dp wide, scaled by the display density.
        list.setMinimumWidth((int) (120 * density));

        for (final Action action : actions) {
            TextView item = new TextView(activity);
            item.setText(action.titleRes);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setTextColor(activity.getResources().getColor(R.color.text_primary));
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
            item.setBackgroundResource(R.drawable.sel_bg_common_btn);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field when clicked; the field holds the window created by the
                    // latest show call.
                    window.dismiss();
                    if (action.listener != null) {
                        // The listener gets the anchor, not the tapped item.
                        action.listener.onClick(anchor);
                    }
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // focusable is true, so the window takes touch and key events, and Back closes it.
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 有背景时点击外部才能关闭
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setElevation(4 * density);
        // Gravity.END aligns the popup with the anchor's end edge.
        window.showAsDropDown(anchor, 0, 0, Gravity.END);
    }
}
