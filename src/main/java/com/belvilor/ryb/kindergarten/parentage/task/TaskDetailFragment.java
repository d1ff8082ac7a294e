/*
 * Shows one parenting task with its header and a list of submitted completions, and offers edit,
 * delete and a commit button to parents. The constructor wires the base detail fragment's
 * collaborators: TaskDetailMessage loads the task, TaskDelMessage deletes it, and
 * CompletionListLoader loads completions once createHeaderHolder has given it the task id. The
 * commit button's visibility is recomputed on resume, when the header is built and when a
 * completion is removed, and these paths may change the shared publishedInfo's complete status
 * locally. ModeAdapter switches the completion list between one item per row and three per row,
 * driven by the switches in DetailHolder.
 */
package com.belvilor.ryb.kindergarten.parentage.task;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.ui.menu.MoreClickListener;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.app.view.recycler.RefreshFragment;
import com.belvilor.ryb.controller.main.InfoItemTitleBar;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.theme.activity.ThemeActivityTagView;
import com.belvilor.ryb.kindergarten.parentage.completion.CompletionEditFragment;
import com.belvilor.ryb.kindergarten.parentage.completion.CompletionGridAdapter;
import com.belvilor.ryb.kindergarten.parentage.completion.CompletionItem;
import com.belvilor.ryb.kindergarten.parentage.completion.CompletionItemHolder;
import com.belvilor.ryb.kindergarten.parentage.completion.CompletionListLoader;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.publish.PublishedDetailFragment;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.widget.ListHelper;

import lib.common.base.util.StringUtils;

/**
 * 育儿任务详情页面
 */

public class TaskDetailFragment extends PublishedDetailFragment<ParentageTask, CompletionItem> {

    /**
     * Both detail listeners are handed to the more menu only when the viewer is the task's poster;
     * the flag tells them apart.
     */
    private DetailClickListener editListener = new DetailClickListener(true);

    private DetailClickListener viewListener = new DetailClickListener(false);

    /**
     * Set in initViews; updateCommitButton and onItemRemoved dereference it, so they rely on
     * initViews having run.
     */
    private View commitButton;

    public TaskDetailFragment() {
        adapter = new ModeAdapter();
        itemList = new CompletionListLoader();
        moreAction = new MoreClickListener();
        controller = new TaskDelMessage();
        presenter = new TaskDetailMessage();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_parenting_game_detail;
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);

