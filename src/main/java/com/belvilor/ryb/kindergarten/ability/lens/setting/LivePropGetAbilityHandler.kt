/*
 * Queries the properties of one lens as a CancelableTask. fetchProperty wraps the callback in
 * PropertyGetCallbackAdapter, registers it, and sends a request holding only lensId. The task is
 * set up with LensInfo as its result type, and the callback receives that result together with an
 * error code.
 */
package com.belvilor.ryb.kindergarten.ability.lens.setting

import com.belvilor.app.common.task.CancelableTask
import com.belvilor.app.core.json.request.NoOpRequest
import com.belvilor.ryb.kindergarten.ability.lens.list.LensInfo
import org.json.JSONObject

/**
 * LivePropGetAbilityHandler
 * 摄像头设置-基本信息查询
 */
class LivePropGetAbilityHandler : CancelableTask<LensInfo>(
    "MSG_LIVE_PROPERTY_GET", LensInfo::class.java
) {

    /**
     * 请求摄像头功能属性
     *
     * @param lensId   摄像头ID
     * @param callback 响应回调
     */
    fun fetchProperty(
        lensId: String,
        callback: (error: Int, lensInfo: LensInfo?) -> Unit
    ) {
        setCallback(PropertyGetCallbackAdapter(callback))
        send(Requester(lensId))
    }

    /**
     * 请求数据
     */
    inner class Requester(val lensId: String) : NoOpRequest() {
        override fun toJson(): JSONObject {
            val json = super.toJson()
            json.putOpt("lensId", lensId)
            return json
        }
    }
}
