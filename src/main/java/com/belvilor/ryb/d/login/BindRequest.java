/*
 * Builds the bind request body: the parent's JSON plus "mobile" and "valiCode" taken from the two
 * setters, which BindMessage fills before sending.
 */
package com.belvilor.ryb.d.login;

import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能： 绑定手机号请求实现
 *
 */
public class BindRequest extends NoOpRequest {

    private String mobile;
    private String valiCode;

    /**
     * 获取Json对象
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // putOpt leaves out null values, so an unset field omits its key instead of writing
            // null.
            json.putOpt("mobile", mobile);
            json.putOpt("valiCode", valiCode);

        }
        catch (JSONException e) {
            // A JSON error is logged, and the object built so far is still returned.
            Logger.logException(e);
        }
        return json;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setValiCode(String valiCode) {
        this.valiCode = valiCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getValiCode() {
        return valiCode;
    }
 }
