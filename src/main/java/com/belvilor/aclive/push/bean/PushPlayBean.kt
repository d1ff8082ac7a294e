/*
 * Published-info subclass for live playback that adds a play address, a room id and a private
 * type. fromJson fills the type and room id, toJson writes them back, and the isType flags compare
 * the type with 1, 2 and 3.
 */
package com.belvilor.aclive.push.bean

import com.belvilor.app.model.contact.ContactItem
import com.belvilor.base.bean.abs.DeviceChannel
import com.belvilor.ryb.publish.PublishedInfo
import org.json.JSONObject

/**
 * 推送播放内容
 *
 */
open class PushPlayBean : PublishedInfo() {

    /** 播放地址 */
    var playUrl: String? = null

    /** 直播状态（继承的 status）：1 未开始，2 直播中，3 已结束；子类按各自的键读写下面这些字段 */
    var content: String? = null
    var publicType = 0
    var playCount = 0
    var playPersonCount = 0

    /** 直播间主人（发布人）的 IM 标识，其进出直播间显示为系统消息 */
    var roomId: String? = null

    /** 类型：1 预约直播，2 直播，3 回放 */
    private var type = 0

    /**
     * Read-only accessor; in this class, type is only assigned inside fromJson.
     */
    fun getType() = type

    /** 发布人 */
    val publisher: DeviceChannel
        get() = ContactItem().also {
            // A new ContactItem is built on every access from userId, userName and userAvatar, so
            // changes made to it are not kept.
            it.id = userId
            it.setName(userName)
            it.setAvatar(userAvatar)
        }

    override fun toJson(): JSONObject {
        return super.toJson().apply {
            put("type", type)
            putOpt("roomId", roomId)
        }
    }

    override fun fromJson(json: JSONObject?) {
        super.fromJson(json)
        json ?: return
        // 动态列表的条目以 dynType 带类型
        type = json.optInt("type", json.optInt("dynType", type))
        // The fallback argument keeps the current roomId when the key is absent.
        roomId = json.optString("roomId", roomId)
    }

    val isTypeOne
        get() = getType() == 1

    val isTypeTwo
        get() = getType() == 2

    val isTypeThree: Boolean
        get() = getType() == 3
}
