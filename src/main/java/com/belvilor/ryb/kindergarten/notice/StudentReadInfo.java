/*
 * Holds one student's reading state for a notice: the id and name from the contact parent, plus
 * the read flag and time and the reminder flag and time. JSON may name the person under user keys
 * or student keys, and compareTo puts read entries before unread ones.
 */
package com.belvilor.ryb.kindergarten.notice;

import android.support.annotation.NonNull;

import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生阅读信息
 *
 */
public class StudentReadInfo extends ContactItem implements Comparable<StudentReadInfo>
{
    /**
     * 已读状态
     */
    public static final int FLAG_READ = 1;

    /**
     * The unread state, and also what fromJson gives when "readFlag" is missing.
     */
    public static final int FLAG_UNREAD = 0;


    /**
     * toJson and fromJson never touch this field; they handle the name through the parent's
     * getName and setName.
     */
    private String userName;

    /**
     * 读取标记
     */
    private int readFlag;

    /**
     * 读时间
     */
    private String readTime;

    /**
     * 催办标志
     */
    private int remindFlag;

    /**
     * 最新催办时间
     */
    private String remindTime;


    @Override
    public JSONObject toJson()
    {
        // Starts from a new object instead of the parent's JSON. Id and name are written under
        // both the user keys and the student keys, so fromJson's first branch reads them back.
        JSONObject json = new JSONObject();

        try
        {
            json.putOpt("userId", getId());
            json.putOpt("userName", getName());
            json.putOpt("studentId", getId());
            json.putOpt("studentName", getName());
            json.put("readFlag", getReadFlag());
            json.putOpt("readTime", getReadTime());
            json.put("remindFlag", getRemindFlag());
            json.putOpt("remindTime", getRemindTime());
        }
        catch (JSONException e)
        {
            Logger.logException(e);
        }

        return json;
    }


    public void setReadFlag(int readFlag)
    {
        this.readFlag = readFlag;
    }


    public void setRemindFlag(int remindFlag)
    {
        this.remindFlag = remindFlag;
    }


    public void setUserName(String userName)
    {
        this.userName = userName;
    }


    public void setReadTime(String readTime)
    {
        this.readTime = readTime;
    }


    public void setRemindTime(String remindTime)
    {
        this.remindTime = remindTime;
    }


    public String getUserName()
    {
        return userName;
    }


    public int getReadFlag()
    {
        return readFlag;
    }


    public String getReadTime()
    {
        return readTime;
    }


    public int getRemindFlag()
    {
        return remindFlag;
    }


    public String getRemindTime()
    {
        return remindTime;
    }


    public boolean isRead()
    {
        return getReadFlag() == FLAG_READ;
    }


    @Override
    public void fromJson(JSONObject json)
    {
        if (json != null)
        {
            // userId wins when both keys are present. When neither is present, id and name keep
            // their earlier values.
            if (json.has("userId"))
            {
                setId(json.optString("userId"));

                setName(json.optString("userName"));
            }
            else if (json.has("studentId"))
            {
                setId(json.optString("studentId"));

                setName(json.optString("studentName"));
            }

            // A missing int becomes 0 (FLAG_UNREAD) and a missing string becomes "".
            setReadFlag(json.optInt("readFlag"));

            setReadTime(json.optString("readTime"));

            setRemindFlag(json.optInt("remindFlag"));
            setRemindTime(json.optString("remindTime"));
        }
    }


    @Override
    public int compareTo(@NonNull StudentReadInfo another)
    {
        // With equal flags, entries sort by read time text in ascending order. With different
        // flags, the result is the other flag minus this one: an unread entry (0) compared with a
        // read one (1) gives 1, so the read entry comes first.
        if (another.getReadFlag() == getReadFlag())
        {
            return String.valueOf(getReadTime()).compareTo(String.valueOf(another.getReadTime()));
        }

        return another.getReadFlag() - getReadFlag();
    }
}
