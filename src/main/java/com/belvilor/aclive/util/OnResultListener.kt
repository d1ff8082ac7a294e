package com.belvilor.aclive.util

import base.lib.core.message.BaseResponse

/**
 * Single-method callback that hands a BaseResponse back to the caller.
 */
interface OnResultListener {

    fun onResult(result: BaseResponse)
}
