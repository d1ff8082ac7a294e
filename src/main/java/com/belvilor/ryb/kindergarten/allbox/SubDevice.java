/*
 * Holds one sub-device entry from the sub-device list reply: channel id, serial number, name,
 * status and recording status. toJson and fromJson mirror each other over the keys channelId,
 * devSn, devName, devStatus and recordStatus, after the ListItem base handles its own part. getId
 * returns the channel id rather than the serial number, so the channel id identifies the item.
 * SubDeviceListResponse builds these objects from its devList array through
 * JsonArrayUtils.parseList.
 */
package com.belvilor.ryb.kindergarten.allbox;

import org.json.JSONException;
import org.json.JSONObject;

import common.lib.base.model.ListItem;
import com.belvilor.app.util.Logger;

public class SubDevice extends ListItem
    {
    /** 通道编号 **/
    private String channelId;

    /** 子设备序列号 **/
    private String devSn;

    /** 子设备名称 **/
    private String devName;

    /** 子设备状态 **/
    private int devStatus;

    /** 子设备录像状态 **/
    private int recordStatus;

    /**
     * 构造
     *
     */
    public SubDevice()
        {
        }

    @Override
    public JSONObject toJson()
        {
        // The base class's JSON object is extended, so its fields are kept.
        JSONObject json = super.toJson();
        try
            {
            // Null strings are dropped by putOpt, but devStatus and recordStatus are boxed ints
            // that are never null, so both are always written.
            json.putOpt("channelId", getId());
            json.putOpt("devSn", getDevSn());
            json.putOpt("devName", getName());
            json.putOpt("devStatus", getDevStatus());
            json.putOpt("recordStatus", getRecordStatus());
            }
        catch (JSONException e)
            {
            // A JSONException stops only the remaining puts, and the partial object is still
            // returned.
            Logger.logException(e);
            }
        return json;
        }

    /**
     * 设置通道编号
     * 
     * @param channelId 通道编号
     */
    public void setChannelId(String channelId)
        {
        this.channelId = channelId;
        }

    /**
     * 设置子设备名称
     * 
     * @param devName 子设备名称
     */
    public void setDevName(String devName)
        {
        this.devName = devName;
        }

    /**
     * 设置子设备序列号
     * 
     * @param devSn 序列号
     */
    public void setDevSn(String devSn)
        {
        this.devSn = devSn;
        }

    @Override
    public String getId()
        {
        // The channel id, not devSn, is used as this item's id.
        return channelId;
        }

    public String getName()
        {
        return devName;
        }

    /**
     * 获取子设备录像状态
     * 
     * @return 录像状态
     */
    public int getRecordStatus()
        {
        // No named constants exist for this value here; it is returned exactly as received.
        return recordStatus;
        }

    /**
     * 获取子设备序列号
     * 
     * @return 序列号
     */
    public String getDevSn()
        {
        return devSn;
        }

    /**
     * 获取子设备状态
     * 
     * @return 状态
     */
    public int getDevStatus()
        {
        return devStatus;
        }

    /**
     * 设置子设备状态
     * 
     * @param devStatus 状态
     */
    public void setDevStatus(int devStatus)
        {
        this.devStatus = devStatus;
        }

    @Override
    public void fromJson(JSONObject json)
        {
        super.fromJson(json);

        // The opt calls run only on a non-null object; the base class has already been given the
        // argument.
        if (json != null)
            {
            // Missing string keys give empty strings, so every field is overwritten on each parse.
            setChannelId(json.optString("channelId"));
            setDevSn(json.optString("devSn"));
            setDevName(json.optString("devName"));
            // Missing status values become 0 rather than keeping their previous value.
            setDevStatus(json.optInt("devStatus"));
            setRecordStatus(json.optInt("recordStatus"));
            }
        }

    /**
     * 设置子设备录像状态
     * 
     * @param recordStatus 录像状态
     */
    public void setRecordStatus(int recordStatus)
        {
        this.recordStatus = recordStatus;
        }

    }
