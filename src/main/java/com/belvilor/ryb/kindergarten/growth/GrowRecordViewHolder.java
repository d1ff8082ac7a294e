/*
 * Binds one growth record into a feed row: a FeedItemHolder title bar, a PublishStatusView for
 * uploads, and an ActivityRouter that opens the record. bind stores the record and student id,
 * then points the router at the record's function and id. When an upload succeeds, the new id is
 * taken from the response list entry that matches the student. That id is written into both the
 * record and the router, so the router targets the saved record.
 */
package com.belvilor.ryb.kindergarten.growth;

import android.content.Context;
import android.view.View;

import com.belvilor.app.core.asynctask.PublishStatusView;
import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.util.UrlUtils;
import com.belvilor.app.view.recycler.BaseViewHolder;
import com.belvilor.ryb.controller.main.InfoItemTitleBar;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.frame.ActionTextHelper;
import com.belvilor.ryb.kindergarten.list.ActivityRouter;
import com.belvilor.ryb.kindergarten.list.FeedItemHolder;
import lib.common.base.data.json.JsonArrayUtils;
import com.belvilor.base.bean.json.MsgJsonBody;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

public class GrowRecordViewHolder extends BaseViewHolder {

    private GrowRecord record;
    private String studentId;

    private ActivityRouter publishInfoBar;
    private FeedItemHolder headerBar;
    private PublishStatusView publishStatusView;
    /**
     * Fallback function id, used when a record's function id is zero or negative and also in place
     * of 61.
     */
    private int defaultFunctionId = 32;

    public GrowRecordViewHolder(ActivityHost activityHost, View itemView, int viewType) {
        super(itemView, viewType);

        // The router starts with function id 32, no route id and the value 1200. bindRecord sets
        // the real route type and id for each record.
        publishInfoBar =
                new ActivityRouter(activityHost, defaultFunctionId, null, null, 1200);

        // 标题信息条
        headerBar = new FeedItemHolder(itemView, defaultFunctionId);
        headerBar.setTitleBinder(new InfoBarBinder());

        // 发布状态视图
        publishStatusView = (PublishStatusView) itemView.findViewById(R.id.layout_status);
        publishStatusView.setOnPublishListener(new PublishStatusView.OnPublishListener() {

            @Override
            public void onPublished(boolean isSucc, MsgJsonBody responseBody) {

                // Failures are ignored. On success the id is looked up in growRecordList using the
                // entry whose studentId equals the bound student id. An empty result leaves record
                // and router unchanged.
                if (isSucc) {
                    String recordId = responseBody.findListItemValue("growRecordId", "growRecordList",
                            "studentId", studentId);

                    if (!StringUtils.isEmpty(recordId)) {
                        record.setId(recordId);
                        publishInfoBar.setRouteId(recordId);
                    }
                }
            }
        });
    }

    private void bindRecord() {

        // The student's string form goes under x_student, the same key that
        // GrowRecordDetailFragment reads as STUDENT_EXTRA.
        JsonArrayUtils student = record.getStudent();
        if (student != null) {
            publishInfoBar.getIntent().putExtra("x_student", student.toString());
        }

        // Examples: 0 becomes 32, 62 stays 62, and 61 becomes 32 in the next step.
        int functionId = record.getFunctionId() > 0 ? record.getFunctionId() : defaultFunctionId;
        // 智能抓拍记录按默认功能跳转
        if (functionId == 61) {
            functionId = defaultFunctionId;
        }
        publishInfoBar.setRouteType(functionId);
        publishInfoBar.setRouteId(record.getId());

        // The route type and id are set before headerBar.bind receives the router.
        headerBar.bind(record, publishInfoBar);
        publishStatusView.setItem(record);
    }

    public final void bind(GrowRecord record, String studentId) {
        // Both fields are set before bindRecord, because the publish listener and the title binder
        // read them later.
        this.record = record;
        this.studentId = studentId;

        bindRecord();
    }

    /**
     * Chooses the title by the record's function id. 61 and 62 use a fixed name and avatar with a
     * detect-result action, and 61 adds the item count. All other ids show the author's id, name
     * and avatar with action text for that id. Every branch formats the record time with style 6.
     */
    private class InfoBarBinder implements FeedItemHolder.TitleBinder {

        @Override
        public void bindTitle(InfoItemTitleBar titleBar, PublishedInfo entity) {

            // Binds nothing until a record has been set through bind.
            if (record == null) {
                return;
            }
            Context context = getContext();

            if (record.getFunctionId() == 61) {
                int count = CollectionUtils.size(record.getItems());
                titleBar.setPerson("", context.getString(R.string.module_intel_shot_name),
                        UrlUtils.drawableUrl(R.drawable.avatar_intel_shot));
                titleBar.setAction(context.getString(R.string.module_face_detect_result_s,
                                count));
                titleBar.setTime(DateFormatUtil.formatTime(entity.getRecordTime(), 6));
            } else if (record.getFunctionId() == 62) {
                titleBar.setPerson("", context.getString(R.string.module_intel_shot_name),
                        UrlUtils.drawableUrl(R.drawable.avatar_intel_shot));
                titleBar.setAction(context.getString(R.string.module_video_detect_result));
                titleBar.setTime(DateFormatUtil.formatTime(entity.getRecordTime(), 6));
            } else {
                titleBar.setPerson(entity.getUserId(), entity.getUserName(), entity.getUserAvatar());
                titleBar.setAction(ActionTextHelper.getActionText(context, record.getFunctionId()));
                titleBar.setTime(DateFormatUtil.formatTime(entity.getRecordTime(), 6));
            }
        }
    }
}
