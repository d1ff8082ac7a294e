/*
 * Names of the control commands sent in the command field of MSG_ALLBOX_CONTROL_PAYLOAD requests
 * by the preview-URL, sub-device-list and record requests.
 */
package com.belvilor.ryb.kindergarten.allbox;

public interface MessageKeys
    {
    /** 获取视频预览URL消息 **/
    public static final String previewUrlMessage = "MSG_CAMERA_PREVIEW_URL";

    /** 获取子设备列表消息 **/
    public static final String subDevicesMessage = "MSG_LIST_SUB_DEVICES";

    /** 控制摄像机录像消息 **/
    public static final String recordOperateMessage = "MSG_DEV_RECORD_OPERATE";
    }
