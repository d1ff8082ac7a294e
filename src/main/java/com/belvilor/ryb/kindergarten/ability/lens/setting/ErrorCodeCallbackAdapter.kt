package com.belvilor.ryb.kindergarten.ability.lens.setting

import com.belvilor.app.core.json.AbilityResultHandler

/**
 * 把错误码回调函数适配为 AbilityResultHandler 的回调接口
 */
internal class ErrorCodeCallbackAdapter(private val callback: (errorCode: Int) -> Unit) :
    AbilityResultHandler.DataHandlerCallback {

    /**
     * 处理错误码
     *
     * @param error 错误码
     */
    override fun onResult(error: Int) {
        // The error code is passed through unchanged, with no mapping or filtering here.
        callback.invoke(error)
    }
}
