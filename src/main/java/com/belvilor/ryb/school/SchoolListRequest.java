/*
 * Requests the school list from the server as MSG_SCHOOL_LIST and hands the base handler
 * SchoolInfo as the item type and "schoolList" as its list key. requestSchools and requestByMobile
 * each replace the stored params and call refresh. createRequest gives the base handler that
 * params object with its key set, and sendRequest posts it to the configured server URL. Each
 * loaded list is sorted in place by SchoolInfo.compareTo.
 */
package com.belvilor.ryb.school;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.component.message.request.BaseRequest;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.app.BaseApplication;

import lib.base.core.net.RequestSender;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询学校列表
 *
 */
public class SchoolListRequest extends AbilityListHandler<SchoolInfo> {

    /**
     * 查询学校列表
     */
    private static final String MESSAGE_NAME = "MSG_SCHOOL_LIST";

    /**
     * Shared between the request methods and createRequest; replaced wholesale on every search so
     * no field carries over from the previous one.
     */
    private SchoolListParams params;

    public SchoolListRequest() {
        super(MESSAGE_NAME, SchoolInfo.class, "schoolList");
    }

    /**
     * 请求学校列表
     *
     * @param schoolId   学校ID
     * @param schoolName 学校名字
     */
    public void requestSchools(String schoolId, String schoolName) {
        // A fresh object is used, so a name or id search never sends the mobile number from an
        // earlier call.
        params = new SchoolListParams();
        params.schoolId = schoolId;
        params.schoolName = schoolName;
        refresh();
    }

    @Override
    protected void onDataLoaded(List<SchoolInfo> items) {
        // Sorts in place by each school's sort field, ascending.
        Collections.sort(items);
    }

    @Override
    protected BaseRequest createRequest(String key) {
        // Covers a refresh before either request method has run; the same object is then reused
        // and only its key changes.
        if (null == params) {
            params = new SchoolListParams();
        }
        params.setKey(key);
        return params;
    }

    /**
     * 请求学校列表
     *
     * @param mobile 手机号
     */
    public void requestByMobile(String mobile) {
        params = new SchoolListParams();
        params.mobile = mobile;
        refresh();
    }

    /**
     * 发送消息到服务端
     *
     * @return 发送结果
     */
    @Override
    protected int sendRequest() {
        String serverUrl = BaseApplication.getFrameConfig().getServerUrl();
        // Serializes whatever getRequest returns and sends it to the app's configured server with
        // this handler as the receiver; the int result of send is passed back unchanged.
        return RequestSender.getInstance().send(serverUrl, getRequest().toJson(), this);
    }

    /**
     * 学校列表请求参数
     *
     */
    private class SchoolListParams extends BaseRequest {
        /**
         * 学校id
         */
        String schoolId;
        /**
         * 学校名称
         */
        String schoolName;

        /**
         * 手机号
         */
        String mobile;

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();

            try {
                // putOpt drops null fields, so only the fields set by the chosen request method
                // reach the server.
                json.putOpt("schoolId", schoolId);
                json.putOpt("schoolName", schoolName);
                json.putOpt("mobile", mobile);
            } catch (JSONException e) {
                Logger.logException(e);
            }

            return json;
        }
    }
}
