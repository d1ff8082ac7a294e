package com.belvilor.ryb.kindergarten.ability.lens.setting

import com.belvilor.app.core.json.AbilityResultHandler

/**
 * 把错误码回调函数适配为 AbilityResultHandler 的回调接口
 */
internal class PropertySetCallbackAdapter(private val callback: (errorCode: Int) -> Unit) :
    AbilityResultHandler.DataHandlerCallback {

    /**
     * 设置摄像头功能属性回调
     *
     * @param error 错误码
     */
    override fun onResult(error: Int) {
        // The error code reaches the caller unchanged.
        callback.invoke(error)
    }
}
