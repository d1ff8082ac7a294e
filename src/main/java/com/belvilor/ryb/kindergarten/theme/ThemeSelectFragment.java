/*
 * Shows the term activities under grade headers and lets the user mark at most one of them before
 * returning it to the caller. The preselected ID arrives through the intent into selectedId.
 * Tapping a row toggles selectedId and redraws the list. The adapter ticks the row whose ID
 * matches selectedId. The finish action builds the result from the current selectedId and closes
 * the screen.
 */
package com.belvilor.ryb.kindergarten.theme;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.fragment.ListBaseFragment;
import com.belvilor.app.fragment.PullListFragment;
import com.belvilor.ryb.kindergarten.R;

import lib.common.base.util.StringUtils;

/**
 * 学期活动选择界面
 *
 */
public class ThemeSelectFragment extends ListBaseFragment<ThemeInfo> {

    /** 已选择的学期活动ID */
    public static final String EXTRA_SELECTED = "x_selected";

    /** 已选中的学期活动 */
    private String selectedId;

    /**
     * 点击了完成按钮，返回选中项
     */
    private void finishWithSelection() {

        // An empty ThemeInfo is the fallback, so the caller still gets a "data" extra with
        // RESULT_OK when nothing is selected or the selected ID is not found among the loaded
        // items.
        ThemeInfo theme = new ThemeInfo();

        ThemeInfo info = findById(selectedId);
        if (null != info) {
            theme.setId(info.getId());
            theme.setName(info.getName());
        }

        Intent result = new Intent();
        // Only the id and name are copied, and the theme travels as its string form under the key
        // "data".
        result.putExtra("data", theme.toString());
        setResult(Activity.RESULT_OK, result);

        finish();
    }

    @Override
    protected AbilityListHandler<ThemeInfo> createPresenter() {
        return new ThemeListRequest();
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {

        // The finish action is added to the inherited listeners rather than replacing them, so the
        // base actions keep working.
        SparseArray<View.OnClickListener> listeners = super.getActionListeners();

        listeners.put(R.string.common_btn_finish, new View.OnClickListener() {
            public void onClick(View v) {
                // 点击了完成按钮
                finishWithSelection();
            }
        });

        return listeners;
    }

    @Override
    protected void handleIntent(Intent intent) {

        super.handleIntent(intent);

        if (null != intent) {
            // When the extra is missing, selectedId stays null, which means no row starts ticked.
            selectedId = intent.getStringExtra(EXTRA_SELECTED);
        }
    }

    @Override
    protected void setupListView(ListView listView) {
        super.setupListView(listView);

        // 直接在这里设定适配器
        setAdapter(new ThemeAdapter());
    }

    @Override
    protected void onItemClicked(
        ThemeInfo item, PullListFragment<ThemeInfo, ListView>.ItemClickInfo params) {

        // Tapping the already selected row clears the selection, and tapping any other row moves
        // it there, so only one ID is ever held. refresh() is called so the adapter redraws the
        // ticks from the new selectedId.
        if (null != item) {
            // 设置选中项
            if (StringUtils.isEqual(selectedId, item.getId())) {
                selectedId = null;
            }
            else {
                selectedId = item.getId();
            }

            refresh();
        }
    }

    @Override
    protected String getCacheKey() {
        // 不缓存
        return null;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_theme_activity;
    }

    /**
     * 数据列表的列表适配器实现
     */
    private class ThemeAdapter extends PullListFragment<ThemeInfo, ListView>.DataAdapter {

        /**
         * The inflater is taken once from the fragment's activity when the adapter is created and
         * is reused for every new row.
         */
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_theme_select, parent, false);
            }

            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            View ivSelect = convertView.findViewById(R.id.iv_select);

            ThemeInfo info = (ThemeInfo) getItem(position);

            // 年级显示
            if (position > 0) {
                // A header appears only where the stage differs from the row above, so the items
                // must arrive sorted by stage. For example, stages 1, 1, 2 give headers on rows 0
                // and 2 only.
                ThemeInfo last = (ThemeInfo) getItem(position - 1);
                if (info.getStage() == last.getStage()) {
                    // Rows are recycled, so the header visibility has to be set in every branch,
                    // or a reused row could keep a header it should not show.
                    tvTitle.setVisibility(View.GONE);
                }
                else {
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(ThemeListFragment.getGradeNameRes(info.getStage()));
                }
            }
            else {
                // The first row has no row above to compare with, so it always shows its grade
                // header.
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(ThemeListFragment.getGradeNameRes(info.getStage()));
            }

            tvName.setText(info.getName());
            // The tick's selected state is recomputed on every bind, so a refresh after a tap
            // moves it to the new row.
            ivSelect.setSelected(StringUtils.isEqual(info.getId(), selectedId));

            return convertView;
        }
    }
}
