/*
 * Reads a praise reply's id and count after the base response fields.
 */
package com.belvilor.aclive.tools.social

import com.belvilor.base.json.BaseResponse
import org.json.JSONObject

class PraiseResp : BaseResponse() {

    var praiseId: String? = null

    var praiseCount: Int = 0

    override fun fromJson(json: JSONObject?) {
        super.fromJson(json)

        // Missing keys give an empty praiseId and a count of 0.
        if (json != null) {
            praiseId = json.optString("praiseId")
            praiseCount = json.optInt("praiseCount")
        }
    }
}
