/*
 * Lists growth themes, one row per theme, each showing its title and a four-column row of its
 * statistics. Tapping a row's "view all" button opens the detail screen for that theme. The items
 * list and keyword are inherited from StatListAdapter, which receives a ThemeResStatRequest at
 * construction.
 */
package com.belvilor.ryb.kindergarten.ability.growth.statistics;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.ryb.kindergarten.R;

/**
 * 成长统计列表adapter
 *
 */
public class GrowthThemeAdapter extends StatListAdapter<GrowthTheme> {

    GrowthThemeAdapter() {
        super(new ThemeResStatRequest());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused when possible. Each bind below resets the title, the stats and the click
        // listener, so a recycled row keeps nothing from its previous theme.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_stud_stat_group, null);
        }

        final GrowthTheme theme = getItem(position);
        TextView titleView = (TextView) convertView.findViewById(R.id.tv_title);
        GrowthStatRowLayout statRowLayout = (GrowthStatRowLayout) convertView.findViewById(R.id.layout_stat_row);

        titleView.setText(theme.getThemeName());
        statRowLayout.setColumnNum(4);
        statRowLayout.bindStats(theme.getStats());

        // The listener is replaced on every bind and captures this position's theme, so the detail
        // screen gets the tapped row's theme id (getId returns themeId) and name, plus the
        // adapter's keyword as the class extra.
        convertView.findViewById(R.id.btn_view_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("x_class", keyword);
                intent.putExtra("x_theme", theme.getId());
                intent.putExtra("x_title", theme.getThemeName());

                PlaceHolderActivity.startWithIntent(StatDetailFragment.class, intent);
            }
        });
        return convertView;
    }

    @Override
    public GrowthTheme getItem(int position) {
        return items.get(position);
    }

}
