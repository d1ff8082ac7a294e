/*
 * Single-method callback for handing a BaseResponse back to its caller.
 */
package com.belvilor.aclive.util

import com.belvilor.base.json.BaseResponse

interface OnResultListener {

    fun onResult(result: BaseResponse)
}
