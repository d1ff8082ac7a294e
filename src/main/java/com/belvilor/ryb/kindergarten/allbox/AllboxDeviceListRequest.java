/*
 * Asks for the Allbox devices that belong to one school. It sends a MSG_GET_ALLBOX_INFO request
 * whose body carries a schoolId, with the base handler configured for AllboxDevice items under the
 * devList key. requestBySchoolId builds a new SchoolQuery for each call and hands it to the
 * inherited sendRequest. onDataLoaded does nothing with the parsed list here.
 */
package com.belvilor.ryb.kindergarten.allbox;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;

/**
 * 获取Allbox设备信息请求
 */
public class AllboxDeviceListRequest extends AbilityListHandler<AllboxDevice>
    {
    /** 获取Allbox设备信息消息 **/
    public static final String ALLBOX_INFO_MESSAGE = "MSG_GET_ALLBOX_INFO";

    /**
     * 构造获取Allbox设备信息请求任务
     *
     */
    public AllboxDeviceListRequest()
        {
        super(ALLBOX_INFO_MESSAGE, AllboxDevice.class, "devList");
        }

    /**
     * 通过幼儿园编号获取设备信息
     * 
     * @param schoolId 幼儿园编号
     */
    public void requestBySchoolId(String schoolId)
        {
        SchoolQuery query = new SchoolQuery();

        query.schoolId = schoolId;

        // Each call sends its own query object, so earlier school ids are not reused.
        sendRequest(query);
        }

    @Override
    protected void onDataLoaded(List<AllboxDevice> list)
        {
        // nothing to do
        }

    /**
     * 以幼儿园id作为参数
     */
    private class SchoolQuery extends NoOpRequest
        {
        /** 幼儿园id **/
        String schoolId;

        @Override
        public JSONObject toJson()
            {
            JSONObject json = super.toJson();
            try
                {
                // A null schoolId leaves the key out, because putOpt skips null values.
                json.putOpt("schoolId", schoolId);
                }
            catch (JSONException e)
                {
                Logger.logException(e);
                }
            return json;
            }

        }
    }
