/*
 * Represents one right granted by a service, with id, name, description, linked function id and
 * type, as a ListItem whose getId returns the right id. Its JSON uses prefixed keys such as
 * userRightId and userRightType, read and written symmetrically by fromJson and toJson.
 */
package com.belvilor.ryb.service.right;

import common.lib.base.model.ListItem;
import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台服务子权限
 *
 */
public class UserRight extends ListItem
{
    /**
     * Values for the type field; TYPE_DEFAULT is also what fromJson assigns when userRightType is
     * absent.
     */
    public static final int TYPE_NONE = 0;

    public static final int TYPE_DEFAULT = 1;

    /**
     * 权限id
     */
    private String id;

    /**
     * 权限名称
     */
    private String name;

    /**
     * 权限描述
     */
    private String desc;

    /**
     * 权限对应的功能id
     */
    private int functionId;

    /**
     * 权限类型<br>
     * 0:无，1:默认权限
     */
    private int type;

    @Override
    public JSONObject toJson()
    {
        JSONObject json = super.toJson();

        try
        {
            json.putOpt("userRightId", getId());
            json.putOpt("userRightName", getName());
            json.putOpt("userRightDesc", getDesc());
            json.put("functionId", getFunctionId());
            json.put("userRightType", getType());
        }
        catch (JSONException e)
        {
            Logger.logException(e);
        }

        return json;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Overrides ListItem's id, so code working with ListItem sees the right id.
     */
    @Override
    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public int getType()
    {
        return type;
    }

    public String getDesc()
    {
        return desc;
    }

    public int getFunctionId()
    {
        return functionId;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * 反序列化
     */
    @Override
    public void fromJson(JSONObject json)
    {
        super.fromJson(json);
        if (json != null)
        {
            setId(json.optString("userRightId"));
            setName(json.optString("userRightName"));
            setDesc(json.optString("userRightDesc"));
            // Absent keys fall back to -1 for functionId and TYPE_DEFAULT for type, unlike the 0
            // that optInt gives without a default; a right with no userRightType is thus a default
            // right, not TYPE_NONE.
            setFunctionId(json.optInt("functionId", -1));
            setType(json.optInt("userRightType", TYPE_DEFAULT));
        }
    }

    public void setFunctionId(int functionId)
    {
        this.functionId = functionId;
    }
}
