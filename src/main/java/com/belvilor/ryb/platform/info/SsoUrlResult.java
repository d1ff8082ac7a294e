/*
 * Holds the single sign-on URL returned by the server and maps it to and from the "ssoSysUrl" JSON
 * key.
 */
package com.belvilor.ryb.platform.info;

import lib.common.base.data.json.JsonArrayUtils;

import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoUrlResult extends JsonArrayUtils
{
    private String ssoSysUrl;

    @Override
    public JSONObject toJson()
    {
        JSONObject json = super.toJson();

        try
        {
            // putOpt leaves the key out when the URL is null.
            json.putOpt("ssoSysUrl", getSsoSysUrl());
        }
        catch (JSONException e)
        {
            Logger.logException(e);
        }

        return json;
    }

    public void setSsoSysUrl(String ssoSysUrl)
    {
        this.ssoSysUrl = ssoSysUrl;
    }

    public String getSsoSysUrl()
    {
        return ssoSysUrl;
    }

    @Override
    public void fromJson(JSONObject json)
    {
        super.fromJson(json);
        if (json != null)
        {
            // A missing key gives an empty string, not null.
            setSsoSysUrl(json.optString("ssoSysUrl"));
        }
    }
}
