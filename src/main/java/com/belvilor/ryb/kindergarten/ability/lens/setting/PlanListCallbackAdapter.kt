/*
 * Lets a Kotlin function serve as the AbilityListHandler message callback for live plans, and
 * forwards the error code and the plan list, which may be null, unchanged.
 */
package com.belvilor.ryb.kindergarten.ability.lens.setting

import com.belvilor.app.function.request.AbilityListHandler

/**
 * 把计划列表回调函数适配为 AbilityListHandler 的回调接口
 */
internal class PlanListCallbackAdapter(private val callback: (error: Int, planList: MutableList<LivePlanInfo>?) -> Unit) :
    AbilityListHandler.MessageCallback<LivePlanInfo> {

    /**
     * 获取计划列表请求回调
     *
     * @param error 错误码
     * @param planList 直播计划信息列表
     */
    override fun onResult(error: Int, planList: MutableList<LivePlanInfo>?) {
        callback.invoke(error, planList)
    }
}
