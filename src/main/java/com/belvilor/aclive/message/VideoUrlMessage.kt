/*
 * Response message carrying a video address, written to and read from the "videoUrl" key after the
 * base response fields.
 */
package com.belvilor.aclive.message

import com.belvilor.base.json.BaseResponse
import org.json.JSONObject

/**
 * 响应消息，携带视频地址
 *
 */
class VideoUrlMessage : BaseResponse() {

    /** 视频地址 */
    var videoUrl: String? = null


    override fun toJson(): JSONObject {
        return super.toJson().also {
            it.putOpt("videoUrl", videoUrl)
        }
    }

    override fun fromJson(json: JSONObject?) {
        super.fromJson(json)
        json ?: return

        // When the key is missing, optString gives an empty string rather than null.
        videoUrl = json.optString("videoUrl")
    }
}
