/*
 * Builds the request body for publishing live content. It takes the base request's JSON and adds a
 * fixed operateType of 0 plus the publish classification, SMS flag, visibility, title and target
 * classes. fromJson reads the same keys back, apart from operateType. The defaults are
 * MomentClassify.GROUP's code, smsNotify 0 and isPublic "3".
 */
package com.belvilor.ryb.support.live

import lib.common.base.data.json.JsonArrayUtils
import com.belvilor.base.json.BaseRequest
import com.belvilor.ryb.d.classes.ClassInfo
import com.belvilor.ryb.support.nursery.MomentClassify
import org.json.JSONObject

/**
 * 直播发布内容业务请求信息
 */
class LivePublishRequest : BaseRequest(20) {

    /**
     *  发布类型
     */
    var classify = MomentClassify.GROUP.code()
    /**
     *  是否发送短信通知
     */
    var smsNotify = 0
    /**
     *  是否公开
     */
    var isPublic = "3"

    /**
     * 发布资源标题
     */
    var resourceName: String? = null

    /**
     * Target classes are written and read as an array through JsonArrayUtils.
     */
    var classList: List<ClassInfo>? = null

    override fun toJson(): JSONObject {
        val json = super.toJson()

        // operateType is a constant and is not stored in any field.
        json.put("operateType", 0)
        json.put("classify", classify)
        json.put("smsNotify", smsNotify)
        json.put("isPublic", isPublic)
        // When resourceName is null, the key is left out.
        json.putOpt("resourceName", resourceName)
        json.putOpt("classList", JsonArrayUtils.toJsonArray(classList))

        return json
    }

    override fun fromJson(jsonObj: JSONObject?) {
        super.fromJson(jsonObj)

        jsonObj?.let {
            // classify and smsNotify become 0 when their keys are missing, not their defaults,
            // while isPublic and resourceName keep their current values.
            classify = jsonObj.optInt("classify")
            smsNotify = jsonObj.optInt("smsNotify")
            isPublic = jsonObj.optString("isPublic", isPublic)
            resourceName = jsonObj.optString("resourceName", resourceName)
            classList = JsonArrayUtils.parseList(ClassInfo::class.java, jsonObj.optJSONArray("classList"))
        }
    }
}
