/*
 * Overlays a status label on an item that is being published and follows the matching task in
 * TaskManager, found under the item's id. refreshState detaches from any previous task and hides
 * the view. If the item is publishing, it then either paints and listens to the live task or, when
 * the task is gone, consumes a cached result from TaskManager.resultCache. A MsgJsonBody result
 * stamps the item's post time and is reported through OnPublishListener, and tapping the view
 * opens the detail screen of the followed task.
 */
package com.belvilor.app.core.asynctask;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.entity.bean.BaseBean;
import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.util.Logger;

import com.belvilor.base.bean.json.MsgJsonBody;
import lib.common.base.util.time.DateFormatUtil;

import java.util.Date;

/**
 * 发布状态显示
 *
 */
public class PublishStatusView extends FrameLayout implements CompositeTask.TaskListener<CompositeTask> {

    private BaseBean item;

    private EditableTask task;

    /**
     * 状态显示
     */
    private TextView statusText;

    private OnPublishListener publishListener;

    public PublishStatusView(Context context) {
        this(context, null);
    }

    public PublishStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PublishStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts hidden until refreshState finds a task for the item.
        setVisibility(View.INVISIBLE);
        setBackgroundColor(0xA0FFFFFF);

        statusText = new TextView(context);
        statusText.setTextColor(0xFF333333);
        statusText.setTextSize(14f);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(statusText, params);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no task is being followed, for example after the item's
                // publishing ended.
                if (task != null) {
                    Intent intent = new Intent();
                    intent.putExtra(AsyncTaskDetailActivity.EXTRA_TASK_ID, task.getId());
                    ActivityStack.getInstance()
                            .launchActivity(intent, AsyncTaskDetailActivity.class);
                }
            }
        });
    }

    /**
     * 设置item数据
     * @param item item项
     */
    public void setItem(BaseBean item) {
        // refreshState reads the item right away, so the item passed here must be non-null.
        this.item = item;
        refreshState();
    }

    public void setOnPublishListener(OnPublishListener listener) {
        this.publishListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On re-attach the view refreshes only if a task was being followed; the detach below
        // removes the listener but keeps the task reference, so this check passes.
        if (task != null && item != null) {
            refreshState();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (task != null) {
            task.setListener(null);
        }
        super.onDetachedFromWindow();
    }

    private void refreshState() {
        if (task != null) {
            task.setListener(null);
            task = null;
        }

        // 先设置为隐藏
        setVisibility(View.GONE);

        // An item that is not publishing leaves the view hidden with no task followed.
        if (item.isPublishing()) {
            task = TaskManager.getInstance().findTaskById(item.getId());
            if (task == null) {
                // With no live task, the outcome may already be cached; a missing entry is logged
                // and the view stays hidden.
                onPublishResult(TaskManager.resultCache.get(item.getId()));
            } else {
                // 状态
                if (task.isInStatus(TaskStatus.RUNNING)) {
                    onProgress(task, task.getProgress());
                } else {
                    // Any status other than RUNNING goes through onResult to set the text; a
                    // SUCCESS here passes a null result, which onPublishResult logs and ignores.
                    onResult(task, null);
                }

                setVisibility(View.VISIBLE);
                // 注册监听回调
                task.setListener(this);
            }
        }
    }

    private void onPublishResult(Object result) {
        if (result == null) {
            Logger.error("result is null.");
            return;
        }

        // 清除缓存的结果
        TaskManager.resultCache.remove(item.getId());

        if (result instanceof MsgJsonBody) {
            item.setPostTime(DateFormatUtil.format(new Date()));
            // 结果处理
            if (publishListener != null) {
                publishListener.onPublished(true, (MsgJsonBody) result);
            }
            // 刷新状态
            refreshState();
        }
    }

    @Override
    public void onProgress(CompositeTask task, int progress) {
        statusText.setText(getContext().getString(R.string.com_publish_progress, progress));
    }

    @Override
    public void onResult(CompositeTask task, Object result) {
        // Any status other than SUCCESS, FAILED or PREPARE gets the stopped text.
        if (task.isInStatus(TaskStatus.SUCCESS)) {
            onPublishResult(result);
        } else if (task.isInStatus(TaskStatus.FAILED)) {
            statusText.setText(R.string.com_publish_fail);
        } else if (task.isInStatus(TaskStatus.PREPARE)) {
            statusText.setText(R.string.com_publish_wait);
        } else {
            statusText.setText(R.string.com_publish_stop);
        }
    }

    public interface OnPublishListener {

        /**
         * 上传完成通知
         *
         * @param success 是否成功
         * @param jsonBody 响应结果
         */
        void onPublished(boolean success, MsgJsonBody jsonBody);
    }
}
