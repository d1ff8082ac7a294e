/*
 * Requests MSG_LIVE_URL for one camera and hands the error code and MsgJsonBody reply to the
 * callback.
 */
package com.belvilor.ryb.kindergarten.ability.lens.play

import com.belvilor.app.common.task.CancelableTask
import com.belvilor.app.core.json.request.NoOpRequest
import com.belvilor.base.bean.json.MsgJsonBody
import org.json.JSONObject

/**
 * 摄像头直播的播放地址：应答消息体里的 liveUrl
 */
class LiveUrlAbilityHandler : CancelableTask<MsgJsonBody>("MSG_LIVE_URL", MsgJsonBody::class.java) {

    fun requestUrl(liveId: String, callback: (errorCode: Int, body: MsgJsonBody?) -> Unit) {
        setCallback(callback)
        send(Requester(liveId))
    }

    private inner class Requester(val liveId: String) : NoOpRequest() {
        override fun toJson(): JSONObject {
            return super.toJson().apply {
                // The liveId argument is sent under the key lensId.
                putOpt("lensId", liveId)
            }
        }
    }
}
