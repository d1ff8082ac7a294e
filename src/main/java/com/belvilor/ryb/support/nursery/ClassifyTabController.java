/*
 * Creates one clickable TextView tab per MomentClassify inside a ViewGroup the caller supplies,
 * and keeps at most one tab selected. populate records the container, so getSelectedClassify
 * returns null until it has run. The selected category is found by matching the selected view's
 * child index to the enum's declaration order. enableWhiteText affects only tabs created after it
 * is called.
 */
package com.belvilor.ryb.support.nursery;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.ryb.R;

public class ClassifyTabController {

    /**
     * Lets callers set layout params per tab. The index is the tab's position, which equals the
     * MomentClassify ordinal.
     */
    public interface LayoutParamsProvider {

        ViewGroup.LayoutParams provide(int index);
    }

    private View selectedView;
    private ViewGroup container;
    private boolean whiteText = false;
    /**
     * Every tab shares this listener. Tapping the already selected tab does nothing, so a tap
     * never deselects it; tapping another tab moves the selected state to that tab.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedView == v) {
                return;
            }

            if (selectedView != null) {
                selectedView.setSelected(false);
            }

            selectedView = v;
            selectedView.setSelected(true);
        }
    };

    /**
     * Relies on the container holding only the tabs added by populate, in order. For example,
     * selecting the third child returns values()[2], ROLE_PLAY.
     */
    public MomentClassify getSelectedClassify() {
        if (selectedView == null || container == null) {
            return null;
        }

        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) == selectedView) {
                return MomentClassify.values()[i];
            }
        }

        return null;
    }

    public void enableWhiteText() {
        this.whiteText = true;
    }

    public void populate(ViewGroup container) {
        populate(container, null);
    }

    public void populate(ViewGroup container, LayoutParamsProvider provider) {
        this.container = container;

        MomentClassify[] classifies = MomentClassify.values();
        for (int i =0; i < classifies.length; ++i) {
            MomentClassify classify = classifies[i];
            View tab = createTab(container.getContext(), classify);
            // With no provider, the container's default layout params apply to each tab.
            if (provider == null) {
                container.addView(tab);
            } else {
                container.addView(tab, provider.provide(i));
            }
        }
    }

    private View createTab(Context context, MomentClassify classify) {

        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        tab.setText(classify.getNameRes());
        // The color is fixed at creation, so enabling white text afterwards does not recolor
        // existing tabs.
        tab.setTextColor(context.getResources().getColor(whiteText ? R.color.text_white : R.color.text_primary));
        tab.setTextSize(14);
        // The category icon is drawn above the label at its intrinsic size.
        tab.setCompoundDrawablesWithIntrinsicBounds(0, classify.getIconRes(), 0, 0);
        tab.setOnClickListener(clickListener);

        return tab;
    }

    /**
     * Does nothing when no tab is selected. Otherwise it clears the view's selected state and
     * drops the reference, so getSelectedClassify then returns null.
     */
    public void clearSelection() {
        if (selectedView == null) {
            return;
        }

        selectedView.setSelected(false);
        selectedView = null;
    }
}
