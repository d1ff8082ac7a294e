/*
 * Reply to a preview-URL request. AllboxResponse decodes the payload and passes its resultData
 * object here, and only the url field is kept from it.
 */
package com.belvilor.ryb.kindergarten.allbox;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;

public class PreviewUrlResponse extends AllboxResponse
    {
    /** 访问地址 **/
    private String url;

    /**
     * 构造
     *
     */
    public PreviewUrlResponse()
        {
        }

    @Override
    public JSONObject toJson()
        {
        JSONObject json = super.toJson();
        try
            {
            // The URL string is written directly as resultData rather than as an object with a url
            // key, so this output is not in the form parseResultData reads.
            json.putOpt("resultData", getUrl());
            }
        catch (JSONException e)
            {
            Logger.logException(e);
            }
        return json;
        }

    @Override
    protected void parseResultData(JSONObject json)
        {
        super.parseResultData(json);

        // A null resultData leaves the current URL unchanged.
        if (json != null)
            {
            // A missing url key gives an empty string, not null.
            setUrl(json.optString("url"));
            }
        }

    /**
     * 获取访问地址
     * 
     * @return 地址
     */
    public String getUrl()
        {
        return url;
        }

    /**
     * 设置访问地址
     * 
     * @param url 地址
     */
    public void setUrl(String url)
        {
        this.url = url;
        }
    }
