/*
 * Lists themes grouped by grade. A ThemeListRequest loads them, and its onDataLoaded sorts them by
 * stage; the adapter then shows a grade heading only on the first row of each run of equal stages.
 * Tapping a row opens ThemeDetailFragment with the theme id. The title bar's manage button opens
 * ThemeManagerFragment.
 */
package com.belvilor.ryb.kindergarten.theme;

import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.fragment.ListBaseFragment;
import com.belvilor.app.fragment.PullListFragment;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.ryb.kindergarten.R;

/**
 * 功能：主题活动
 */
public class ThemeListFragment extends ListBaseFragment<ThemeInfo> {

    @Override
    protected AbilityListHandler<ThemeInfo> createPresenter() {
        // A fresh request whose class id stays null and type 0 unless loadList is called on it.
        return new ThemeListRequest();
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected void setupListView(ListView listView) {
        super.setupListView(listView);
        setAdapter(new ThemeListAdapter());
    }

    /**
     * Maps a stage to a grade label. Stages 1, 2 and 3 get their own labels; any other value,
     * including 4 and an unset 0, falls back to the large-class label.
     */
    static int getGradeNameRes(int type) {
        switch (type) {
            case 1:
                return R.string.kg_grade_tuo;
            case 2:
                return R.string.kg_grade_little;
            case 3:
                return R.string.kg_grade_middle;
        }
        return R.string.kg_grade_big;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_theme_activity;
    }

    @Override
    protected void onItemClicked(ThemeInfo item, PullListFragment<ThemeInfo, ListView>.ItemClickInfo holder) {
        if (item != null) {
            Intent intent = new Intent();
            intent.putExtra(ThemeDetailFragment.THEME_ID_EXTRA, item.getId());
            PlaceHolderActivity.startWithIntent(ThemeDetailFragment.class, intent);
        }
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        SparseArray<View.OnClickListener> array = super.getActionListeners();
        array.put(R.string.module_theme_manage_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceHolderActivity.start(ThemeManagerFragment.class);
            }
        });

        return array;
    }

    private class ThemeListAdapter extends PullListFragment<ThemeInfo, ListView>.DataAdapter {

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is passed in; every view below is
                // rebound in either case.
                convertView = inflater.inflate(R.layout.item_theme_info, parent, false);
            }

            TextView stageText = convertView.findViewById(R.id.tv_title);
            TextView nameText = convertView.findViewById(R.id.tv_name);
            ImageView coverImg = convertView.findViewById(R.id.iv_cover);

            ThemeInfo info = (ThemeInfo) getItem(position);
            // A heading shows only where the stage differs from the previous row. For example,
            // stages 1, 1, 2 get headings on rows 0 and 2. This relies on the list arriving sorted
            // by stage.
            if (position > 0) {
                ThemeInfo prevItem = (ThemeInfo) getItem(position - 1);
                if (info.getStage() == prevItem.getStage()) {
                    // GONE must be set explicitly because a recycled row may still be showing its
                    // heading.
                    stageText.setVisibility(View.GONE);
                } else {
                    stageText.setVisibility(View.VISIBLE);
                    stageText.setText(getGradeNameRes(info.getStage()));
                }
            } else {
                stageText.setVisibility(View.VISIBLE);
                stageText.setText(getGradeNameRes(info.getStage()));
            }
            nameText.setText(info.getName());

            ImageLoaderUtil.displayImage(coverImg, info.getCoverUrl());

            return convertView;
        }
    }
}
