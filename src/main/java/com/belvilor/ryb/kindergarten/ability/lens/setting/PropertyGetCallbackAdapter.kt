package com.belvilor.ryb.kindergarten.ability.lens.setting

import com.belvilor.app.core.json.AbilityBeanHandler
import com.belvilor.ryb.kindergarten.ability.lens.list.LensInfo

/**
 * 把摄像头属性回调函数适配为 AbilityBeanHandler 的回调接口
 */
internal class PropertyGetCallbackAdapter(
    private val callback: (error: Int, lensInfo: LensInfo?) -> Unit
) : AbilityBeanHandler.ResponseCallback {
    /**
     * 获取摄像头功能属性回调
     *
     * @param error 错误码
     * @param obj   摄像头功能属性
     */
    override fun onBeanResult(error: Int, obj: Any?) {
        // A null result passes through, but any object that is not a LensInfo throws
        // ClassCastException here.
        callback.invoke(error, obj as LensInfo?)
    }
}
