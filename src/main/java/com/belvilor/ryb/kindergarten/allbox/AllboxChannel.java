/*
 * Holds one device channel's number, name, description, online state and recording state, and
 * converts them to and from a JSON object with the keys channelNum, channelName, channelData,
 * status and recordStatus. toJson and fromJson each let the ListItem base handle its own part
 * first and then handle these five keys, so the two methods mirror each other. getId and getName
 * are overridden to return the channel number and the channel name.
 */
package com.belvilor.ryb.kindergarten.allbox;

import org.json.JSONException;
import org.json.JSONObject;

import common.lib.base.model.ListItem;
import com.belvilor.app.util.Logger;

/**
 * 设备通道信息
 */
public class AllboxChannel extends ListItem
    {
    /** 通道不在线 **/
    public static final int STATUS_OFF = 0;

    /** 通道在线 **/
    public static final int STATUS_ON = 1;

    /** 录像关闭 **/
    public static final int RECORD_OFF = 0;

    /** 录像开启 **/
    public static final int RECORD_ON = 1;

    /** 录像暂停 **/
    public static final int RECORD_PAUSED = 2;

    /** 通道编号 **/
    private String channelNum;

    /** 通道名称 **/
    private String channelName;

    /** 通道描述信息 **/
    private String channelData;

    /** 通道在线状态 **/
    private int status;

    /** 通道录像状态 **/
    private int recordStatus;

    /**
     * 构造
     *
     */
    public AllboxChannel()
        {
        }

    @Override
    public JSONObject toJson()
        {
        // The base class's JSON object is extended rather than replaced, so any fields that
        // ListItem writes are kept.
        JSONObject json = super.toJson();
        try
            {
            // putOpt skips null values, so an unset number, name or description leaves its key
            // out. status and recordStatus use put, so they are always written, as 0 when they
            // were never set.
            json.putOpt("channelNum", getId());
            json.putOpt("channelName", getName());
            json.putOpt("channelData", getChannelData());
            json.put("status", getStatus());
            json.put("recordStatus", getRecordStatus());
            }
        catch (JSONException e)
            {
            // A JSONException stops only the remaining puts; the partly filled object is still
            // returned.
            Logger.logException(e);
            }
        return json;
        }

    /**
     * 设置通道编号
     * 
     * @param channelNum ：通道编号
     */
    public void setChannelNum(String channelNum)
        {
        this.channelNum = channelNum;
        }

    /**
     * 设置通道名称
     * 
     * @param channelName ：通道名称
     */
    public void setChannelName(String channelName)
        {
        this.channelName = channelName;
        }

    /**
     * 设置通道描述信息
     * 
     * @param channelData ：通道描述信息
     */
    public void setChannelData(String channelData)
        {
        this.channelData = channelData;
        }

    @Override
    public String getId()
        {
        return channelNum;
        }

    public String getName()
        {
        return channelName;
        }

    /**
     * 获取通道描述信息
     * 
     * @return 描述串
     */
    public String getChannelData()
        {
        return channelData;
        }

    /**
     * 获取通道录像状态
     * 
     * @return 录像状态
     * @see #RECORD_ON
     * @see #RECORD_OFF
     * @see #RECORD_PAUSED
     */
    public int getRecordStatus()
        {
        return recordStatus;
        }

    /**
     * 获取通道在线状态
     * 
     * @return 在线状态
     * @see #STATUS_ON
     * @see #STATUS_OFF
     */
    public int getStatus()
        {
        return status;
        }

    /**
     * 判断通道是否正在录像
     * 
     * @return true表示正在录像，否则为false
     */
    public boolean isRecording()
        {
        // Only RECORD_ON counts as recording, so a paused channel (RECORD_PAUSED, 2) returns
        // false.
        return getRecordStatus() == RECORD_ON;
        }

    /**
     * 判断通道是否在线
     * 
     * @return true表示在线，否则为false
     */
    public boolean isOnline()
        {
        // Any value other than STATUS_ON counts as offline, including values outside the defined
        // constants.
        return getStatus() == STATUS_ON;
        }

    /**
     * 设置通道在线状态
     * 
     * @param status ：在线状态
     */
    public void setStatus(int status)
        {
        this.status = status;
        }

    @Override
    public void fromJson(JSONObject json)
        {
        super.fromJson(json);

        // The base class is given the null first; this check keeps the opt calls below from
        // running on a null object.
        if (json != null)
            {
            // optString gives an empty string for a missing key, so the string fields are always
            // overwritten and never left null after parsing.
            setChannelNum(json.optString("channelNum"));
            setChannelName(json.optString("channelName"));
            setChannelData(json.optString("channelData"));
            // A missing or non-numeric status falls back to the current value instead of 0. For
            // example, parsing {"channelNum":"3"} into a channel whose status is 1 leaves status
            // at 1, while channelName becomes empty.
            setStatus(json.optInt("status", getStatus()));
            setRecordStatus(json.optInt("recordStatus", getRecordStatus()));
            }
        }

    /**
     * 设置通道录像状态
     * 
     * @param recordStatus ：录像状态
     */
    public void setRecordStatus(int recordStatus)
        {
        this.recordStatus = recordStatus;
        }

    }
