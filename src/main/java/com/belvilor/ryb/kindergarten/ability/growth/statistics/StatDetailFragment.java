/*
 * Detail screen listing every student of one theme or one scene in a grid of four per row.
 * handleIntent reads the class, title and theme or scene from the intent and creates the matching
 * request with a callback. initViews sets up the list and schedules a refresh, whose handler sends
 * that request. Whichever callback answers hands its groups to onLoaded, which keeps the students
 * of the first group and redraws the list.
 */
package com.belvilor.ryb.kindergarten.ability.growth.statistics;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.kindergarten.R;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 班级学生成长数据
 *
 */
public class StatDetailFragment extends BaseFragment {

    /**
     * Intent extra keys, written by screens such as SceneResStatAdapter's view-all button and read
     * in handleIntent.
     */
    public static final String X_TITLE = "x_title";

    public static final String X_CLASS = "x_class";

    public static final String X_THEME = "x_theme";

    public static final String X_SCENE = "x_scene";

    /**
     * Cards per row in this screen's grid.
     */
    private static final int COLUMN_COUNT = 4;

    private PtrFrameLayout ptrFrame;

    private String title;

    private String classId;

    private String theme;

    private String scene;

    private ListView listView;

    /**
     * Either a ThemeResStatRequest or a SceneResStatRequest, chosen in handleIntent. It stays null
     * when the intent names neither, and then a refresh sends nothing.
     */
    private AbilityListHandler request;

    private BaseAdapter adapter;

    /**
     * Students of the first returned group; null before loading or when the result is empty.
     */
    private List<StudentResStat> stats;

    private PtrHandler ptrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            if (request != null) {
                // Dispatches on the request's concrete type, since each one loads through its own
                // method with the theme or scene id.
                if (request instanceof ThemeResStatRequest) {
                    ((ThemeResStatRequest) request).loadThemeStats(classId, theme);
                } else if (request instanceof SceneResStatRequest) {
                    ((SceneResStatRequest) request).loadSceneStats(classId, scene);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.request != null) {
            // Stops the request and drops it, so any later refresh sends nothing.
            this.request.stop();
            this.request = null;
        }
    }

    /**
     * 调度刷新
     */
    public void scheduleRefresh() {
        this.ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh(false);
            }
        }, 100);
    }

    private void onLoaded(int statusCode, List<? extends FamilyStatGroup> result) {

        // Ends the refresh animation whether or not the load succeeded.
        this.ptrFrame.refreshComplete();

        if (statusCode == 0) {
            this.stats = null;
            // Only the first group's students are shown and later groups are ignored; an empty
            // result leaves stats null and the list empty.
            if (CollectionUtils.size(result) > 0) {
                this.stats = result.get(0).getStats();
            }
            this.adapter.notifyDataSetChanged();
        } else {
            // On failure the stats already on screen stay as they are.
            showError(statusCode);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_ptr_list_view;
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);

        listView = (ListView) contentView.findViewById(R.id.list_view);
        // The adapter is kept in a field so that onLoaded can redraw it.
        listView.setAdapter(adapter = new StatRowAdapter());

        this.ptrFrame = (PtrFrameLayout) contentView.findViewById(R.id.layout_ptr_frame);
        UiUtils.initPtrFrame(getActivity(), ptrFrame);
        this.ptrFrame.setPtrHandler(this.ptrHandler);
        // Starts the first load through the pull-to-refresh path once the view exists.
        scheduleRefresh();
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        title = intent.getStringExtra(X_TITLE);
        classId = intent.getStringExtra(X_CLASS);
        theme = intent.getStringExtra(X_THEME);
        scene = intent.getStringExtra(X_SCENE);

        // A theme takes precedence: when both a theme and a scene are given, only the theme
        // request is built. Both branches set the same title resource.
        if (!StringUtils.isEmpty(theme)) {
            this.getTitleBar().setTitle(R.string.module_stat_theme_title);
            request = new ThemeResStatRequest();
            ((ThemeResStatRequest) request).setCallback(new ThemeResultCallback());
        } else if (!StringUtils.isEmpty(scene)) {
            this.getTitleBar().setTitle(R.string.module_stat_theme_title);
            request = new SceneResStatRequest();
            ((SceneResStatRequest) request).setCallback(new SceneResultCallback());
        }

        // Adds the title from the intent to the title bar text.
        UiUtils.setExtraText(this.getTitleBar().getTitleText(), title, 0);
    }

    /**
     * Forwards theme results to onLoaded; that call requires GrowthTheme to be a FamilyStatGroup
     * subtype.
     */
    private class ThemeResultCallback implements AbilityListHandler.MessageCallback<GrowthTheme> {

        @Override
        public void onResult(int statusCode, List<GrowthTheme> result) {
            onLoaded(statusCode, result);
        }
    }

    private class SceneResultCallback implements AbilityListHandler.MessageCallback<SceneResStat> {

        @Override
        public void onResult(int statusCode, List<SceneResStat> result) {
            onLoaded(statusCode, result);
        }
    }

    private class StatRowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // stats may be null, so its size is read through CollectionUtils rather than
            // stats.size(). Rows are the count divided by COLUMN_COUNT, rounded up: 9 students
            // give 3 rows.
            int size = CollectionUtils.size(stats);
            return size % COLUMN_COUNT == 0 ? size / COLUMN_COUNT : size / COLUMN_COUNT + 1;
        }

        @Override
        public List<StudentResStat> getItem(int position) {
            int start = position * COLUMN_COUNT;
            int end = start + COLUMN_COUNT;
            // The last row is clipped to the list end: row 2 of 9 students covers only index 8.
            end = end > stats.size() ? stats.size() : end;
            return stats.subList(start, end);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentView;
            GrowthStatRowLayout rowLayout;
            if (convertView == null) {
                rowLayout = new GrowthStatRowLayout(getActivity());
                // setColumnNum runs before bindStats so that new cards get the computed width.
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
}
