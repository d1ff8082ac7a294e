/*
 * Maps the server's lens and live fields onto the shared fields of PublishedInfo. The id comes
 * from lensId, title and description from the live fields, status from liveStatus, and attachments
 * from classList parsed as ClassInfo items. toJson writes the same keys back.
 */
package com.belvilor.ryb.kindergarten.ability.lens.list

import lib.common.base.data.json.JsonArrayUtils
import com.belvilor.ryb.d.classes.ClassInfo
import com.belvilor.ryb.publish.PublishedInfo
import org.json.JSONObject

class LensInfo : PublishedInfo() {

    var lensDesc: String? = null
    var liveCover: String? = null
    var previewUrl: String? = null

    /** 镜头是否未配置 */
    fun isNotConfig() = null == attachments || attachments!!.isEmpty()

    /** 直播是否停止 */
    fun isLiveStopped() = statusStopped == status

    /**
     * liveStatus is written with put, so it is always present, while the putOpt keys are dropped
     * when their value is null.
     */
    override fun toJson(): JSONObject {
        return super.toJson().apply {
            // 镜头ID
            putOpt("lensId", id)
            // 镜头描述
            putOpt("lensDesc", lensDesc)
            // 直播名称
            putOpt("liveTitle", title)
            // 直播描述
            putOpt("liveDesc", description)
            // 直播封面
            putOpt("liveCover", liveCover)
            // 直播状态
            put("liveStatus", status)
            // 预览取流地址
            putOpt("previewUrl", previewUrl)
            // 班级列表
            putOpt("classList", JsonArrayUtils.toJsonArray(attachments))
        }
    }

    /**
     * A missing liveStatus falls back to statusStopped (0), and a null json leaves every field
     * after the base parse unchanged.
     */
    override fun fromJson(json: JSONObject?) {
        super.fromJson(json)

        json?.let {
            // 镜头ID
            id = it.optString("lensId")
            // 镜头描述
            lensDesc = it.optString("lensDesc", null)
            // 直播名称
            title = it.optString("liveTitle", null)
            // 直播描述
            description = it.optString("liveDesc", null)
            // 直播封面
            liveCover = it.optString("liveCover", null)
            // 直播状态
            status = it.optInt("liveStatus", statusStopped)
            // 预览取流地址
            previewUrl = it.optString("previewUrl", null)
            // 班级列表
            attachments = JsonArrayUtils.parseList(ClassInfo::class.java, it.optJSONArray("classList"))
        }
    }

    /**
     * Status codes are stopped 0, waiting 1 and running 2, read by LensHolder through these
     * getters.
     */
    companion object {
        // 状态: 已停止
        private val statusStopped = 0
        // 状态: 等待中
        private var statusWaiting = 1
        // 状态: 进行中
        private var statusRunning = 2

        fun getStoppedStatus() = statusStopped

        fun getWaitingStatus() = statusWaiting

        fun getRunningStatus() = statusRunning
    }
}
