package com.belvilor.ryb.kindergarten.ability.lens.setting

import com.belvilor.app.common.task.CancelableTask
import com.belvilor.ryb.kindergarten.ability.lens.list.LensInfo

/**
 * 把摄像头属性回调函数适配为 CancelableTask 的回调接口
 */
internal class PropertyGetCallbackAdapter(
    private val callback: (error: Int, lensInfo: LensInfo?) -> Unit
) : CancelableTask.ResponseCallback<LensInfo> {
    /**
     * 获取摄像头功能属性回调
     *
     * @param error 错误码
     * @param obj   摄像头功能属性
     */
    override fun onResponse(error: Int, obj: LensInfo?) {
        // A null result passes through.
        callback.invoke(error, obj)
    }
}
