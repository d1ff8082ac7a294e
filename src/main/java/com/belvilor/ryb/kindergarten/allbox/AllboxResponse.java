/*
 * Base class for Allbox replies. fromJson reads the payload field, Base64-decodes it, parses it as
 * a JSON object and passes its resultData object to parseResultData, which subclasses override.
 * The result code and description are then read from the decoded object, or from the outer JSON
 * when the payload is empty. Because fromJson is final, subclasses can hook in only through
 * parseResultData. toJson writes resultCode and resultDesc flat and does not rebuild an encoded
 * payload.
 */
package com.belvilor.ryb.kindergarten.allbox;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;
import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.StringUtils;

/**
 * Allbox设备返回数据，payload字段为Base64编码的json，子类需要实现resultData字段的解析
 */
public class AllboxResponse extends JsonArrayUtils
    {
    /** 执行结果 **/
    private int resultCode;

    /** 执行结果描述 **/
    private String resultDesc;

    /**
     * 构造
     *
     */
    public AllboxResponse()
        {
        }

    @Override
    public JSONObject toJson()
        {
        JSONObject json = super.toJson();
        try
            {
            json.put("resultCode", getResultCode());
            json.putOpt("resultDesc", getResultDesc());
            }
        catch (JSONException e)
            {
            Logger.logException(e);
            }
        return json;
        }

    /**
     * 设置结果描述
     * 
     * @param resultDesc 结果描述
     */
    public void setResultDesc(String resultDesc)
        {
        this.resultDesc = resultDesc;
        }

    /**
     * 获取执行结果
     * 
     * @return 执行结果
     */
    public int getResultCode()
        {
        return resultCode;
        }

    /**
     * 获取执行结果描述
     * 
     * @return 结果描述
     */
    public String getResultDesc()
        {
        return resultDesc;
        }

    @Override
    public final void fromJson(JSONObject json)
        {
        super.fromJson(json);

        if (json != null)
            {
            try
                {
                // When payload is missing or empty, decoding is skipped and json still refers to
                // the outer object.
                String sData = json.optString("payload");
                if (!StringUtils.isEmpty(sData))
                    {
                    byte[] data = Base64.decode(sData, Base64.NO_WRAP);
                    // new String uses the platform default charset to turn the decoded bytes back
                    // into text.
                    String decoded = new String(data);

                    // Reassigning json makes the result code and description below come from the
                    // decoded payload. If this constructor throws, json stays the outer object and
                    // those fields are read from it instead.
                    json = new JSONObject(decoded);
                    // optJSONObject gives null when resultData is missing or is not an object, so
                    // every parseResultData override must accept null.
                    JSONObject rsltJson = json.optJSONObject("resultData");

                    parseResultData(rsltJson);
                    }
                }
            catch (JSONException e)
                {
                // After a parse failure the exception is only logged, and the result fields are
                // still read from whichever object json refers to.
                Logger.logException(e);
                }

            // A missing resultCode reads as 0. For example, a payload that decodes to
            // {"resultCode":1,"resultDesc":"ok"} gives 1 and "ok".
            setResultCode(json.optInt("resultCode"));
            setResultDesc(json.optString("resultDesc"));
            }
        }

    /**
     * 设置执行结果
     * 
     * @param resultCode 执行结果
     */
    public void setResultCode(int resultCode)
        {
        this.resultCode = resultCode;
        }

    /**
     * 解析resultData字段中的json信息
     * 
     * @param json json对象
     */
    protected void parseResultData(JSONObject json)
        {
        // nothing to do
        }
    }
