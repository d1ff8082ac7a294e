/*
 * Asks the device for its sub-devices by sending the MSG_LIST_SUB_DEVICES command with an empty
 * payload; the reply is parsed as a SubDeviceListResponse.
 */
package com.belvilor.ryb.kindergarten.allbox;

/**
 * 获取子设备列表请求
 */
public class SubDeviceListRequest extends AllboxControlRequest<SubDeviceListResponse>
    {
    /**
     * 构造获取子设备列表请求任务
     *
     */
    public SubDeviceListRequest()
        {
        super(SubDeviceListResponse.class);
        }

    /**
     * 获取子设备列表
     */
    public void requestSubDevices()
        {
        sendCommand(MessageKeys.subDevicesMessage);
        }

    }
