package com.belvilor.aclive.push.bean

import com.belvilor.app.entity.bean.BaseBean

/**
 * 推送播放内容
 *
 */
open class PushPlayBean : BaseBean() {

    /** 播放地址 */
    var playUrl: String? = null

    /**
     * Each flag compares getType(), so at most one is true.
     */
    val isTypeOne
        get() = getType() == 1

    val isTypeTwo
        get() = getType() == 2

    val isTypeThree: Boolean
        get() = getType() == 3
}
