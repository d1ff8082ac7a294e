/*
 * Lists the pending composite tasks from TaskManager and keeps each row live. Every bound row
 * registers its view holder as the task's listener, and progress or result callbacks repaint that
 * row. The list is fetched in registerTaskListener and emptied in onStop, while clearTaskListener
 * detaches every row listener. Tapping a row opens the detail screen for that task's id, and a
 * task that reaches SUCCESS is taken out of the list.
 */
package com.belvilor.app.core.asynctask;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.view.widget.EmptyView;
import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 异步任务管理
 *
 */
public class AsyncTaskActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Starts empty and is replaced by the manager's list in registerTaskListener; the adapter
     * reads this field directly, so notifyDataSetChanged has to follow each change to it.
     */
    private List<EditableTask> tasks = new ArrayList<>();
    private TaskAdapter adapter;

    @Override
    protected void clearTaskListener() {
        Logger.callerInfo();
        super.clearTaskListener();
        // Detaches the view holders attached in bind, so no task keeps calling back into rows of
        // this screen.
        for (EditableTask task : tasks) {
            task.setListener(null);
        }
    }

    @Override
    protected void registerTaskListener() {
        Logger.callerInfo();
        // Relies on onCreate having already created the adapter, since the adapter is notified
        // right after the list is replaced.
        tasks = TaskManager.getInstance().getSubTasks();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listview_with_empty);

        setTitleRes(R.string.async_task_title);

        EmptyView emptyView = (EmptyView) findViewById(R.id.view_empty);
        // 设置空数据提示
        emptyView.showNoDataWithIcon(R.drawable.icon_empty_image_ok, getString(R.string.async_task_all_finish));

        ListView listView = (ListView) findViewById(R.id.list_view);
        // The list shows the empty view whenever the adapter count is zero, for example once every
        // task has succeeded and been removed.
        listView.setEmptyView(emptyView);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        adapter = new TaskAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // The item is read through the clicked list's own adapter, and the detail screen is opened
        // with that task's id.
        EditableTask task = (EditableTask) adapter.getItem(position);
        if (task != null) {
            Intent intent = new Intent();
            intent.putExtra(AsyncTaskDetailActivity.EXTRA_TASK_ID, task.getId());
            activityStack.launchActivity(intent, AsyncTaskDetailActivity.class);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Empties the shown list and repaints, so rows stay blank until registerTaskListener
        // fetches the list again.
        tasks.clear();
        adapter.notifyDataSetChanged();
    }

    private class TaskAdapter extends BaseAdapter {

        LayoutInflater inflater;

        TaskAdapter() {
            inflater = LayoutInflater.from(AsyncTaskActivity.this);
        }

        /**
         * Unhooks every row's listener, not only the removed task's, because the
         * notifyDataSetChanged below rebinds each visible row and bind registers the listener
         * again.
         */
        void removeTask(EditableTask task) {
            for (EditableTask item : tasks) {
                // 解除所有引用关系
                item.setListener(null);
            }
            tasks.remove(task);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public EditableTask getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they shift whenever a task is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.debug("position: ", Integer.toString(position));

            // Recycled rows keep their holder in the view tag, so the child views are looked up
            // only once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_async_task, parent, false);
            }

            TaskViewHolder holder = (TaskViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new TaskViewHolder();

                holder.icon = (ImageView) convertView.findViewById(R.id.iv_cover);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.progressText = (TextView) convertView.findViewById(R.id.tv_progress);
                holder.actionButton = (TextView) convertView.findViewById(R.id.btn_operate);
                holder.progressBar = (NumberProgressBar) convertView.findViewById(R.id.progress_bar);
                convertView.setTag(holder);
            }

            holder.bind(getItem(position));
            return convertView;
        }
    }

    private class TaskViewHolder implements CompositeTask.TaskListener<CompositeTask> {

        ImageView icon;
        TextView titleText;
        TextView progressText;
        TextView actionButton;
        NumberProgressBar progressBar;

        /**
         * Registers this holder through setListener and paints the current state at once, so the
         * row is correct before any callback arrives.
         */
        void bind(EditableTask task) {
            Logger.debug("task: ", String.valueOf(task));

            task.setListener(this);
            ImageLoaderUtil.displayImage(icon, task.getContent());
            titleText.setText(task.getTitle());
            updateStatus(task);
        }

        private void updateStatus(final EditableTask task) {
            if (task.isInStatus(TaskStatus.RUNNING)) {
                Logger.debug(" running.");
                // One is added to the current index for display, and the result is capped at the
                // sub task count: with 3 sub tasks, index 1 shows "2/3", and index 3 would give 4,
                // which is shown as "3/3".
                int currentIndex = task.getCurrentIndex() + 1;
                int totalCount = task.getSubTaskCount();
                if (currentIndex > totalCount) {
                    currentIndex = totalCount;
                }
                actionButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(task.getProgress());
                progressText.setText(R.string.async_task_progress_executing);
                // The counter is appended after the localized executing text and formatted with
                // the default locale.
                progressText.append(String.format(Locale.getDefault(), " %d/%d", currentIndex, totalCount));
                progressText.setTextColor(getResources().getColor(R.color.text_secondary));
            } else if (task.isInStatus(TaskStatus.FAILED)) {
                Logger.debug(" failed.");
                progressBar.setVisibility(View.INVISIBLE);
                progressText.setText(R.string.async_task_progress_fail);
                progressText.setTextColor(getResources().getColor(R.color.holo_red));
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.common_btn_retry);
                // A new click listener is set on each repaint; it captures the task passed in, so
                // a retry targets the task this row was last painted for.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TaskManager.getInstance().retryTask(task);
                    }
                });
            } else if (task.isInStatus(TaskStatus.STOPPED)) {
                Logger.debug(" stopped.");
                progressBar.setVisibility(View.INVISIBLE);
                progressText.setText(R.string.async_task_progress_stop);
                progressText.setTextColor(getResources().getColor(R.color.text_secondary));
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.common_btn_continue);
                // A stopped task uses the same retry call as a failed one; only the button label
                // and the text color differ.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TaskManager.getInstance().retryTask(task);
                    }
                });
            } else if (task.isInStatus(TaskStatus.PREPARE)) {
                Logger.debug(" prepare.");
                actionButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                progressText.setText(R.string.async_task_progress_waiting);
                progressText.setTextColor(getResources().getColor(R.color.text_secondary));
            } else if (task.isInStatus(TaskStatus.SUCCESS)) {
                Logger.debug(" success.");
                // Reached both from bind and from the listener callbacks, so a task that has
                // already finished when its row is bound is removed at that point.
                adapter.removeTask(task);
            }
        }

        @Override
        public void onProgress(CompositeTask task, int progress) {
            // Both callbacks repaint the whole row from the task's status; the progress and result
            // arguments are not read.
            updateStatus((EditableTask) task);
        }

        @Override
        public void onResult(CompositeTask task, Object result) {
            updateStatus((EditableTask) task);
        }
    }
}
