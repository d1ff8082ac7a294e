/*
 * Holds one Allbox device's id, name, IP, online state, hotspot state and channel list, and
 * converts them to and from JSON with the keys devId, devName, devIp, status, hotStatus and
 * channelList. The channel list is nested: toJson turns it into an array through
 * JsonArrayUtils.toJsonArray, and fromJson builds AllboxChannel objects through
 * JsonArrayUtils.parseList. Each AllboxChannel's own toJson and fromJson therefore set the format
 * of the array elements. AllboxDeviceListRequest names this class as the item type of its device
 * list.
 */
package com.belvilor.ryb.kindergarten.allbox;

import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import common.lib.base.model.ListItem;
import com.belvilor.app.util.Logger;
import lib.common.base.data.json.JsonArrayUtils;

/**
 * Allbox设备信息
 */
public class AllboxDevice extends ListItem
    {
    /** 设备离线 **/
    public static final int STATUS_OFFLINE = 0;

    /** 设备在线 **/
    public static final int STATUS_ONLINE = 1;

    /** 暂无激活热点 **/
    public static final int HOT_STATUS_NONE = 0;

    /** 该设备存在一个激活热点 **/
    public static final int HOT_STATUS_ACTIVE = 1;

    /** 该设备的所有热点均未被激活且该设备已被其他用户使用 **/
    public static final int HOT_STATUS_BUSY = 2;

    /** 设备编号 **/
    private String deviceId;

    /** 设备名称 **/
    private String deviceName;

    /** 设备当前ip **/
    private String deviceIp;

    /** 设备状态 **/
    private int status;

    /** 热点状态 */
    private int hotStatus;

    /** 设备包含的通道列表 **/
    private List<AllboxChannel> channelList;

    /**
     * 构造设备
     *
     */
    public AllboxDevice()
        {
        }

    @Override
    public JSONObject toJson()
        {
        // The base class's JSON object is extended, so fields that ListItem writes stay in the
        // result.
        JSONObject json = super.toJson();
        try
            {
            // putOpt drops null strings, so an unset id, name or IP leaves its key out; status and
            // hotStatus are always written.
            json.putOpt("devId", getId());
            json.putOpt("devName", getName());
            json.putOpt("devIp", getDeviceIp());
            json.put("status", getStatus());
            json.put("hotStatus", getHotStatus());
            // The raw Collection cast drops the element type so the channel list can be handed to
            // the generic array helper.
            json.put("channelList", JsonArrayUtils.toJsonArray((Collection) getChannelList()));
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
     * 设置设备编号
     * 
     * @param deviceId 设备编号
     */
    public void setDeviceId(String deviceId)
        {
        this.deviceId = deviceId;
        }

    /**
     * 设置设备ip
     * 
     * @param deviceIp 设备当前ip
     */
    public void setDeviceIp(String deviceIp)
        {
        this.deviceIp = deviceIp;
        }

    /**
     * 设置设备名称
     * 
     * @param deviceName 设备名称
     */
    public void setDeviceName(String deviceName)
        {
        this.deviceName = deviceName;
        }

    @Override
    public String getId()
        {
        return deviceId;
        }

    public String getName()
        {
        return deviceName;
        }

    /**
     * 获取设备下所有的通道列表
     * 
     * @return 通道列表，可能为空
     */
    public List<AllboxChannel> getChannelList()
        {
        // The stored list itself is returned, so changes a caller makes to it change this device.
        // It is null until setChannelList or fromJson sets it.
        return channelList;
        }

    /**
     * 获取设备当前ip
     * 
     * @return 当前ip
     */
    public String getDeviceIp()
        {
        return deviceIp;
        }

    /**
     * 获取设备热点状态
     * 
     * @return 热点状态
     * @see #HOT_STATUS_NONE
     * @see #HOT_STATUS_ACTIVE
     * @see #HOT_STATUS_BUSY
     */
    public int getHotStatus()
        {
        return hotStatus;
        }

    /**
     * 获取设备在线状态
     * 
     * @return 在线状态
     * 
     * @see #STATUS_OFFLINE
     * @see #STATUS_ONLINE
     */
    public int getStatus()
        {
        return status;
        }

    /**
     * 设置设备在线状态
     * 
     * @param status 在线状态
     * 
     * @see #STATUS_OFFLINE
     * @see #STATUS_ONLINE
     */
    public void setStatus(int status)
        {
        this.status = status;
        }

    /**
     * 设置通道列表
     * 
     * @param channelList 通道列表
     */
    public void setChannelList(List<AllboxChannel> channelList)
        {
        // The caller's list is stored by reference.
        this.channelList = channelList;
        }

    @Override
    public void fromJson(JSONObject json)
        {
        super.fromJson(json);

        // The opt calls below run only on a non-null object; the base class has already been given
        // the argument.
        if (json != null)
            {
            setDeviceId(json.optString("devId"));
            setDeviceName(json.optString("devName"));
            setDeviceIp(json.optString("devIp"));
            // Unlike AllboxChannel, a missing status or hotStatus becomes 0 (STATUS_OFFLINE,
            // HOT_STATUS_NONE) instead of keeping the current value.
            setStatus(json.optInt("status"));
            setHotStatus(json.optInt("hotStatus"));
            // optJSONArray gives null when channelList is missing or is not an array. What the
            // list becomes in that case depends on parseList.
            setChannelList(JsonArrayUtils.parseList(AllboxChannel.class, json.optJSONArray("channelList")));
            }
        }

    /**
     * 设置设备热点状态
     * 
     * @param hotStatus 热点状态
     * 
     * @see #HOT_STATUS_NONE
     * @see #HOT_STATUS_ACTIVE
     * @see #HOT_STATUS_BUSY
     */
    public void setHotStatus(int hotStatus)
        {
        this.hotStatus = hotStatus;
        }
    }
