/*
 * Implements JsonRequester's error callback: error codes are mapped through PlayerConfig, and a
 * failed response with result code 520 goes to PlayerConfig.showError, while any other failure is
 * shown as a toast of its resultDesc.
 */
package com.belvilor.ryb.app

import com.belvilor.app.common.player.PlayerConfig
import com.belvilor.app.core.env.AppEnvInitializer
import com.belvilor.app.utils.ui.ToastUtils
import com.belvilor.base.json.BaseResponse
import com.belvilor.base.json.JsonRequester

/**
 * 消息响应错误处理
 */
class ErrorHandler : JsonRequester.ErrorCallback {

    override fun resolveErrorCode(code: Int): Int {
        return PlayerConfig.getInstance().mapErrorCode(code)
    }

    override fun handleResponseError(baseResponse: BaseResponse) {
        // Successful responses return before any user-visible message is produced.
        if (baseResponse.isSuccess) {
            return
        }

        if (baseResponse.resultCode == 520) {
            // 错误码520交由全局处理，其余错误直接提示
            PlayerConfig.getInstance().showError(baseResponse.resultCode)

        } else {
            ToastUtils.show(AppEnvInitializer.getInstance().context, baseResponse.resultDesc)
        }
    }
}
