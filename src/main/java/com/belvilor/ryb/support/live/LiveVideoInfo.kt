/*
 * Maps the fields inherited from PushPlayBean onto the live service's key names and adds a cover
 * image path. Each method first runs the superclass conversion, then writes or reads these keys on
 * the same JSON object. The inline comments name what each key carries.
 */
package com.belvilor.ryb.support.live

import com.belvilor.aclive.push.bean.PushPlayBean
import org.json.JSONObject

/**
 * 视频直播数据
 *
 */
class LiveVideoInfo : PushPlayBean() {
    //直播封面图片地址
    var coverPath: String? = null

    override fun toJson(): JSONObject {
        val json = super.toJson()

        json.putOpt("resourceId", id)           //资源ID
        json.putOpt("resourceName", title)   //标题
        json.putOpt("content", description)         //直播内容
        json.putOpt("coverPath", coverPath)     //直播封面图片地址
        json.putOpt("hlsUrl", playUrl)      //直播播放地址
        json.putOpt("lastTime", postTime)       //发布时间
        // The four numeric fields use put, so they are always present, while null strings are
        // skipped by putOpt.
        json.put("isPublic", visitType)        //可见范围
        json.put("status", status)         //直播状态
        json.put("playCount", browseCount)       //观看次数
        json.put("playPersonCount", playPersonCount)    //观看人数

        return json
    }

    /**
     * Missing keys keep the value already set, which may have come from super.fromJson. The
     * exception is status, which resets to 0 when its key is absent.
     */
    override fun fromJson(jsonObj: JSONObject?) {
        super.fromJson(jsonObj)

        if (jsonObj != null) {
            id = jsonObj.optString("resourceId", id)           //资源ID
            title = jsonObj.optString("resourceName", title)   //标题
            description = jsonObj.optString("content", description)         //直播内容
            coverPath = jsonObj.optString("coverPath", coverPath)        //直播封面图片地址
            playUrl = jsonObj.optString("hlsUrl", playUrl)         //直播播放地址
            postTime = jsonObj.optString("lastTime", postTime)       //发布时间
            visitType = jsonObj.optInt("isPublic", visitType)        //可见范围
            status = jsonObj.optInt("status")         //直播状态
            browseCount = jsonObj.optInt("playCount", browseCount)       //观看次数
            playPersonCount = jsonObj.optInt("playPersonCount", playPersonCount)    //观看人数
        }
    }
}
