/*
 * Loads per-class reading statistics for one notice. It sends MSG_NOTICE_READ_STAT with the notice
 * id as "contentId" and passes the parent handler ClassReadInfo and the key "classList" for the
 * returned items. onDataLoaded sorts the loaded list in place, and NoticeReadFragment receives the
 * results through the callback it sets.
 */
package com.belvilor.ryb.kindergarten.notice;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.component.message.request.BaseRequest;
import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * 通知阅读统计请求任务
 *
 */
public class NoticeReadStatRequest extends AbilityListHandler<ClassReadInfo>
{

    /**
     * 请求消息
     */
    public static final String MESSAGE_NAME = "MSG_NOTICE_READ_STAT";


    /**
     * 构造器
     */
    public NoticeReadStatRequest()
    {
        // The parent receives the message name, the item class used to build each entry, and the
        // "classList" key.
        super(MESSAGE_NAME, ClassReadInfo.class, "classList");
    }


    /**
     * Sent with sendRequest and a BaseRequest body, unlike the other notice requests.
     */
    public void loadReadStat(String contentId)
    {
        ReadStatRequestBody requestBody = new ReadStatRequestBody();
        requestBody.contentId = contentId;
        sendRequest(requestBody);
    }


    /**
     * 阅读统计请求消息
     *
     */
    private class ReadStatRequestBody extends BaseRequest
    {
        String contentId;


        /**
         * @see BaseRequest#toJson()
         */
        @Override
        public JSONObject toJson()
        {
            JSONObject json = super.toJson();
            try
            {
                json.put("contentId", contentId);
            }
            catch (JSONException e)
            {
                Logger.logException(e);
            }

            return json;
        }
    }

    /**
     * 数据排序
     *
     * @see AbilityListHandler#sortList(List)
     */
    @Override
    protected void onDataLoaded(List<ClassReadInfo> list)
    {
        // Sorts in place with ClassReadInfo.compareTo, which puts class names in descending order.
        Collections.sort(list);
    }
}
