/*
 * Extends the comment JSON with the function id and the content id the comment belongs to.
 */
package com.belvilor.app.comment;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;

/**
 * 发布内容评论
 * 
 */
public class FunctionComment extends Comment
{
    private int functionId;

    // 评论内容ID
    private String contentId;

    public String getContentId()
    {
        return contentId;
    }

    public int getFunctionId()
    {
        return functionId;
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json = super.toJson();
        try
        {
            // Zero, the int default, counts as unset and is left out. putOpt below likewise omits
            // a null contentId.
            if (functionId > 0)
            {
                json.put("functionId", functionId);
            }
            json.putOpt("contentId", contentId);
        }
        catch (JSONException e)
        {
            Logger.logException(e);
        }

        return json;
    }

    public void setFunctionId(int functionId)
    {
        this.functionId = functionId;
    }

    public void setContentId(String contentId)
    {
        this.contentId = contentId;
    }
}
