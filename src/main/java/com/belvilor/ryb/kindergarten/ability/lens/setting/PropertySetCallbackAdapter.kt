/*
 * Used by LivePropSetAbilityHandler to register a Kotlin error-code function as a DataHandler
 * callback, and forwards each code unchanged.
 */
package com.belvilor.ryb.kindergarten.ability.lens.setting

import com.belvilor.app.function.request.DataHandler

/**
 * 把错误码回调函数适配为 DataHandler 的回调接口
 */
internal class PropertySetCallbackAdapter(private val callback: (errorCode: Int) -> Unit) :
    DataHandler.DataHandlerCallback {

    /**
     * 设置摄像头功能属性回调
     *
     * @param error 错误码
     */
    override fun onResult(error: Int) {
        callback.invoke(error)
    }
}
