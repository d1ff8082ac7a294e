/*
 * Response message holding live statistics counters, which fromJson reads as ints after the base
 * response fields are parsed.
 */
package com.belvilor.aclive.push.bean

import com.belvilor.base.json.BaseResponse
import org.json.JSONObject

/**
 * 直播统计响应消息
 *
 */
class LiveStatsMessage : BaseResponse() {

    /** 直播状态 */
    var status = 0

    /** 播放次数 */
    var playCount = 0

    /** 点赞次数 */
    var praiseCount = 0

    /** 在线人数 */
    var onlineCount = 0

    /** 我的点赞次数 */
    var myPraiseCount = 0

    /** 播放人数 */
    var playPersonCount = 0

    /** 点赞人数 */
    var praisePersonCount = 0

    override fun fromJson(json: JSONObject?) {
        super.fromJson(json)
        json ?: return

        // A missing status keeps its current value, while each missing count below falls back to 0
        // through optInt.
        status = json.optInt("status", status)
        playCount = json.optInt("playCount")
        praiseCount = json.optInt("praiseCount")
        onlineCount = json.optInt("onlineCount")
        myPraiseCount = json.optInt("myPraiseCount")
        playPersonCount = json.optInt("playPersonCount")
        praisePersonCount = json.optInt("praisePersonCount")

    }
}
