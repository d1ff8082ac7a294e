/*
 * Shows classify tabs in a four-column grid of square cells. The constructor sets the columns and
 * side padding, works out one cell size from the screen width, and hands a ClassifyTabController
 * this grid plus a provider that gives row-major grid params for each index. The chosen classify
 * is read back through that same controller.
 */
package com.belvilor.ryb.kindergarten.ability.theme.scene;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.support.nursery.ClassifyTabController;
import com.belvilor.ryb.support.nursery.MomentClassify;

/**
 * 分类选择视图
 */
public class ClassifySelectView extends GridLayout {

    private static final int COLUMN_COUNT = 4;

    private ClassifyTabController gridHelper;

    public ClassifySelectView(Context context) {
        this(context, null);
    }

    /**
     * Returns the controller's selection; ThemeSelectFragment treats null as no classify chosen.
     */
    public MomentClassify getSelectClassify() {
        return gridHelper.getSelectedClassify();
    }

    public ClassifySelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassifySelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColumnCount(COLUMN_COUNT);

        gridHelper = new ClassifyTabController();

        final int padding = UiUtils.dpToPx(10F);
        setPadding(padding, 0, padding, 0);

        // square cell: screen width without side padding, split into columns, minus the cell margins
        final int cellSize = (UiUtils.getScreenWidth() - 2 * padding) / COLUMN_COUNT - 2 * padding;
        // Example: a 1080 px screen with 30 px padding gives (1080 - 60) / 4 - 60 = 195 px per
        // cell, and the 30 px margins on both sides then fill each 255 px column.
        gridHelper.populate(this, new ClassifyTabController.LayoutParamsProvider() {
            @Override
            public ViewGroup.LayoutParams provide(int index) {
                // Row-major placement: index 5 gives row 1, column 1.
                Spec rowSpec = spec(index / COLUMN_COUNT);
                Spec columnSpec = spec(index % COLUMN_COUNT);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);

                params.width = params.height = cellSize;
                params.setMargins(padding, padding, padding, padding);
                return params;
            }
        });
    }

}
