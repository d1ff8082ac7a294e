/*
 * Sends the full set of live plans for one lens. modifyLivePlan registers a PlanSetCallbackAdapter
 * and then sends a request whose JSON holds lensId and livePlanList, the same key the list query
 * is set up with. The callback receives only an error code.
 */
package com.belvilor.ryb.kindergarten.ability.lens.setting

import com.belvilor.app.function.request.DataHandler
import com.belvilor.app.core.json.request.NoOpRequest
import lib.common.base.data.json.JsonArrayUtils
import org.json.JSONObject

/**
 * LivePlanSetAbilityHandler 直播计划设置
 */
class LivePlanSetAbilityHandler : DataHandler("MSG_LIVE_PLAN_SET") {

    /**
     * 修改计划信息
     *
     * @param lensId   摄像头ID
     * @param planList 直播计划信息列表
     * @param callback 响应回调
     */
    fun modifyLivePlan(
        lensId: String, planList: List<LivePlanInfo>,
        callback: (error: Int) -> Unit
    ) {
        // The adapter is registered before send, so it is in place for the reply.
        setCallback(PlanSetCallbackAdapter(callback))
        send(Requester(lensId, planList))
    }

    /**
     * 请求数据
     */
    inner class Requester(
        val lensId: String,
        val planList: List<LivePlanInfo>
    ) : NoOpRequest() {
        override fun toJson(): JSONObject {
            val json = super.toJson()
            json.putOpt("lensId", lensId)
            json.putOpt("livePlanList", JsonArrayUtils.toJsonArray(planList))
            return json
        }
    }
}
