/*
 * Sends control commands to an Allbox device, always under the single message
 * MSG_ALLBOX_CONTROL_PAYLOAD; the subclass chooses the response class. sendCommand and
 * sendEncodedCommand both feed into sendPayloadCommand, which builds a ControlCommand and passes
 * it to the inherited send. ControlCommand reads the outer deviceId inside its toJson instead of
 * copying it, so setDeviceId should be called before sending.
 */
package com.belvilor.ryb.kindergarten.allbox;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;
import lib.common.base.data.json.JsonArrayUtils;

/**
 * Allbox设备控制命令请求
 */
class AllboxControlRequest<T extends AllboxResponse> extends CancelableTask<T>
    {
    /** Allbox设备控制命令消息 **/
    public static final String controlMessage = "MSG_ALLBOX_CONTROL_PAYLOAD";

    /** Allbox设备ID **/
    private String deviceId;

    /**
     * 构造Allbox设备控制命令请求
     *
     */
    AllboxControlRequest(Class<T> responseClass)
        {
        // The message name is fixed here, so subclasses choose only the response type.
        super(controlMessage, responseClass);
        }

    /**
     * 设置Allbox设备ID
     * 
     * @param deviceId 设备id
     */
    public void setDeviceId(String deviceId)
        {
        this.deviceId = deviceId;
        }

    /**
     * 发送空参数的控制命令
     * 
     * @param command 命令id
     */
    void sendCommand(String command)
        {
        // The empty payload is still written, because putOpt skips only null values.
        sendPayloadCommand(command, "");
        }

    /**
     * 发送json格式参数的指令，参数以Base64编码
     * 
     * @param command ：命令id
     * @param params ：命令请求参数
     */
    void sendEncodedCommand(String command, JsonArrayUtils params)
        {
        // The parameters' JSON text is Base64-encoded with NO_WRAP so the payload is a single line
        // with no line breaks. getBytes uses the platform default charset.
        sendPayloadCommand(command, Base64.encodeToString(params.toString().getBytes(), Base64.NO_WRAP));
        }

    /**
     * 发送控制命令
     * 
     * @param command ：命令id
     * @param payload ：命令参数的字符串
     */
    void sendPayloadCommand(String command, String payload)
        {
        // A new command object is built for every call, so command and payload never carry over
        // between sends.
        ControlCommand cmd = new ControlCommand();
        cmd.command = command;
        cmd.payload = payload;

        send(cmd);
        }

    /**
     * Allbox设备控制命令
     */
    private class ControlCommand extends NoOpRequest
        {
        /** 控制命令ID **/
        String command;

        /** 控制命令参数 **/
        String payload;

        @Override
        public JSONObject toJson()
            {
            JSONObject json = super.toJson();
            try
                {
                // A null deviceId drops the devId key. These keys sit beside whatever
                // NoOpRequest.toJson writes.
                json.putOpt("devId", deviceId);
                json.putOpt("command", command);
                json.putOpt("payload", payload);
                }
            catch (JSONException e)
                {
                Logger.logException(e);
                }
            return json;
            }
        }
    }
