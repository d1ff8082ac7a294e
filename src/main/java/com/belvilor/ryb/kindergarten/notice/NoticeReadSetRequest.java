/*
 * Reports a notice as read by sending MSG_NOTICE_READ_SET with the notice id as "contentId". The
 * status comes back through the DataHandler callback, which NoticeDetailFragment sets before it
 * calls markRead.
 */
package com.belvilor.ryb.kindergarten.notice;

import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知阅读设置请求任务
 *
 */
public class NoticeReadSetRequest extends DataHandler
{

    /**
     * 请求消息
     */
    public static final String MESSAGE_NAME = "MSG_NOTICE_READ_SET";


    /**
     * 构造器
     */
    public NoticeReadSetRequest()
    {
        super(MESSAGE_NAME);
    }


    /**
     * A new body is built per call. NoticeDetailFragment skips this call when the notice is
     * already read.
     */
    public void markRead(String contentId)
    {
        ReadSetRequestBody requestBody = new ReadSetRequestBody();
        requestBody.contentId = contentId;
        send(requestBody);
    }


    /**
     * 阅读设置请求消息
     *
     */
    private class ReadSetRequestBody extends NoOpRequest
    {
        String contentId;


        /**
         * @see NoOpRequest#toJson()
         */
        @Override
        public JSONObject toJson()
        {
            JSONObject json = super.toJson();
            try
            {
                // Uses put, where the other notice request bodies use putOpt.
                json.put("contentId", contentId);
            }
            catch (JSONException e)
            {
                Logger.logException(e);
            }

            return json;
        }
    }
}
