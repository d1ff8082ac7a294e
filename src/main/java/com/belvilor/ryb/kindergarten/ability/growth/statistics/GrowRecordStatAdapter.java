/*
 * Shows the loaded growth summaries as a grid by packing them into list rows of COLUMN_COUNT cells
 * each, with every row drawn by a reused GrowthStatRowLayout.
 */
package com.belvilor.ryb.kindergarten.ability.growth.statistics;

import android.view.View;
import android.view.ViewGroup;

import com.belvilor.ryb.kindergarten.growth.GrowthSummary;

import java.util.List;

/**
 * 班级学生成长数据
 *
 */
public class GrowRecordStatAdapter extends StatListAdapter<GrowthSummary> {

    GrowRecordStatAdapter() {
        super(new GrowRecordStatRequest());
    }

    @Override
    public int getCount() {
        int size = this.items.size();
        // Row count is the item count divided by COLUMN_COUNT, rounded up: 10 items with 4 columns
        // give 2 full rows plus 1 partial row, so 3.
        return size % COLUMN_COUNT == 0 ? size / COLUMN_COUNT : size / COLUMN_COUNT + 1;
    }

    @Override
    public List<GrowthSummary> getItem(int position) {
        int start = position * COLUMN_COUNT;
        int end = start + COLUMN_COUNT;
        // The last row is clipped to the list end: position 2 of 10 items gives start 8 and end
        // 12, clipped to 10, so 2 cells. The sublist is a view backed by items.
        end = end > items.size() ? items.size() : end;
        return items.subList(start, end);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView;
        GrowthStatRowLayout rowLayout;
        if (convertView == null) {
            rowLayout = new GrowthStatRowLayout(getContext());
            // setColumnNum computes the card width, so it must run before the first bindStats adds
            // cards.
            rowLayout.setColumnNum(COLUMN_COUNT);
            contentView = rowLayout;
        } else {
            contentView = convertView;
            rowLayout = (GrowthStatRowLayout) contentView;
        }

        rowLayout.bindStats(getItem(position));
        return contentView;
    }
}
