/*
 * Loads one notice's detail with the MSG_NOTICE_DETAIL message, sending the notice id as
 * "contentId". The answer is built into a NoticeInfo through the class given to the parent task
 * and is handed to its ResponseCallback. NoticeDetailFragment calls loadDetail once per opened
 * notice and stops the task in onDestroy.
 */
package com.belvilor.ryb.kindergarten.notice;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载校通知信息详情请求任务
 *
 */
public class NoticeDetailRequest extends CancelableTask<NoticeInfo>
{

    /**
     * 请求消息
     */
    public static final String MESSAGE_NAME = "MSG_NOTICE_DETAIL";


    /**
     * 构造器
     */
    public NoticeDetailRequest()
    {
        super(MESSAGE_NAME, NoticeInfo.class);
    }


    /**
     * Builds a new body per call. The contentId passed here is the notice id.
     */
    public void loadDetail(String contentId)
    {
        DetailRequestBody requestBody = new DetailRequestBody();
        requestBody.setContentId(contentId);
        send(requestBody);
    }


    /**
     * 获取公告详细请求消息对象
     *
     */
    private class DetailRequestBody extends NoOpRequest
    {
        private String contentId;


        /**
         * @see NoOpRequest#toJson()
         */
        @Override
        public JSONObject toJson()
        {
            JSONObject json = super.toJson();
            try
            {
                // putOpt omits the key when contentId is null.
                json.putOpt("contentId", contentId);
            }
            catch (JSONException e)
            {
                Logger.logException(e);
            }
            return json;
        }


        public void setContentId(String contentId)
        {
            this.contentId = contentId;
        }


        public String getContentId()
        {
            return contentId;
        }
    }
}
