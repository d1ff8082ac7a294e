/*
 * JSON request carrying a function code and an authentication flag, written onto and read from the
 * base class's JSON object.
 */
package com.belvilor.ryb.protocol;

import com.belvilor.app.util.Logger;

import lib.common.base.data.json.JsonArrayUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能（鉴权）请求
 */
public class FunctionRequest extends JsonArrayUtils {

    /**
     * An authFlag equal to 0 means the request passed authentication.
     */
    private static final int DEFAULT_AUTH_FLAG = 0;

    // 功能编码
    private int functionId;

    // 是否通过鉴权
    private int authFlag;

    @Override
    public JSONObject toJson() {
        JSONObject args = super.toJson();

        try {
            args.put("functionId", getFunctionId());
            // The int is boxed to a non-null value, so putOpt always writes this key.
            args.putOpt("authFlag", getAuthFlag());
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return args;
    }

    @Override
    public void fromJson(JSONObject args) {
        super.fromJson(args);

        setFunctionId(args.optInt("functionId"));
        // optInt returns 0 for a missing key. For example, {"functionId":100001} reads back with
        // isAuthenticated() true.
        setAuthFlag(args.optInt("authFlag"));
    }

    public boolean isAuthenticated() {
        return authFlag == DEFAULT_AUTH_FLAG;
    }

    public int getAuthFlag() {
        return authFlag;
    }

    public void setAuthFlag(int authFlag) {
        this.authFlag = authFlag;
    }

    public void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    public int getFunctionId() {
        return functionId;
    }

}
