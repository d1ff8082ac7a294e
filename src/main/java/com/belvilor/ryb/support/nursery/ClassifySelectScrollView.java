/*
 * Horizontally scrolling strip of category tabs. The three-argument constructor builds one
 * horizontal LinearLayout and has a ClassifyTabController fill it with one tab per MomentClassify,
 * using white text and 10 dp side margins, then adds it as the scroll view's single child. Reading
 * and clearing the selection are passed to that controller, which owns the selected-tab state.
 */
package com.belvilor.ryb.support.nursery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.belvilor.app.utils.ui.UiUtils;

public class ClassifySelectScrollView extends HorizontalScrollView {

    /**
     * Each view has its own controller. Once populate runs in the constructor, the controller
     * remembers the container and the selected tab.
     */
    private ClassifyTabController tabController = new ClassifyTabController();

    public ClassifySelectScrollView(Context context) {
        this(context, null);
    }

    public void clearSelection() {
        tabController.clearSelection();
    }

    public MomentClassify getSelectClassify() {
        return tabController.getSelectedClassify();
    }

    public ClassifySelectScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassifySelectScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Must come before populate, because each tab's text color is read from this flag when the
        // tab is created.
        tabController.enableWhiteText();

        // The same value pads the strip's ends and sets each tab's left and right margin, so
        // adjacent tabs sit two paddings (20 dp) apart.
        final int padding = UiUtils.dpToPx(10);
        setPadding(padding, 0, padding, 0);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);

        tabController.populate(container, new ClassifyTabController.LayoutParamsProvider() {
            @Override
            public ViewGroup.LayoutParams provide(int index) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = params.rightMargin = padding;
                return params;
            }
        });

        // A HorizontalScrollView accepts only one direct child, so every tab lives inside this
        // single container.
        addView(container);
    }
}
