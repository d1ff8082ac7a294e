/*
 * Shows the paged list of parenting tasks, one TaskItemHolder per row, backed by TaskListMessage.
 * The constructor sets the adapter and data source and enables notifications, and each time the
 * page is shown the list scrolls back to the top. createPublishedInfo gives the base page a
 * ParentageTask for returned content.
 */
package com.belvilor.ryb.kindergarten.parentage.task;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.app.view.recycler.RefreshFragment;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.widget.BaseListPageFragment;

/**
 * 育儿任务列表界面
 */
public class TaskListFragment extends BaseListPageFragment<ParentageTask> {

    public TaskListFragment() {
        adapter = new ListAdapter();
        itemList = new TaskListMessage();

        enableNotify();
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();

        // Returning to the page shows the head of the list, which is where TaskListMessage inserts
        // tasks still publishing.
        scrollToTop();
    }

    @Override
    protected PublishedInfo createPublishedInfo(int appType, String contentId) {
        // Builds the task from the returned JSON.
        ParentageTask task = new ParentageTask();
        task.parseJson(contentId);

        return task;
    }

    public int getPageSize() {
        return 30;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_prt_game_title;
    }

    /**
     * 列表适配器
     *
     */
    private class ListAdapter extends RefreshFragment.HeaderInflaterHolder {

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the activity's inflater, so holders can only be created while the
            // fragment is attached.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_prt_game, parent, false);
            return new TaskItemHolder(TaskListFragment.this, view, viewType);
        }

        @Override
        public int getDataCount() {
            return itemList.size();
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Holders of any other type are left unbound here.
            if (viewHolder instanceof TaskItemHolder) {
                ParentageTask item = (ParentageTask) itemList.getItem(position);
                ((TaskItemHolder) viewHolder).bind(item);
            }
        }

        @Override
        public int getItemType(int position) {
            // All task rows share view type 0.
            return 0;
        }
    }
}
