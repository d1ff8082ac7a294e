/*
 * Requests a live-view URL for one channel. requestPreviewUrl puts the channel id into a
 * PreviewUrlParams object, which AllboxControlRequest Base64-encodes and sends as the
 * MSG_CAMERA_PREVIEW_URL command. The reply is parsed as a PreviewUrlResponse. The target device
 * is the one given through setDeviceId.
 */
package com.belvilor.ryb.kindergarten.allbox;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;
import lib.common.base.data.json.JsonArrayUtils;

/**
 * 获取视频预览URL地址请求
 */
public class PreviewUrlRequest extends AllboxControlRequest<PreviewUrlResponse>
    {
    /** 直播预览 **/
    private static final int TYPE_LIVE = 0;

    /** 回放 **/
    private static final int TYPE_PLAYBACK = 1;

    /**
     * 构造获取视频预览URL地址请求
     *
     */
    public PreviewUrlRequest()
        {
        super(PreviewUrlResponse.class);
        }

    /**
     * 从Allbox设备获取视频预览URL地址，<code>type</code> 固定为0
     * 
     * @param channelId ：通道编号
     */
    public void requestPreviewUrl(String channelId)
        {
        PreviewUrlParams param = new PreviewUrlParams();
        param.channelId = channelId;

        // The parameter object's JSON, not the raw channel id, becomes the encoded payload.
        sendEncodedCommand(MessageKeys.previewUrlMessage, param);
        }

    /**
     * 构造预览URL请求包体内容
     */
    private class PreviewUrlParams extends JsonArrayUtils
        {
        /** 通道编号 **/
        String channelId;

        @Override
        public JSONObject toJson()
            {
            JSONObject json = super.toJson();
            try
                {
                json.putOpt("channelId", channelId);

                // type is fixed to TYPE_LIVE. For example, channel "2" gives
                // {"channelId":"2","type":0}, plus any fields from the base toJson, before
                // encoding.
                json.put("type", TYPE_LIVE);
                }
            catch (JSONException e)
                {
                Logger.logException(e);
                }
            return json;
            }

        }
    }
