/*
 * Reads one day's record for a class from a JSON object: the date, the class id, the resource
 * total, and the cover URL of the first listed resource. The date also serves as the list item id.
 */
package com.belvilor.ryb.kindergarten.daily

import common.lib.base.model.ListItem
import com.belvilor.app.entity.resource.ResourceInfo
import lib.common.base.data.json.JsonArrayUtils
import org.json.JSONObject

/**
 * 班级每日信息
 */
internal class ClassDailyRecord : ListItem() {

    var date: String? = null
    var classId: String? = null
    var resId: String? = null
    var total: Int = 0

    override fun getId(): String? = date

    override fun fromJson(json: JSONObject?) {
        if (json == null) {
            return
        }
        super.fromJson(json)

        date = json.optString("date")
        classId = json.optString("classId")
        total = json.optInt("resTotal")
        val dailyDataList =
                JsonArrayUtils.parseList(ResourceInfo::class.java, json.optJSONArray("resList"))
        if (dailyDataList.isNotEmpty()) {      // 资源信息部分
            // If resList is missing or empty, resId keeps whatever value it already had.
            resId = dailyDataList[0].getCoverUrl()
        }
    }
}
