/*
 * Adds praise state and count to a base entity and always writes them to its JSON under
 * "isPraised" and "praiseCount".
 */
package com.belvilor.app.praise;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.module.base.BaseEntity;
import com.belvilor.app.util.Logger;

/**
 * 点赞实体
 * 
 */
public abstract class PraiseEntity extends BaseEntity implements Praisable
{
    // 点赞状态: 1:已点赞 0:末点赞
    private int praised;

    // 点赞数
    private int praiseCount;

    public void setPraised(boolean praised)
    {
        // Stored as an int so it maps directly to the isPraised JSON value. Only exactly 1 reads
        // back as praised, so after setPraisedState(2) the entity is not praised yet still
        // serializes as 2.
        this.praised = praised ? 1 : 0;
    }

    @Override
    public boolean isPraised()
    {
        return 1 == praised;
    }

    public void setPraisedState(int praised)
    {
        this.praised = praised;
    }

    @Override
    public int getPraiseCount()
    {
        return praiseCount;
    }

    public int getPraisedState()
    {
        return praised;
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json = super.toJson();
        try
        {
            json.put("isPraised", getPraisedState());
            json.put("praiseCount", getPraiseCount());
        }
        catch (JSONException e)
        {
            Logger.logException(e);
        }

        return json;
    }

    public void setPraiseCount(int praiseCount)
    {
        // Negative counts clamp to zero; for example, -3 becomes 0.
        if (praiseCount < 0)
        {
            praiseCount = 0;
        }

        this.praiseCount = praiseCount;
    }

    @Override
    public void fromJson(JSONObject json)
    {
        super.fromJson(json);
        if (json != null)
        {
            // Missing keys read as 0, meaning not praised and zero praises.
            setPraisedState(json.optInt("isPraised"));
            setPraiseCount(json.optInt("praiseCount"));
        }
    }
}
