/*
 * Pages through the resource list with the AbilityListHandler framework, sending the message id
 * chosen by its creator and passing "resList" to the base constructor. setResType and setParams
 * store the query values and call refresh. Each request from createRequest is a ResListRequest,
 * which reads the loader's resType and studentId only when it is turned into JSON, so whatever
 * values are current at that moment are sent.
 */
package com.belvilor.ryb.cloudalbum;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.component.message.request.BaseRequest;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.util.Logger;

/**
 * Class <code>ResListLoader</code>
 * <p>
 * 沿用基类的分页查询的框架
 */
public class ResListLoader extends AbilityListHandler<ResourceInfo> {

    /**
     * 家长端使用
     */
    public static final String FAMILY_LIST_MSG = "MSG_RES_LIST_FAMILY";

    /**
     * 非家长端使用
     */
    public static final String PERSON_LIST_MSG = "MSG_RES_LIST_PERSON";

    /**
     * Sent as resType in every request; per the fragment, 0 means photos and 2 means videos.
     */
    private int resType;

    /**
     * Set only through setParams on the parent path, and null otherwise.
     */
    private String studentId;

    public ResListLoader(String messageId) {
        super(messageId, ResourceInfo.class, "resList");
    }

    /**
     * 按资源类型重新加载
     *
     * @param resType 资源类型
     */
    public void setResType(int resType) {
        this.resType = resType;
        refresh();
    }

    @Override
    protected BaseRequest createRequest(String msgKey){
        BaseRequest request = new ResListRequest();
        request.setKey(msgKey);

        return request;
    }

    /**
     * 家长端：切换学生时
     *
     * @param resType 资源类型
     * @param studentId 学生编号，可为空
     */
    public void setParams(int resType, String studentId) {
        this.resType = resType;
        this.studentId = studentId;

        refresh();
    }

    @Override
    protected void onDataLoaded(List<ResourceInfo> posts) {
        // 不做处理
    }

    /**
     * Class <code>ResListRequest</code>
     * <p>
     * 请求 request
     */
    private class ResListRequest extends BaseRequest {

        @Override
        public JSONObject toJson(){
            JSONObject jsonObj = super.toJson();

            try {
                jsonObj.put("resType", resType);
                // putOpt skips a null value, so requests without a chosen student carry no
                // studentId key.
                jsonObj.putOpt("studentId", studentId);
            } catch (JSONException e) {
                // On a JSON failure the error is logged, and the request keeps whatever fields
                // were already put.
                Logger.logException(e);
            }

            return jsonObj;
        }
    }
}