        commitButton = contentView.findViewById(R.id.btn_work_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing happens before the task has loaded. The new completion carries only the
                // task id and reaches the edit screen as the x_anchor string extra.
                if (publishedInfo != null) {
                    CompletionItem item = new CompletionItem();
                    item.setTaskId(publishedInfo.getId());

                    Intent intent = new Intent();
                    intent.putExtra("x_anchor", item.toString());
                    PlaceHolderActivity.startWithIntent(CompletionEditFragment.class, intent);
                }
            }
        });
    }

    /**
     * Builds a completion, not a task, from the returned JSON.
     */
    @Override
    protected PublishedInfo createPublishedInfo(int appType, String contentId) {
        CompletionItem item = new CompletionItem();
        item.parseJson(contentId);

        return item;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 是否存在发布中的作品
        updateCommitButton();
    }

    /**
     * 数据加载后更新按钮显示
     */
    private void updateCommitButton() {
        // The button is hidden until the detail is loaded. It is shown only to parents while
        // isCompleted() is false.
        if (publishedInfo == null) {
            commitButton.setVisibility(View.GONE);
        }
        else if (InfoManager.getInstance().getAccountInfo().isParentType()
                && !publishedInfo.isCompleted()) {
            // When the completion data source reports pending entries, the task is marked complete
            // on the shared object, so later checks hide the button as well.
            if (getDataSource().hasPending()) {
                publishedInfo.setCompleteStatus(ParentageTask.STATUS_COMPLETE);
                commitButton.setVisibility(View.GONE);
            }
            else {
                commitButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            commitButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.module_prt_game_title_detail;
    }

    @Override
    protected void onItemRemoved(CompletionItem completion) {
        // When the removed completion belongs to the current user, the task is marked incomplete
        // locally and the commit button is shown again.
        super.onItemRemoved(completion);

        // Only a completion posted by the session user reopens the task; removing someone else's
        // leaves the button as it was.
        if (completion != null && StringUtils.isEqual(completion.getUserId(), AppEnv.getSession()
                .getId())) {
            if (publishedInfo != null) {
                ((ParentageTask) publishedInfo).setCompleteStatus(ParentageTask.STATUS_INCOMPLETE);
            }

            commitButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onEditClicked() {
        // Opens the publish screen with the whole task serialized in the x_anchor extra and
        // request code 16.
        if (publishedInfo == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("x_anchor", publishedInfo.toString());
        PlaceHolderActivity.startFragmentForResultWithIntent(this, TaskPublishFragment.class,
                intent, 16);
    }

    @Override
    protected void subscribeAndLoad() {
        // status is the completion count, so any count above 0 stops here with a cancelable dialog
        // and the parent's subscribeAndLoad does not run.
        if (publishedInfo.getStatus() > 0) {
            // 任务已有作品，不允许删除
            createCancelableDialog(R.string.module_prt_game_del_fb, true, null);
        }
        else {
            super.subscribeAndLoad();
        }
    }

    @Override
    protected DetailHeaderHolder createHeaderHolder(ParentageTask info) {
        // The menu is set up once, so later header rebuilds keep the first set of actions. Only
        // the task's own poster gets edit and view actions, and every viewer gets the view-more
        // entry at index 0, which opens the task list.
        if (!moreAction.isInitialized()) {
            if (StringUtils.isEqual(AppEnv.getSession().getId(), info.getUserId())) {
                moreAction.setActions(editListener, viewListener, null);
            }
            else {
                moreAction.setActions(null, null, null);
            }

            moreAction.addAction(0, R.string.common_view_more, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PlaceHolderActivity.start(TaskListFragment.class);
                }
            });
        }

        // The header is built once the task has loaded, so publishedInfo is set at this point; the
        // completion loader then gets the task id so its requests target this task.
        updateCommitButton();

        ((CompletionListLoader) itemList).setContentId(info.getId());

        return new DetailHolder();
    }

    public int getPageSize() {
        return 30;
    }

    @Override
    public void showError(int errorCode) {
        // Error code 1141 is shown as a toast with the module_prt_game_del_fb text; every other
        // code goes to the parent's handling.
        if (1141 == errorCode) {
            ToastUtils.show(getActivity(), R.string.module_prt_game_del_fb);
        }
        else {
            super.showError(errorCode);
        }
    }

    /**
     * 详情界面数据填充
     *
     */
    private class DetailHolder extends DetailHeaderHolder implements View.OnClickListener {

        View listSwitch;

        View gridSwitch;

        /**
         * The selected switch matches ModeAdapter's current layout mode.
         */
        public DetailHolder() {
            super(R.layout.view_prt_game_detail);

            listSwitch = itemView.findViewById(R.id.iv_switch_list);
            gridSwitch = itemView.findViewById(R.id.iv_switch_grid);

            listSwitch.setOnClickListener(this);
            gridSwitch.setOnClickListener(this);

            listSwitch.setSelected(((ModeAdapter) adapter).layoutMode == ModeAdapter.VIEW_LIST);
            gridSwitch.setSelected(((ModeAdapter) adapter).layoutMode == ModeAdapter.VIEW_GRID);
        }

        @Override
        protected void onHeaderClicked() {
            // 发布人信息
            InfoItemTitleBar titleBar = (InfoItemTitleBar) itemView.findViewById(R.id.bar_item_title);
            // Fills every header field from publishedInfo on each call, which relies on the task
            // having loaded.
            titleBar.setPerson(publishedInfo.getUserId(), publishedInfo.getUserName(),
                    publishedInfo.getUserAvatar());
            titleBar.setTime(ImageLoader.formatTime(publishedInfo.getPostTime()));

            // 任务描述
            TextView describeText = (TextView) itemView.findViewById(R.id.tv_describe);
            describeText.setText(publishedInfo.getDescription());

            // 资源
            LinearLayout resLayout = (LinearLayout) itemView.findViewById(R.id.layout_res_display);
            ListHelper.fillMediaLayout(getActivity(), resLayout, publishedInfo);

            // 标签描述
            TextView tagDescText = (TextView) itemView.findViewById(R.id.tv_tag_desc);
            String tagList = ListHelper.joinTypeNames(publishedInfo.getLabels());

            // The tag line is hidden when the joined label names come out empty.
            if (StringUtils.isEmpty(tagList)) {
                tagDescText.setVisibility(View.GONE);
            }
            else {
                tagDescText.setVisibility(View.VISIBLE);
                tagDescText.setText(tagList);
            }

            // 主题活动标签
            ThemeActivityTagView themeTagView = (ThemeActivityTagView) itemView.findViewById(R.id.view_theme_activity);
            themeTagView.bind(publishedInfo.getLabels());

            // 作品数量
            int statusCount = publishedInfo.getStatus();
            TextView countText = (TextView) itemView.findViewById(R.id.tv_post_count);

            // The count comes from status; zero or less shows the no-uploads text instead.
            if (statusCount > 0) {
                countText.setText(getString(R.string.module_prt_game_upload_count, statusCount));
            }
            else {
                countText.setText(R.string.module_prt_game_upload_none);
            }
        }

        @Override
        public void onClick(View v) {
            ModeAdapter modeAdapter = (ModeAdapter) adapter;

            // Selecting one switch always deselects the other; setLayoutMode ignores the current
            // mode, so tapping the active switch again changes nothing.
            if (v == listSwitch) {
                listSwitch.setSelected(true);
                gridSwitch.setSelected(false);
                modeAdapter.setLayoutMode(ModeAdapter.VIEW_LIST);
            }
            else if (v == gridSwitch) {
                listSwitch.setSelected(false);
                gridSwitch.setSelected(true);
                modeAdapter.setLayoutMode(ModeAdapter.VIEW_GRID);
            }
        }
    }

    /**
     * 列表模式适配器<br>
     * 列表与网格显示切换实现
     *
     */
    private class ModeAdapter extends RefreshFragment.HeaderInflaterHolder {

        /**
         * These values are returned as the item view type and compared again in
         * onCreateItemViewHolder.
         */
        static final int VIEW_LIST = 1;

        static final int VIEW_GRID = 2;

        private LayoutInflater inflater;

        /**
         * Starts in list mode; DetailHolder reads this to select its initial switch.
         */
        private int layoutMode = VIEW_LIST;

        ModeAdapter() {
            // Uses the application context so the adapter can be built in the fragment
            // constructor, where no activity is available yet.
            inflater = LayoutInflater.from(AppEnvInitializer.getInstance().getContext());
        }

        @Override
        public int getItemType(int position) {
            // Every row has the same type, so a mode change swaps all rows at once after
            // notifyDataSetChanged.
            return layoutMode;
        }

        void setLayoutMode(int mode) {
            if (layoutMode == mode) {
                return;
            }

            // Any mode other than VIEW_LIST falls through to grid.
            if (VIEW_LIST == mode) {
                layoutMode = VIEW_LIST;
            }
            else {
                layoutMode = VIEW_GRID;
            }

            // 通知适配器更新界面
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // List mode creates one completion holder per row; grid mode creates a
            // CompletionGridAdapter holder that shows a row of several items.
            if (viewType == VIEW_LIST) {
                View view = inflater.inflate(R.layout.item_prt_work_list, parent, false);

                return new CompletionItemHolder(TaskDetailFragment.this, view,
                        getDataSource(), viewType);
            }
            else {
                return new CompletionGridAdapter(TaskDetailFragment.this, getDataSource(),
                        viewType);
            }
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CompletionItemHolder) {
                CompletionItem item = (CompletionItem) itemList.getItem(position);
                ((CompletionItemHolder) holder).bind(item);
            }
            else if (holder instanceof CompletionGridAdapter) {
                // Each grid row covers three consecutive items: row 2 covers indexes 6 to 8, and
                // with 7 items toIndex is capped at 7, so that row gets index 6 only.
                int startIndex = position * 3;
                int toIndex = startIndex + 3;

                if (toIndex > itemList.size()) {
                    toIndex = itemList.size();
                }

                ((CompletionGridAdapter) holder).bindItems(getDataSource().getRange(startIndex, toIndex));
            }
        }

        @Override
        public int getDataCount() {
            int size = itemList.size();

            if (layoutMode == VIEW_LIST) {
                return size;
            }

            // The grid row count rounds up: 7 items give ceil(7/3) = 3 rows, 6 give 2, and 0 give
            // 0.
            return (int) Math.ceil(size * 1.0f / 3.0f);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so the same id points at different data after a mode change.
            return position;
        }
    }
}
