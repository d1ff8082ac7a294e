/*
 * Shows the user's point total, check-in streak and history, beginner tasks and a list of daily
 * tasks in one refreshable list. A refresh chains two requests. onRefreshBegin sends the sign-in
 * query, onResponse stores its PointSignInData and then refreshes the task list, and onResult
 * splits the tasks and ends the pull-to-refresh. The sign-in data and the two task lists are
 * fields shared with the inner classes. HeaderHolder draws the data and beginner tasks above the
 * list, while TaskAdapter and TaskItemHolder render one row per daily task. Tapping a row opens a
 * detail page with the task passed as text in the intent.
 */
package com.belvilor.ryb.support.point;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.plugin.web.WebContentActivity;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.view.loadmore.LoadMoreContainer;
import com.belvilor.app.view.recycler.RefreshFragment;
import com.belvilor.app.view.widget.HeaderFooterRecyclerView;
import com.belvilor.ryb.R;
import com.belvilor.ryb.platform.info.SsoUrlRequest;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lib.common.base.util.time.DateFormatUtil;

/**
 * 我的积分
 *
 */
public class MyPointFragment extends RefreshFragment
        implements CancelableTask.ResponseCallback<PointSignInData>,
        AbilityListHandler.MessageCallback<PointTask> {

    /**
     * Created on the first refresh and reused afterwards, with this fragment as its callback, so
     * later refreshes resend the same request object.
     */
    private PointSignInRequest signInRequest;
    /**
     * Created lazily in onResponse, so it exists only after the first successful sign-in query;
     * its results arrive in onResult.
     */
    private PointTaskListMessage taskRequest;
    /**
     * Stays null until a successful sign-in response carries data. While null, the header is
     * hidden, header clicks do nothing and onResume does not refetch.
     */
    private PointSignInData signInData;

    /**
     * The activity's inflater, used by both holder classes and for the check-in and beginner items
     * built inside the header.
     */
    private LayoutInflater inflater;
    private SsoUrlRequest storeLauncher;

    private HeaderInflaterHolder adapter;

    /**
     * Filled by splitTasks and read directly by TaskAdapter (daily) and the header's
     * bindBeginnerTasks (beginner); each split clears and refills both lists in place.
     */
    private List<PointTask> dailyTasks = new ArrayList<>();
    private List<PointTask> beginnerTasks = new ArrayList<>();

    /**
     * Shared instance that turns a task's getProgressPoints value into an icon resource and, for
     * beginner cards, a click listener.
     */
    private PointSignInManager resources = PointSignInManager.getInstance();

    @Override
    public int getTitleRes() {
        return R.string.com_point_mine;
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        SparseArray<View.OnClickListener> clickListeners = super.getActionListeners();
        // Adds a title-bar action keyed by the store string resource. The SsoUrlRequest is built
        // once, with that same string as its return URL, and every tap then calls
        // requestSysType(3) on it.
        clickListeners.put(R.string.com_point_store, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storeLauncher == null) {
                    storeLauncher = new SsoUrlRequest();
                    storeLauncher.setReturnUrl(getString(R.string.com_point_store));
                }

                storeLauncher.requestSysType(3);
            }
        });

        return clickListeners;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once data has loaded, each return to the page refetches through the same chain as a
        // pull; onRefreshBegin never reads its frame, so null is passed. Before that it only
        // scrolls to the top.
        if (signInData == null) {
            scrollToTop();
        } else {
            onRefreshBegin(null);
        }
    }

    @Override
    public int getPageType() {
        return 45;
    }

    /**
     * Routes tasks by type: type 2 goes to the daily list, type 1 goes to the beginner list only
     * while its status is not 1, and other types are dropped. For example {type 2}, {type 1,
     * status 0}, {type 1, status 1} give one daily and one beginner task. A null list returns
     * before clearing, so the previous lists stay.
     */
    private void splitTasks(List<PointTask> tasks) {
        if (tasks == null) {
            return;
        }

        dailyTasks.clear();
        beginnerTasks.clear();

        for (PointTask task : tasks) {
            if (2 == task.getType()) {
                dailyTasks.add(task);
            } else if (1 == task.getType() && task.getStatus() != 1) {
                beginnerTasks.add(task);
            }
        }
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);

        // Must be assigned before the header holder is built at the end of this method and before
        // any row holder, because their constructors inflate with it.
        this.inflater = LayoutInflater.from(getActivity());

        adapter = new TaskAdapter();
        adapter.attach(recyclerView);

        recyclerView.setHeaderViewHolder(new HeaderHolder());
    }

    /**
     * Prefixes a plus sign, so 20 becomes "+20"; used for beginner task rewards.
     */
    public String formatPoint(int point) {
        return "+".concat(Integer.toString(point));
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        refreshTitleBar();
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (signInRequest == null) {
            signInRequest = new PointSignInRequest();
            signInRequest.setCallback(this);
        }

        // The reply arrives in onResponse, which continues the chain with the task list.
        signInRequest.send();
    }

    @Override
    public void onResult(int errorCode, List<PointTask> items) {
        // This ends the pull-to-refresh started in onRefreshBegin. It runs on both success and error
        // here, and onResponse ends it only on its own error path.
        ptrFrame.refreshComplete();

        // On error the current task lists and rows are left as they were.
        if (errorCode != 0) {
            showError(errorCode);
            return;
        }

        // The adapter rows come from dailyTasks, while beginnerTasks is read only when the header
        // binds.
        splitTasks(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(int errorCode, PointSignInData data) {
        // The chain stops here and onResult will not run, so the pull-to-refresh has to be ended
        // now.
        if (errorCode != 0) {
            ptrFrame.refreshComplete();
            showError(errorCode);
            return;
        }

        // A successful reply without data keeps the previous sign-in data, and the task refresh
        // still follows.
        if (data != null) {
            signInData = data;
        }

        if (taskRequest == null) {
            taskRequest = new PointTaskListMessage();
            taskRequest.setCallback(this);
        }

        // Sent only after the sign-in query succeeds, so sign-in data always updates before the
        // task list.
        taskRequest.refresh();
    }

    @Override
    public void onLoadMore(LoadMoreContainer container) {
        // empty
    }

    /**
     * 积分任务列表Holder
     */
    private class TaskItemHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView nameView;
        TextView describeView;

        /**
         * The task last bound. The click handler reads it, so a click before any bind does
         * nothing.
         */
        PointTask task;

        TaskItemHolder() {
            super(inflater.inflate(R.layout.item_daily_task, recyclerView, false));

            coverView = (ImageView) itemView.findViewById(R.id.iv_task_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            describeView = (TextView) itemView.findViewById(R.id.tv_describe);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (task != null) {
                        Intent intent = new Intent();
                        // The task travels as its toString text, and PointTaskDetailFragment
                        // rebuilds it by calling parseJson on this same extra, so the two formats
                        // must match.
                        intent.putExtra(PointTaskDetailFragment.TASK_INFO_EXTRA, task.toString());
                        PlaceHolderActivity.startWithIntent(PointTaskDetailFragment.class, intent);
                    }
                }
            });
        }

        void bind(PointTask task) {
            this.task = task;

            // getProgressPoints is used only as the key for the icon lookup, not shown as a
            // number.
            int iconRes = task.getProgressPoints();

            nameView.setText(task.getName());

            // Builds the progress text, so 3 completed out of 5 gives "3/5". It fills the
            // description string together with the points value.
            String taskProgress = String.format(Locale.getDefault(), "%s/%s",
                    task.getCompleteNum(), task.getTotalNum());
            String describer = getString(R.string.com_point_task_describe, taskProgress, task.getPointGet());
            describeView.setText(describer);

            coverView.setImageResource(resources.getIconRes(iconRes));
        }
    }

    /**
     * 顶部列表布局
     */
    private class HeaderHolder extends HeaderFooterRecyclerView.HeaderViewHolder implements View.OnClickListener {

        View topLayout;
        TextView totalPointView;
        TextView checkInDaysView;

        LinearLayout checkInContainer;

        LinearLayout beginnerContainer;
        View beginnerTaskLayout;

        HeaderHolder() {
            super(inflater.inflate(R.layout.layout_my_point_detail, recyclerView, false));

            topLayout = itemView.findViewById(R.id.layout_top);

            totalPointView = (TextView) itemView.findViewById(R.id.tv_total_point);
            checkInDaysView = (TextView) itemView.findViewById(R.id.tv_check_in_days);

            checkInContainer = (LinearLayout) itemView.findViewById(R.id.container_check_in);

            beginnerContainer = (LinearLayout) itemView.findViewById(R.id.container_beginner_task);
            beginnerTaskLayout = itemView.findViewById(R.id.layout_beginner_task);

            itemView.findViewById(R.id.btn_point_rules).setOnClickListener(this);
            itemView.findViewById(R.id.btn_check_in_rules).setOnClickListener(this);
        }

        @Override
        public void bindHeader() {
            // Without sign-in data the whole header is hidden and none of the fields below are
            // read.
            if (signInData == null) {
                itemView.setVisibility(View.GONE);
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            String total = Integer.toString(signInData.getPoints());
            totalPointView.setText(total);

            checkInDaysView.setText(getString(R.string.com_check_in_continue, signInData.getContinueDays()));

            // Both helpers clear and repopulate their containers, so binding the header again does
            // not duplicate items.
            bindCheckInDays();

            bindBeginnerTasks();
        }

        @Override
        protected void onScrolled() {
            // Fades the title bar by how far the top layout has scrolled, measured against the
            // title bar height; skipped when there is no BaseActivity.
            BaseActivity activity = getBaseActivity();
            if (activity != null) {
                activity.setTitleAlpha(getScrollProgress(topLayout, activity.getTitleHeight()), true);
            }
        }

        @Override
        public boolean isStickyHeader() {
            return true;
        }

        /**
         * 新手任务
         */
        void bindBeginnerTasks() {
            // Old cards are removed first because the container is refilled on every header bind.
            if (beginnerContainer.getChildCount() > 0) {
                beginnerContainer.removeAllViews();
            }

            if (beginnerTasks.isEmpty()) {
                beginnerTaskLayout.setVisibility(View.GONE);
                return;
            } else {
                beginnerTaskLayout.setVisibility(View.VISIBLE);
            }

            // Each card gets half the screen width after a 30dp total margin. On a 1080px screen
            // where dpToPx(30) is 90, each card is (1080 - 90) / 2 = 495px wide. Every beginner
            // task gets a card of this width in the same row.
            int maxTaskNum = 2;
            int itemPadding = 30;
            int itemWidth = (UiUtils.getScreenWidth() - UiUtils.dpToPx(itemPadding)) / maxTaskNum;

            int index = 0;
            for (PointTask task : beginnerTasks) {
                int iconRes = task.getProgressPoints();

                View itemView = inflater.inflate(R.layout.item_beginner_task, beginnerContainer, false);

                TextView nameText = (TextView) itemView.findViewById(R.id.tv_name);
                TextView pointText = (TextView) itemView.findViewById(R.id.tv_point);

                nameText.setText(task.getName());
                pointText.setText(formatPoint(task.getMaxPoint()));

                // The task's getProgressPoints value selects both the top icon and the click
                // listener.
                nameText.setCompoundDrawablesWithIntrinsicBounds(0, resources.getIconRes(iconRes), 0, 0);

                itemView.setOnClickListener(resources.getClickListener(iconRes));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only cards after the first get a 10dp left gap.
                if (index > 0) {
                    params.leftMargin = UiUtils.dpToPx(10);
                }
                beginnerContainer.addView(itemView, params);

                index++;
            }
        }

        /**
         * 当前签到情况
         */
        void bindCheckInDays() {
            if (checkInContainer.getChildCount() > 0) {
                checkInContainer.removeAllViews();
            }

            // Records are already in ascending seq order, because PointSignInData sorts them when
            // the list is set.
            List<SignInRecord> list = signInData.getSignInList();
            // With no records the container stays empty and only an error is logged; the rest of
            // the header still shows.
            if (list == null || list.isEmpty()) {
                Logger.error("daily check in list is empty.");
                return;
            }

            // Each record gets an equal share of the width. With a 1080px screen, dpToPx(10) of 30
            // and 7 records, items are (1080 - 60) / 7 = 145px wide and marks are 145 - 30 = 115px
            // square.
            int maxDays = list.size();

            // 签到历史item左右留白
            int contentPadding = 10;

            // 每天的签到占用宽度
            int itemWidth = (UiUtils.getScreenWidth() - UiUtils.dpToPx(contentPadding * 2)) / maxDays;
            int itemMarkWidth = itemWidth - UiUtils.dpToPx(contentPadding);

            for (int i = 0; i < list.size(); i++) {
                SignInRecord record = list.get(i);

                View itemView = inflater.inflate(R.layout.item_check_in_daily, checkInContainer, false);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                checkInContainer.addView(itemView, params);

                TextView dateText = (TextView) itemView.findViewById(R.id.tv_date);
                TextView pointText = (TextView) itemView.findViewById(R.id.tv_point);
                ImageView markView = (ImageView) itemView.findViewById(R.id.iv_mark);

                ViewGroup.LayoutParams markParams = markView.getLayoutParams();
                markParams.width = itemMarkWidth;
                markParams.height = itemMarkWidth;
                markView.setLayoutParams(markParams);

                // Status 1 counts as signed in; it changes the look of the first two records only.
                boolean isSignIn = (1 == record.getStatus());

                // Position, not date, picks the label. The first record shows as yesterday, the
                // second as today, and every later one gets its formatted date with a plain mark
                // and its points text.
                if (0 == i) {
                    if (isSignIn) {
                        markView.setBackgroundResource(R.drawable.bg_circle_white);
                        markView.setImageResource(R.mipmap.ic_point_logo);
                        pointText.setText(record.getPointsText());
                    } else {
                        markView.setBackgroundResource(R.drawable.bg_circle_trans_org);
                        markView.setImageResource(R.mipmap.ic_mark_none);
                        pointText.setText(R.string.com_check_in_none);
                    }

                    dateText.setText(R.string.common_text_yesterday);
                } else if (1 == i) {
                    if (isSignIn) {
                        markView.setBackgroundResource(R.drawable.bg_circle_white);
                        markView.setImageResource(R.mipmap.ic_point_logo);
                        pointText.setText(record.getPointsText());
                    } else {
                        // A missed day in the second slot shows the white logo instead of the
                        // first slot's none mark.
                        markView.setBackgroundResource(R.drawable.bg_circle_trans_org);
                        markView.setImageResource(R.mipmap.ic_point_logo_white);
                        pointText.setText(R.string.com_check_in_none);
                    }

                    dateText.setText(R.string.common_text_today);
                } else {
                    markView.setBackgroundResource(R.drawable.bg_circle_trans_org);
                    markView.setImageResource(R.mipmap.ic_point_logo_white);
                    pointText.setText(record.getPointsText());

                    dateText.setText(DateFormatUtil.formatTime(record.getDate(), 5));
                }
            }
        }

        @Override
        public void onClick(View view) {
            // The rule links come from the sign-in data, so the buttons do nothing before the
            // first successful load.
            if (signInData == null) {
                return;
            }

            if (view instanceof TextView) {
                // The button's own text becomes the web page title.
                String title = ((TextView) view).getText().toString();
                switch (view.getId()) {
                    case R.id.btn_point_rules:
                        WebContentActivity.open(title, signInData.getPointRuleUrl());
                        break;
                    case R.id.btn_check_in_rules:
                        WebContentActivity.open(title, signInData.getSignInRuleUrl());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 积分任务适配器
     */
    private class TaskAdapter extends HeaderInflaterHolder {

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // TaskItemHolder inflates into the recycler view itself, so parent and viewType are
            // not needed.
            return new TaskItemHolder();
        }

        @Override
        public int getDataCount() {
            // Counts daily tasks only; beginner tasks are shown in the header instead.
            return dailyTasks.size();
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TaskItemHolder) holder).bind(dailyTasks.get(position));
        }

        @Override
        public int getItemType(int position) {
            // All rows share one type, so every row uses TaskItemHolder.
            return 0;
        }
    }
}
