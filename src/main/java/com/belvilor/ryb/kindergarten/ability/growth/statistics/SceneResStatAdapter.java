/*
 * Lists one block per scene group. Each block has a title, a single GrowthStatRowLayout holding
 * all of that group's students, and a view-all button that opens StatDetailFragment for the
 * current class and that scene.
 */
package com.belvilor.ryb.kindergarten.ability.growth.statistics;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.ryb.kindergarten.R;

/**
 * 成长标签统计列表适配器
 *
 */
public class SceneResStatAdapter extends StatListAdapter<SceneResStat> {

    SceneResStatAdapter() {
        super(new SceneResStatRequest());
    }

    @Override
    public int getCount() {
        // One list row per scene, unlike the grid adapter, which packs several items into each
        // row.
        return items.size();
    }

    @Override
    public SceneResStat getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView;
        if (convertView == null) {
            contentView = View.inflate(getContext(), R.layout.item_stud_stat_group, null);
        } else {
            contentView = convertView;
        }

        final SceneResStat scene = getItem(position);

        TextView titleView = (TextView) contentView.findViewById(R.id.tv_title);
        GrowthStatRowLayout rowLayout = (GrowthStatRowLayout) contentView.findViewById(R.id.layout_stat_row);

        titleView.setText(scene.getName());
        // Called on every bind, but it returns early when the column count is unchanged, so widths
        // are computed once per row view.
        rowLayout.setColumnNum(COLUMN_COUNT);
        // Binds the group's whole stats list into one row, without splitting it into chunks of
        // COLUMN_COUNT.
        rowLayout.bindStats(scene.getStats());

        // The listener is replaced on each bind, so a recycled view opens the scene it now shows.
        contentView.findViewById(R.id.btn_view_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // keyword is the class key last accepted by updateKeyword. The scene id is the
                // scene type as text, which the detail screen sends back as the "sceneType" query
                // field.
                intent.putExtra(StatDetailFragment.X_CLASS, keyword);
                intent.putExtra(StatDetailFragment.X_SCENE, scene.getId());
                intent.putExtra(StatDetailFragment.X_TITLE, scene.getName());
                PlaceHolderActivity.startWithIntent(StatDetailFragment.class, intent);
            }
        });
        return contentView;
    }
}
