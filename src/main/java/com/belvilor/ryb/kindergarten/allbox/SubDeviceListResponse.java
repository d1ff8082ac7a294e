/*
 * Reply to the sub-device list command. AllboxResponse decodes the payload and passes resultData
 * to parseResultData, which turns its devList array into SubDevice objects through each
 * SubDevice's fromJson.
 */
package com.belvilor.ryb.kindergarten.allbox;

import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;
import lib.common.base.data.json.JsonArrayUtils;

/**
 * 获取子设备列表响应消息
 */
public class SubDeviceListResponse extends AllboxResponse
    {
    /** 子设备列表 **/
    private List<SubDevice> subDevices;

    /**
     * 构造获取子设备列表响应消息
     *
     */
    public SubDeviceListResponse()
        {
        }

    @Override
    public JSONObject toJson()
        {
        JSONObject json = super.toJson();
        try
            {
            // The list is written directly as a resultData array, not wrapped under devList, so
            // this output is not in the form parseResultData reads.
            json.putOpt("resultData", JsonArrayUtils.toJsonArray((Collection) getSubDevices()));
            }
        catch (JSONException e)
            {
            Logger.logException(e);
            }
        return json;
        }

    /**
     * 设置子设备列表
     * 
     * @param subDevices 子设备列表
     */
    public void setSubDevices(List<SubDevice> subDevices)
        {
        this.subDevices = subDevices;
        }

    @Override
    protected void parseResultData(JSONObject json)
        {
        super.parseResultData(json);

        // A null resultData leaves the list as it was, which is null if it was never set.
        if (json != null)
            {
            // optJSONArray gives null when devList is missing or is not an array; the resulting
            // list then depends on parseList.
            setSubDevices(JsonArrayUtils.parseList(SubDevice.class, json.optJSONArray("devList")));
            }
        }

    /**
     * 获取子设备列表
     * 
     * @return 子设备列表
     */
    public List<SubDevice> getSubDevices()
        {
        // The stored list itself is returned, not a copy.
        return subDevices;
        }
    }
