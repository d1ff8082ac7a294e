/*
 * Starts or stops recording on one or more channels. The four public methods all end in
 * sendRecordOperate, which puts the channel ids and an operation code into RecordOperateParams and
 * sends them Base64-encoded as the MSG_DEV_RECORD_OPERATE command through AllboxControlRequest.
 * The single-channel variants wrap the id in a one-element list. The reply is a plain
 * AllboxResponse, so only the result code and description are read from it.
 */
package com.belvilor.ryb.kindergarten.allbox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;
import lib.common.base.data.json.JsonArrayUtils;

/**
 * 摄像机录像开启/停止请求
 */
public class RecordOperateRequest extends AllboxControlRequest<AllboxResponse>
    {
    /** 停止录像 **/
    private static final int OPERATE_STOP = 0;

    /** 开启录像 **/
    private static final int OPERATE_START = 1;

    /**
     * 构造
     *
     */
    public RecordOperateRequest()
        {
        super(AllboxResponse.class);
        }

    /**
     * 开启录像
     * 
     * @param channelIds 通道编号列表
     */
    public void startRecord(List<String> channelIds)
        {
        sendRecordOperate(channelIds, OPERATE_START);
        }

    /**
     * 停止录像
     * 
     * @param channelIds 通道编号列表
     */
    public void stopRecord(List<String> channelIds)
        {
        sendRecordOperate(channelIds, OPERATE_STOP);
        }

    /**
     * 开启指定通道录像
     * 
     * @param channelId 通道编号
     */
    public void startRecordForChannel(String channelId)
        {
        // The list is sized for exactly one id, and a null id is still added as an element.
        List<String> channelIds = new ArrayList<String>(1);
        channelIds.add(channelId);

        startRecord(channelIds);
        }

    /**
     * 停止指定通道录像
     * 
     * @param channelId 通道编号
     */
    public void stopRecordForChannel(String channelId)
        {
        List<String> channelIds = new ArrayList<String>(1);
        channelIds.add(channelId);

        stopRecord(channelIds);
        }

    /**
     * 发送指定命令
     * 
     * @param channelIds 通道编号列表
     * @param operate 操作类型
     * 
     * @see #OPERATE_START
     * @see #OPERATE_STOP
     */
    private void sendRecordOperate(List<String> channelIds, int operate)
        {
        // A new params object is built for each call and holds the caller's list itself, not a
        // copy.
        RecordOperateParams params = new RecordOperateParams();
        params.channelIds = channelIds;
        params.operate = operate;

        sendEncodedCommand(MessageKeys.recordOperateMessage, params);
        }

    /**
     * 摄像机录像控制参数
     */
    private class RecordOperateParams extends JsonArrayUtils
        {
        /** 通道编号 **/
        List<String> channelIds;

        /** 操作类型，1：开启录像，0：停止录像， 建议使用{@link RecordOperateRequest#OPERATE_START}， 和 {@link RecordOperateRequest#OPERATE_STOP} */
        int operate;

        @Override
        public JSONObject toJson()
            {
            JSONObject json = super.toJson();
            try
                {
                // The ids go under channelIdList as built by toKeyedArray with the key channelId.
                json.putOpt("channelIdList", JsonArrayUtils.toKeyedArray("channelId", channelIds));
                // operate is sent as a string, so OPERATE_START produces "1", not the number 1.
                json.put("operate", Integer.toString(operate));
                }
            catch (JSONException e)
                {
                Logger.logException(e);
                }
            return json;
            }

        }
    }
