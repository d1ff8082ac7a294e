/*
 * Parses one response object twice: once through BaseResponse and again into videoInfo.
 */
package com.belvilor.ryb.support.live

import com.belvilor.base.json.BaseResponse
import org.json.JSONObject

class LiveVideoDetail : BaseResponse() {

    //直播视频资源
    val videoInfo = LiveVideoInfo()

    override fun fromJson(jsonObj: JSONObject?) {
        super.fromJson(jsonObj)
        videoInfo.fromJson(jsonObj)
    }
}
