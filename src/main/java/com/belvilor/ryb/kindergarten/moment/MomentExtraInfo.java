/*
 * Publish-form bean for a class moment: the base PublishBean fields plus a classify code and a
 * smart-detection switch, turned into and read from JSON. toJson starts from the base object and
 * adds the moment keys. fromJson lets the base read first and then sets fields from the same
 * object. Missing ints read as 0, a missing dynId gives null, and a missing dynDesc gives an empty
 * string.
 */
package com.belvilor.ryb.kindergarten.moment;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;
import com.belvilor.ryb.publish.PublishBean;

/**
 * 课堂时刻的发布扩展信息
 * 
 */
public class MomentExtraInfo extends PublishBean {

    /**
     * MomentPublishFragment sets it from the "x_classify" extra, defaulting to
     * MomentClassify.OTHER's code.
     */
    private int classify;
    /**
     * createTask writes 1 when the face-detect switch is open and 0 when closed; fillEntity turns
     * only 1 into identify status 1.
     */
    private int smartSwitch;

    /**
     * 获取分类
     * 
     */
    public int getClassify() {
        return classify;
    }

    /**
     * 智能检测开关
     * 
     */
    public int getSmartSwitch() {
        return smartSwitch;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = super.toJson();
        try {
            // Mapping: anchor to "dynId", visit type to "visitType", status to "dynType", title to
            // "dynDesc". These keys are shared with MomentInfo.
            jsonObj.putOpt("dynId", getAnchor());
            jsonObj.put("visitType", getVisitType());
            jsonObj.put("dynType", getStatus());
            jsonObj.putOpt("dynDesc", getTitle());

            jsonObj.put("classify", getClassify());
            jsonObj.put("smartSwitch", getSmartSwitch());
        }
        catch (JSONException e) {
            // A failed put is logged, and the object is still returned with whatever keys were
            // written before it.
            Logger.logException(e);
        }
        return jsonObj;
    }

    @Override
    public void fromJson(JSONObject jsonObj) {
        super.fromJson(jsonObj);
        if (jsonObj != null) {
            this.setAnchor(jsonObj.optString("dynId", null));
            this.setType(jsonObj.optInt("visitType"));
            this.setStatus(jsonObj.optInt("dynType"));
            this.setTitle(jsonObj.optString("dynDesc"));

            this.setClassify(jsonObj.optInt("classify"));
            this.setSmartSwitch(jsonObj.optInt("smartSwitch"));
        }
    }

    /**
     * 设置分类
     * 
     */
    public void setClassify(int classify) {
        this.classify = classify;
    }

    /**
     * 设置智能检测开关
     * 
     */
    public void setSmartSwitch(int smartSwitch) {
        this.smartSwitch = smartSwitch;
    }

}
