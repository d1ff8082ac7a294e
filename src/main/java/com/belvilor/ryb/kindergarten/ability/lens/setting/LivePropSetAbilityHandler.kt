/*
 * Saves the live settings of a lens. modifyProperty registers a PropertySetCallbackAdapter and
 * then sends a request built from a LensInfo, and the callback gets back only an error code.
 */
package com.belvilor.ryb.kindergarten.ability.lens.setting

import com.belvilor.app.function.request.DataHandler
import com.belvilor.app.core.json.request.NoOpRequest
import com.belvilor.ryb.kindergarten.ability.lens.list.LensInfo
import lib.common.base.data.json.JsonArrayUtils
import org.json.JSONObject

/**
 * LivePropSetAbilityHandler
 * 摄像头设置-配置功能
 */
class LivePropSetAbilityHandler : DataHandler("MSG_LIVE_PROPERTY_SET") {

    /**
     * 修改摄像头属性
     *
     * @param lensInfo 摄像头属性信息
     * @param callback 回调接口
     */
    fun modifyProperty(lensInfo: LensInfo, callback: (error: Int) -> Unit) {
        setCallback(PropertySetCallbackAdapter(callback))
        send(Requester(lensInfo))
    }

    /**
     * 构建已配置摄像头属性的请求体
     *
     * @param lensInfo 摄像头属性信息
     */
    inner class Requester(val lensInfo: LensInfo) : NoOpRequest() {
        override fun toJson(): JSONObject {
            val json = super.toJson()
            // Fields go out under different request keys: the lens ID as lensId, title as
            // liveTitle and attachments as classList. putOpt drops any null field, so an unset
            // title or cover is left out of the request.
            json.putOpt("lensId", lensInfo.getId())
            json.putOpt("liveTitle", lensInfo.title)
            json.putOpt("liveCover", lensInfo.liveCover)
            json.putOpt("classList", JsonArrayUtils.toJsonArray(lensInfo.attachments))
            return json
        }
    }
}
