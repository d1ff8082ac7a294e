/*
 * A praise record with its id and time, serialized under "praiseId" and "praiseTime" on top of the
 * base entity JSON.
 */
package com.belvilor.app.praise;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.module.base.BaseEntity;
import com.belvilor.app.util.Logger;

/**
 * 点赞
 * 
 */
public class Praise extends BaseEntity
{
    /**
     * Praise types handed to PraiseButton's doPraise; the two-argument button constructor uses
     * TYPE_NORMAL.
     */
    public static final int TYPE_NORMAL = 0;

    public static final int TYPE_PRAISED = 1;

    // 点赞时间
    private String praiseTime;

    @Override
    public JSONObject toJson()
    {
        JSONObject json = super.toJson();

        try
        {
            json.putOpt("praiseId", getId());
            json.putOpt("praiseTime", getPraiseTime());
        }
        catch (JSONException e)
        {
            Logger.logException(e);
        }

        return json;
    }

    public void setPraiseTime(String time)
    {
        this.praiseTime = time;
    }

    public String getPraiseTime()
    {
        return praiseTime;
    }

    @Override
    public void fromJson(JSONObject json)
    {
        super.fromJson(json);
        if (json == null)
        {
            return;
        }

        setId(json.optString("praiseId"));
        // The null fallback keeps a missing time as null so that toJson's putOpt omits it, unlike
        // the id, which becomes an empty string.
        setPraiseTime(json.optString("praiseTime", null));

    }
}
