/*
 * Holds one comment and converts it to and from JSON on top of the base entity's own fields. The
 * comment id travels under the "commentId" key but is stored through the base entity's id. A
 * comment that answers another keeps the parent comment's id, text and author fields beside its
 * own. The resource info is nested as its own JSON object, built and parsed through ResourceInfo.
 */
package com.belvilor.app.comment;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.module.base.BaseEntity;
import com.belvilor.app.util.Logger;

/**
 * 评论
 * 
 */
public class Comment extends BaseEntity
{

    private String commentTime;

    private String content;

    // 评论对应的功能信息
    private ResourceInfo resInfo;

    // 父ID
    private String pId;

    /**
     * Of these parent fields, CommentViewHolder shows pUserId and pUserName only when pId is not
     * empty.
     */
    private String pContent;

    private String pUserId;

    private String pUserName;

    private String pUserAvatar;

    public String getPUserName()
    {
        return pUserName;
    }

    @Override
    public JSONObject toJson()
    {
        // putOpt skips null values, so fields that were never set are left out. Empty strings
        // produced by fromJson are written back as empty strings.
        JSONObject json = super.toJson();

        try
        {
            json.putOpt("commentId", getId());
            json.putOpt("commentTime", getCommentTime());
            json.putOpt("content", getContent());
            json.putOpt("pId", getPId());
            json.putOpt("pContent", getPContent());
            json.putOpt("pUserId", getPUserId());
            json.putOpt("pUserName", getPUserName());
            json.putOpt("pUserAvatar", getPUserAvatar());

            if (null != resInfo)
            {
                json.putOpt("resInfo", resInfo.toJson());
            }
        }
        catch (JSONException e)
        {
            Logger.logException(e);
        }

        return json;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setCommentTime(String commentTime)
    {
        this.commentTime = commentTime;
    }

    public void setPContent(String pContent)
    {
        this.pContent = pContent;
    }

    public void setPId(String pId)
    {
        this.pId = pId;
    }

    public void setPUserAvatar(String pUserAvatar)
    {
        this.pUserAvatar = pUserAvatar;
    }

    public void setPUserId(String pUserId)
    {
        this.pUserId = pUserId;
    }

    public void setPUserName(String pUserName)
    {
        this.pUserName = pUserName;
    }

    public String getContent()
    {
        return content;
    }

    public ResourceInfo getResInfo()
    {
        return resInfo;
    }

    public String getCommentTime()
    {
        return commentTime;
    }

    public String getPContent()
    {
        return pContent;
    }

    public String getPId()
    {
        return pId;
    }

    public String getPUserAvatar()
    {
        return pUserAvatar;
    }

    public String getPUserId()
    {
        return pUserId;
    }

    @Override
    public void fromJson(JSONObject json)
    {
        // Runs before the null check, so the base class also sees a null json. setId below then
        // overrides the id with the value under "commentId".
        super.fromJson(json);
        if (json == null)
        {
            return;
        }

        // optString returns an empty string for a missing key, so each absent field becomes ""
        // rather than null.
        setId(json.optString("commentId"));
        setCommentTime(json.optString("commentTime"));
        setContent(json.optString("content"));
        setPId(json.optString("pId"));
        setPContent(json.optString("pContent"));
        setPUserId(json.optString("pUserId"));
        setPUserName(json.optString("pUserName"));
        setPUserAvatar(json.optString("pUserAvatar"));

        // 评论对应的功能信息
        JSONObject resInfoJson = json.optJSONObject("resInfo");
        // An absent or empty resInfo object leaves the current resInfo untouched instead of
        // clearing it.
        if (null != resInfoJson && resInfoJson.length() > 0)
        {
            resInfo = new ResourceInfo();
            resInfo.fromJson(resInfoJson);
        }
    }

    /**
     * 填充评论对应功能信息
     * 
     * @param resInfo
     */
    public void setResInfo(ResourceInfo resInfo)
    {
        this.resInfo = resInfo;
    }
}
