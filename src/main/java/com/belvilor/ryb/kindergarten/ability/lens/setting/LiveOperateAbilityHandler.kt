/*
 * Sends MSG_LIVE_OPERATE to open or close a camera's live stream at once. openLive and closeLive
 * share operate and differ only in operateType, 1 or 0. The callback is wrapped in
 * ErrorCodeCallbackAdapter before each send.
 */
package com.belvilor.ryb.kindergarten.ability.lens.setting

import com.belvilor.app.core.json.request.NoOpRequest
import com.belvilor.app.function.request.DataHandler
import org.json.JSONObject

/**
 * 摄像头直播立即开启/关闭
 */
class LiveOperateAbilityHandler : DataHandler("MSG_LIVE_OPERATE") {

    fun openLive(lensId: String, callback: (error: Int) -> Unit) = operate(lensId, OPERATE_OPEN, callback)

    fun closeLive(lensId: String, callback: (error: Int) -> Unit) = operate(lensId, OPERATE_CLOSE, callback)

    private fun operate(lensId: String, operateType: Int, callback: (error: Int) -> Unit) {
        setCallback(ErrorCodeCallbackAdapter(callback))
        send(Requester(lensId, operateType))
    }

    private inner class Requester(val lensId: String, val operateType: Int) : NoOpRequest() {
        override fun toJson(): JSONObject {
            return super.toJson().apply {
                putOpt("lensId", lensId)
                // put rather than putOpt, so operateType is always in the body, including 0 for
                // close.
                put("operateType", operateType)
            }
        }
    }

    companion object {
        /** 操作类型：开启、关闭 */
        const val OPERATE_OPEN = 1
        const val OPERATE_CLOSE = 0
    }
}
