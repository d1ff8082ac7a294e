package com.belvilor.ryb.kindergarten.message;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.module.base.BaseEntity;
import com.belvilor.app.comment.Comment;
import com.belvilor.app.util.Logger;

/**
 * 个人消息
 *
 *
 */
public class PersonalMessage extends BaseEntity {

    public static final int TYPE_DEFAULT = 0;

    /**
     * 被@提及
     */
    public static final int TYPE_AT      = 1;

    /**
     * 评论
     */
    public static final int TYPE_COMMENT = 2;

    /**
     * 回复
     */
    public static final int TYPE_REPLY   = 3;

    private int             functionId;
    
    private String          contentId;                  // 互动详情id
    private String          content;                   // 互动内容
    private String          postTime;                  // 发布时间
    private String          readTime;                  // 阅读时间
    /**
     * Derived from the "type" field in parse; true exactly when type is 1 (TYPE_AT).
     */
    private boolean         at;
    private boolean         read;
    private int             type;

    public boolean isAt()
    {
        return at;
    }

    @Override
    public JSONObject toJson() {

        JSONObject object = super.toJson();
        try
        {
            object.putOpt("msgId", getId());
            object.put("functionId", getFunctionId());
            object.putOpt("contentId", getContentId());
            object.putOpt("content", getContent());
            object.putOpt("postTime", getPostTime());
            object.putOpt("readTime", getReadTime());
            object.put("type", isAt() ? 1 : 0);
            object.put("readFlag", isRead() ? 1 : 0);
            object.put("type", getType());
        }
        catch ( JSONException e )
        {
            Logger.logException(e);
        }

        return object;
    }

    public void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public int getType() {
        return type;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    /**
     * Maps this message to a Comment for ReplyButton, keeping id, content, author and post time.
     */
    public Comment toComment() {

        Comment record = new Comment();
        record.setId(getId());
        record.setContent(getContent());
        record.setUserId(getUserId());
        record.setUserName(getUserName());
        record.setCommentTime(getPostTime());

        return record;
    }

    public String getContent() {
        return content;
    }

    public String getContentId() {
        return contentId;
    }

    public int getFunctionId() {
        return functionId;
    }


    public String getPostTime() {
        return postTime;
    }

    public String getReadTime() {
        return readTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setAt(boolean at)
    {
        this.at = at;
    }

    /**
     * Missing keys give optString's and optInt's defaults, so type becomes 0 (TYPE_DEFAULT) when
     * absent.
     */
    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);

        if (null != o) {
            setId(o.optString("msgId"));
            setFunctionId(o.optInt("functionId"));
            setContentId(o.optString("contentId"));
            setContent(o.optString("content"));
            setPostTime(o.optString("postTime"));
            setReadTime(o.optString("readTime"));
            // "type" is read twice: once for the at flag and once for type itself.
            setAt(o.optInt("type") == 1);
            setRead(o.optInt("readFlag") == 1);
            setType(o.optInt("type"));
        }
    }

    public void setRead(boolean read)
    {
        this.read = read;
    }

}
