/*
 * Extension that copies every key of the receiver's toJson() into the given JSONObject,
 * overwriting shared keys, and returns that same object for chaining.
 */
package com.belvilor.aclive.tools.social

import lib.common.base.data.json.JsonArrayUtils
import org.json.JSONObject

/**
 * 把本对象的字段写进给定的 JSON（同名键以本对象为准），返回该 JSON
 */
fun JsonArrayUtils.appendJson(json: JSONObject): JSONObject {
    val own = toJson()
    for (key in own.keys()) {
        json.put(key, own.get(key))
    }
    return json
}
