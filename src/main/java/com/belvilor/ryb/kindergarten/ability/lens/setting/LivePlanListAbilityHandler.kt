/*
 * Fetches the live plan list of one lens. getPlanList wraps the callback in
 * PlanListCallbackAdapter, registers it, and sends a request whose JSON carries only lensId. The
 * base class is set up with LivePlanInfo and the key livePlanList, which is the same key that
 * LivePlanSetAbilityHandler uses for the plans it sends.
 */
package com.belvilor.ryb.kindergarten.ability.lens.setting

import com.belvilor.app.function.request.AbilityListHandler
import com.belvilor.app.core.json.request.NoOpRequest
import org.json.JSONObject

/**
 * LivePlanListAbilityHandler 摄像头直播计划
 * 摄像头设置-直播计划查询
 */
class LivePlanListAbilityHandler : AbilityListHandler<LivePlanInfo>(
    "MSG_LIVE_PLAN_LIST",
    LivePlanInfo::class.java,
    "livePlanList"
) {

    /**
     * 获取直播计划列表
     *
     * @param lensId  摄像头ID
     * @param callback 响应回调
     */
    fun getPlanList(lensId: String, callback: (error: Int, planList: MutableList<LivePlanInfo>?) -> Unit) {
        // The callback is registered before sendRequest, so it is already held when the request
        // goes out.
        setCallback(PlanListCallbackAdapter(callback))
        sendRequest(Requester(lensId))
    }

    /**
     * 请求数据
     */
    private inner class Requester(val lensId: String) :
        NoOpRequest() {
        override fun toJson(): JSONObject {
            val json = super.toJson()
            json.putOpt("lensId", lensId)
            return json
        }
    }

    /**
     * 不排序
     */
    override fun onDataLoaded(beanList: MutableList<LivePlanInfo>?) {
    }
}
