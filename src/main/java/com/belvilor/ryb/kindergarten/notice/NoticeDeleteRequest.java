/*
 * Sends the MSG_NOTICE_DEL message carrying one notice id. The outcome comes back through the
 * DataHandler callback, which NoticeDetailFragment sets before it calls request.
 */
package com.belvilor.ryb.kindergarten.notice;

import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除通知请求任务
 *
 */
public class NoticeDeleteRequest extends DataHandler
{

    /**
     * 请求消息
     */
    public static final String MESSAGE_NAME = "MSG_NOTICE_DEL";


    /**
     * 构造器
     */
    public NoticeDeleteRequest()
    {
        super(MESSAGE_NAME);
    }


    /**
     * Each call builds a fresh body, so separate sends share no state.
     */
    @Override
    public void request(String noticeId)
    {
        DeleteRequestBody requestBody = new DeleteRequestBody();
        requestBody.noticeId = noticeId;
        send(requestBody);
    }


    /**
     * 删除通知请求
     *
     */
    private class DeleteRequestBody extends NoOpRequest
    {
        /**
         * Written as "noticeId" in toJson; putOpt leaves the key out when the id is null.
         */
        private String noticeId;


        /**
         * @see NoOpRequest#toJson()
         */
        @Override
        public JSONObject toJson()
        {
            JSONObject json = super.toJson();
            try
            {
                json.putOpt("noticeId", noticeId);
            }
            catch (JSONException e)
            {
                Logger.logException(e);
            }
            return json;
        }
    }
}
