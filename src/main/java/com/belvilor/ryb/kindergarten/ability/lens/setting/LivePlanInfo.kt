/*
 * Holds one live plan of a lens and converts it to and from JSON, where the keys livePlanId,
 * weekCycleFlag and livePlanType stand for planId, cycleFlag and type. toJson and fromJson each
 * call the ListItem base first and then handle these fields. The companion holds the type codes
 * that isOnce and isCycle test against.
 */
package com.belvilor.ryb.kindergarten.ability.lens.setting

import common.lib.base.model.ListItem
import org.json.JSONObject

/**
 * LivePlanInfo 直播计划信息
 */
class LivePlanInfo : ListItem() {

    /**
     * 计划ID
     */
    var planId: String? = null

    /**
     * 摄像头ID
     */
    var lensId: String? = null

    /**
     * 计划类型
     */
    var type: Int = defaultType

    /**
     * 周期性计划日期
     */
    var cycleFlag: String? = null

    /**
     * 开始时间
     */
    var beginTime: String? = null

    /**
     * 结束时间
     */
    var endTime: String? = null

    override fun getId(): String? {
        return planId
    }

    /**
     * 是否为一次性直播计划
     */
    val isOnce: Boolean
        get() = type == onceType

    /**
     * 是否为周期性直播计划
     */
    val isCycle: Boolean
        get() = type == cycleType

    /**
     * putOpt leaves out any null field, while type is always written, with put.
     */
    override fun toJson(): JSONObject {
        val json = super.toJson()
        json.putOpt("lensId", lensId)
        // JSON keys differ from the field names, and fromJson must read the same keys.
        json.putOpt("livePlanId", planId)
        json.putOpt("weekCycleFlag", cycleFlag)
        json.putOpt("beginTime", beginTime)
        json.putOpt("endTime", endTime)
        json.put("livePlanType", type)
        return json
    }

    override fun fromJson(jsonObj: JSONObject?) {
        super.fromJson(jsonObj)

        jsonObj?.run {
            // Unlike the other keys, no null default is passed here, so a missing livePlanId does
            // not leave planId null.
            planId = optString("livePlanId")
            lensId = optString("lensId", null)
            cycleFlag = optString("weekCycleFlag", null)
            beginTime = optString("beginTime", null)
            endTime = optString("endTime", null)
            // A missing livePlanType falls back to defaultType 0, and for 0 both isOnce and
            // isCycle are false.
            type = optInt("livePlanType", defaultType)
        }
    }

    /**
     * 当前直播计划和所入参直播计划的计划类型和执行时间是否一致
     *
     * @param other 另一段直播计划
     * @return true or false
     */
    fun sameAs(other: LivePlanInfo): Boolean {
        // planId and lensId are not compared, so a plan on another lens or with another ID still
        // matches if its type and times are equal.
        return (type == other.type && cycleFlag == other.cycleFlag
                && beginTime == other.beginTime && endTime == other.endTime)
    }

    companion object {
        /**
         * 默认计划类型
         */
        val defaultType = 0

        /**
         * 周期性计划
         */
        var cycleType = 2
            private set

        /**
         * 一次性计划
         */
        var onceType = 1
            private set

        /**
         * 关闭标识
         */
        var offFlag = '0'
            private set

        /**
         * 开启标识
         */
        var onFlag = '1'
            private set
    }
}
