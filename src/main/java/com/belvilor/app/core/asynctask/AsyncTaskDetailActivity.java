/*
 * Shows one composite task, found by the id in the launch intent, with its cover, description,
 * creation time, a status line with a proportional progress bar, and the list of its sub tasks.
 * registerTaskListener looks the task up and binds it, or finishes the screen if the task is gone;
 * clearTaskListener detaches the task and each of its sub tasks. The task's listener calls
 * refreshState, which picks one show...State method by status; that method sets the bar, the text
 * and which of the continue, edit and delete buttons are enabled. Continue retries the task
 * directly, while edit and delete first go through confirmation dialogs.
 */
package com.belvilor.app.core.asynctask;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.device.network.NetworkInfo2;
import com.belvilor.app.device.network.NetworkManager;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.ToastUtils;

import lib.common.base.util.CollectionUtils;

import java.util.Date;
import java.util.List;

/**
 * 异步操作任务详情
 *
 */
public class AsyncTaskDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 任务id
     */
    public static final String EXTRA_TASK_ID = "task_id";
    /**
     * 需要启动网络时的标记
     */
    public static final String EXTRA_NET_START = "x_net_start";

    /**
     * Read once from the intent in onCreate and used for every lookup in registerTaskListener.
     */
    private String taskId;
    /**
     * Set from EXTRA_NET_START; bindTask clears it after one network prompt, so later rebinds do
     * not prompt again.
     */
    private boolean startNetworkOnOpen = false;
    /**
     * Backing list for SubTaskAdapter; it stays null until bindTask runs.
     */
    private List<AsyncSubTask> subTasks;
    private EditableTask task;

    private ImageView coverView;
    private TextView describeText;
    private TextView progressText;
    private TextView timeText;

    private SubTaskAdapter subAdapter;
    private FrameLayout continueButton;
    private FrameLayout editButton;
    private FrameLayout deleteButton;

    /**
     * The bar's own layout params, taken in onCreate and changed in place for each state; the
     * width set on them decides how much of the bar is filled.
     */
    private FrameLayout.LayoutParams progressParams;
    // 用于显示进度视图容器
    private View progressView;

    /**
     * Acts only on a stopped task. With no connection it shows a cancelable notice; on a
     * connection that is not Wi-Fi it asks first and retries only on confirm; on Wi-Fi it does
     * nothing here.
     */
    private void promptRetryIfStopped() {
        // 判断是否需要启动网络
        if (task != null && task.isInStatus(TaskStatus.STOPPED)) {
            // 任务已中断
            NetworkInfo2 networkInfo = NetworkManager.getInstance().getNetworkState();
            if (!networkInfo.isConnected()) {
                // 网络不可用
                createCancelableDialog(R.string.common_tip_network_unavailable, true, null);
            } else if (!networkInfo.isWifi()) {
                // 启动了网络，但不是wifi网络
                createAlertDialog(getString(R.string.common_tip_network_not_wifi, networkInfo.getWifiName()), new ConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        // 继续上传
                        TaskManager.getInstance().retryTask(task);
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        // do nothing
                    }
                });
            }
        }
    }

    private void confirmDelete() {
        createAlertDialog(R.string.async_task_tip_delete, new ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                // 删除
                if (task.isInStatus(TaskStatus.RUNNING)) {
                    ToastUtils.show(AsyncTaskDetailActivity.this, R.string.async_task_progress_executing);
                } else {
                    // Records an analytics event, then removes the task from the manager and
                    // closes this screen.
                    com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(),
                            "\u4e0a\u4f20\u4efb\u52a1\u5220\u9664\u64cd\u4f5c");
                    TaskManager.getInstance().removeSubTask(task);
                    finish();
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
                // do nothing
            }
        });
    }

    private void confirmEdit() {
        createAlertDialog(R.string.async_task_tip_edit, new ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                // 编辑
                if (task.isInStatus(TaskStatus.RUNNING)) {
                    ToastUtils.show(AsyncTaskDetailActivity.this, R.string.async_task_progress_executing);
                } else {
                    // 用户已确认编辑
                    com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(),
                            "\u4e0a\u4f20\u4efb\u52a1\u7f16\u8f91\u64cd\u4f5c");

                    // 1. 打开编辑界面
                    task.edit();
                    // 2. 删除任务
                    TaskManager.getInstance().removeSubTask(task);
                    // 3. 关闭界面
                    finish();
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
                // do nothing
            }
        });
    }

    private void showFailedState() {
        // 进度显示
        progressView.setVisibility(View.VISIBLE);
        // A failed task shows a full-width red bar, continue becomes retry, and edit is enabled
        // only when the task reports itself editable.
        progressParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        progressView.setLayoutParams(progressParams);
        progressView.setBackgroundResource(R.color.holo_red);

        // 进度文本显示
        progressText.setText(getString(R.string.async_task_sub_fail, task.getTitle()));

        // 底部按钮
        continueButton.setEnabled(true);
        deleteButton.setEnabled(true);
        editButton.setEnabled(task.isEditable());
        ((TextView) continueButton.getChildAt(0)).setText(R.string.common_btn_retry);
    }

    private void showWaitingState() {
        // 进度显示
        progressView.setVisibility(View.GONE);

        // 进度文本显示
        progressText.setText(getString(R.string.async_task_sub_waiting, task.getTitle()));
        // 底部按钮
        ((TextView) continueButton.getChildAt(0)).setText(R.string.common_btn_continue);
        continueButton.setEnabled(false);
        deleteButton.setEnabled(true);
        editButton.setEnabled(false);
    }

    private void showRunningState() {
        // 进度显示
        progressView.setVisibility(View.VISIBLE);
        // The bar width is that percentage of the text view's measured width, in integer pixels: a
        // 600 px text at 45% gives 600 * 45 / 100 = 270 px. Before layout, getWidth returns 0 and
        // the bar stays empty.
        progressParams.width = progressText.getWidth() * task.getProgress() / 100;
        progressView.setLayoutParams(progressParams);
        progressView.setBackgroundResource(R.color.green);

        // 进度文本显示
        progressText.setText(getString(R.string.async_task_sub_running, task.getTitle()));
        // The progress number is appended after the localized running text and followed by a
        // literal percent sign.
        progressText.append(String.format("%d%%", task.getProgress()));
        // 底部按钮
        ((TextView) continueButton.getChildAt(0)).setText(R.string.common_btn_continue);
        // While the task runs, every button is disabled; onClick also ignores clicks in this
        // state.
        continueButton.setEnabled(false);
        deleteButton.setEnabled(false);
        editButton.setEnabled(false);
    }

    private void showStoppedState() {
        // 进度显示
        progressView.setVisibility(View.GONE);

        // 进度文本显示
        progressText.setText(getString(R.string.async_task_sub_stopped, task.getTitle()));
        // 底部按钮
        editButton.setEnabled(false);
        continueButton.setEnabled(true);
        deleteButton.setEnabled(true);
        ((TextView) continueButton.getChildAt(0)).setText(R.string.common_btn_continue);
    }

    private void showSuccessState() {
        // 进度显示
        progressView.setVisibility(View.VISIBLE);
        // Success reuses the full-width bar in green and disables every button.
        progressParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        progressView.setLayoutParams(progressParams);
        progressView.setBackgroundResource(R.color.green);

        // 进度文本显示
        progressText.setText(getString(R.string.async_task_sub_success, task.getTitle()));

        // 底部按钮
        ((TextView) continueButton.getChildAt(0)).setText(R.string.common_btn_continue);
        continueButton.setEnabled(false);
        deleteButton.setEnabled(false);
        editButton.setEnabled(false);
    }

    private void bindTask() {
        // Needs task to be non-null; registerTaskListener finishes the screen before reaching this
        // when the lookup fails.
        setTitle2(task.getTitle());

        describeText.setText(task.getDescription());
        ImageLoaderUtil.displayImage(coverView, task.getContent());
        timeText.setText(getString(R.string.common_text_create_time, ImageLoader.formatTime(new Date(task.getCreateTime()))));

        // The screen's listener is attached before the first refresh, so every later status change
        // repaints the screen.
        task.setListener(taskListener);
        // Sub tasks are fetched anew on each bind; their rows attach their own listeners in
        // SubTaskViewHolder.bind.
        subTasks = task.getSubTasks();
        subAdapter.notifyDataSetChanged();
        // 刷新进度信息
        refreshState();
        // 更新时判断是否需要启动网络
        if (startNetworkOnOpen) {
            // Cleared before prompting, so the prompt appears only on the first bind after launch.
            startNetworkOnOpen = false;
            promptRetryIfStopped();
        }
    }

    private void refreshState() {
        // Callbacks can arrive before a task has been set; with no task nothing is painted. A
        // status outside the five handled ones leaves the screen as it was.
        if (task == null) {
            return;
        }

        if (task.isInStatus(TaskStatus.RUNNING)) {
            showRunningState();
        } else if (task.isInStatus(TaskStatus.FAILED)) {
            showFailedState();
        } else if (task.isInStatus(TaskStatus.STOPPED)) {
            showStoppedState();
        } else if (task.isInStatus(TaskStatus.PREPARE)) {
            showWaitingState();
        } else if (task.isInStatus(TaskStatus.SUCCESS)) {
            showSuccessState();
        }
    }

    @Override
    protected void clearTaskListener() {
        // Detaches the main task and each of its sub tasks, which undoes both bindTask and the row
        // binds.
        if (task != null) {
            task.setListener(null);
            // 已经显示的子任务
            List<AsyncSubTask> subTasks = task.getSubTasks();
            for (AsyncSubTask task : subTasks) {
                task.setListener(null);
            }
        }

        super.clearTaskListener();
    }

    @Override
    protected void registerTaskListener() {
        // The task is looked up again on each registration, so a task removed from the manager in
        // the meantime closes this screen.
        task = TaskManager.getInstance().findTaskById(taskId);
        if (task == null) {
            // 任务不存在
            finish();
            return;
        }

        bindTask();
    }

    @Override
    public void onClick(View view) {
        // A running task blocks all three buttons here, in addition to their being disabled in
        // showRunningState.
        if (task == null || task.isInStatus(TaskStatus.RUNNING)) {
            // 执行态不处理任何操作
            return;
        }

        if (view.getId() == R.id.btn_continue) {
            // Continue retries at once, with no confirmation, unlike edit and delete.
            TaskManager.getInstance().retryTask(task);
        } else if (view.getId() == R.id.btn_edit) {
            // 编辑前都确认一遍
            confirmEdit();
        } else if (view.getId() == R.id.btn_delete) {
            // 删除前都确认一遍
            confirmDelete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_async_task_detail);

        Intent intent = getIntent();
        taskId = intent.getStringExtra(EXTRA_TASK_ID);
        // Defaults to false, so there is no network prompt unless the caller asked for one.
        startNetworkOnOpen = intent.getBooleanExtra(EXTRA_NET_START, false);

        progressView = findViewById(R.id.view_progress);
        // The cast expects the bar's parent to be a FrameLayout; the params object is reused by
        // the show...State methods.
        progressParams = (FrameLayout.LayoutParams) progressView.getLayoutParams();
        continueButton = (FrameLayout) findViewById(R.id.btn_continue);
        editButton = (FrameLayout) findViewById(R.id.btn_edit);
        deleteButton = (FrameLayout) findViewById(R.id.btn_delete);

        timeText = (TextView) findViewById(R.id.tv_time);
        coverView = (ImageView) findViewById(R.id.iv_cover);
        describeText = (TextView) findViewById(R.id.tv_describe);
        progressText = (TextView) findViewById(R.id.tv_progress);

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setDividerHeight(1);
        subAdapter = new SubTaskAdapter();
        listView.setAdapter(subAdapter);

        continueButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Both callbacks repaint from the task's current status only; the progress and result
     * arguments are not read.
     */
    private CompositeTask.TaskListener<CompositeTask> taskListener = new CompositeTask.TaskListener<CompositeTask>() {
        @Override
        public void onProgress(CompositeTask task, int progress) {
            refreshState();
        }

        @Override
        public void onResult(CompositeTask task, Object result) {
            refreshState();
        }
    };

    private class SubTaskAdapter extends BaseAdapter {

        LayoutInflater inflater;

        SubTaskAdapter() {
            inflater = LayoutInflater.from(AsyncTaskDetailActivity.this);
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(subTasks);
        }

        @Override
        public AsyncSubTask getItem(int position) {
            return subTasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_async_sub_task, parent, false);
            }

            SubTaskViewHolder holder = (SubTaskViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new SubTaskViewHolder();

                holder.icon = (ImageView) convertView.findViewById(R.id.iv_cover);
                holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
                holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            }

            holder.bind(getItem(position));

            return convertView;
        }
    }

    private class SubTaskViewHolder implements CompositeTask.TaskListener<CompositeTask> {

        ImageView icon;
        TextView contentText;
        TextView statusText;
        AsyncSubTask subTask;

        void bind(AsyncSubTask subTask) {
            // Rows are recycled, so the holder first detaches from the sub task it showed before;
            // otherwise that sub task would keep calling back into a row that now shows another
            // one.
            if (null != this.subTask) {
                this.subTask.setListener(null);
            }

            this.subTask = subTask;
            subTask.setListener(this);
            ImageLoaderUtil.displayImage(icon, subTask.getContent());
            contentText.setText(subTask.getName());
            updateStatus();
        }

        /**
         * A STOPPED sub task shows the stopped status text.
         */
        private void updateStatus() {
            if (subTask.isInStatus(TaskStatus.RUNNING)) {
                // 执行中
                statusText.setTextColor(getResources().getColor(R.color.text_secondary));
                // A running sub task shows only its percentage, such as "45%", in the secondary
                // color.
                statusText.setText(String.format("%d%%", subTask.getProgress()));
            } else if (subTask.isInStatus(TaskStatus.FAILED)) {
                // 执行失败
                statusText.setTextColor(getResources().getColor(R.color.holo_red));
                statusText.setText(R.string.common_text_fail);
            } else if (subTask.isInStatus(TaskStatus.STOPPED)) {
                // 已中断
                statusText.setTextColor(getResources().getColor(R.color.text_secondary));
                statusText.setText(R.string.async_task_progress_stop);
            } else if (subTask.isInStatus(TaskStatus.PREPARE)) {
                // 稍候
                statusText.setTextColor(getResources().getColor(R.color.text_secondary));
                statusText.setText(R.string.im_message_waiting);
            } else if (subTask.isInStatus(TaskStatus.SUCCESS)) {
                // 执行成功
                statusText.setTextColor(getResources().getColor(R.color.green));
                statusText.setText(R.string.common_text_success);
            }
        }

        @Override
        public void onProgress(CompositeTask task, int progress) {
            // Callbacks repaint from this.subTask, the sub task last bound, whichever task makes
            // the call.
            updateStatus();
        }

        @Override
        public void onResult(CompositeTask task, Object result) {
            updateStatus();
        }
    }
}
