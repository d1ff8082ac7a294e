/*
 * Builds the JSON envelope for each request, with MsgHead holding the protocol version, direction
 * and message type and MsgBody holding the request body plus client fields, then hands it to
 * HttpEngine to send. On the response side, it copies the code and description from the "Result"
 * object and the "MsgBody" object into the BaseResponse.
 */
package com.belvilor.ryb.app

import android.os.Build
import com.belvilor.app.core.env.AppEnv
import com.belvilor.app.util.Logger
import sdk.core.base.http.HttpEngine
import com.belvilor.base.json.BaseResponse
import sdk.core.base.protocol.HttpResponse
import com.belvilor.base.json.JsonRequester
import sdk.core.base.protocol.RequestBean
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * 消息编解码处理
 */
class JsonProtocolCodec : JsonRequester.Codec {

    override fun encodeRequest(httpResponse: HttpResponse, reqBean: RequestBean): Int {
        // 消息头
        val head = JSONObject()
        // 消息体
        val body = reqBean.body

        // A JSONException is only logged; the envelope is still built and sent with whatever
        // fields were added before the failure.
        try {
            head.putOpt("version", "2.0")
            head.putOpt("direction", "request")
            head.putOpt("msgType", reqBean.msgType)

            val locale = Locale.getDefault()

            // The client-language, platform, version and device fields are added to the body taken
            // from reqBean.
            body.putOpt("userLan", locale.language)
            body.putOpt("cuType", "Android")
            body.putOpt("cuVersion", AppEnv.getVersionCode().toString())
            body.putOpt("cuVersionDesc", AppEnv.getVersionName())
            // Produces a value such as "model[release]" from the device model and OS release.
            body.putOpt("systemVersion", Build.MODEL + "[" + Build.VERSION.RELEASE + "]")

        } catch (e: JSONException) {
            Logger.logException(e)
        }

        val root = JSONObject()
        root.put("MsgHead", head)
        root.put("MsgBody", body)

        // The value returned by HttpEngine.send is passed straight back as this method's result.
        return HttpEngine.getInstance().send(root, httpResponse)
    }

    override fun decodeResponse(response: BaseResponse, json: JSONObject) {
        val result = json.optJSONObject("Result")
        // With no "Result" object, the response keeps its existing code, description and body.
        if (result == null) {
            // 解析出错
            return
        }

        // When resultCode is absent, the response's current code is kept as the default.
        response.resultCode = result.optInt("resultCode", response.resultCode)
        // A missing resultDesc becomes an empty string rather than null.
        response.resultDesc = result.optString("resultDesc")
        response.setMsgBody(json.optJSONObject("MsgBody"))
    }

    /**
     * Failed request sends are not acted on here.
     */
    override fun onRequestError(errorResp: BaseResponse) {
        // 发起请求失败
    }
}
