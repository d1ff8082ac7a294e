/*
 * Wraps one Resource in an AsyncSubTask so the resource can be uploaded and saved. writeToJson
 * stores the resource under "res" next to the parent's fields. readFromJson rebuilds it by picking
 * a concrete class from that object's "type" and then letting the object fill itself. The resource
 * lives in one nullable field, set by the resource constructor or by readFromJson. The TreeTask
 * constructor does not set it itself.
 */
package com.belvilor.aclive.upload

import com.belvilor.aclive.R
import com.belvilor.app.data.resource.Resource
import com.belvilor.app.core.asynctask.AsyncSubTask
import com.belvilor.app.core.env.AppEnvInitializer
import com.belvilor.app.db.TreeTask
import com.belvilor.app.model.resource.ResourceNames
import com.belvilor.app.plugin.audio.RecordMessage
import com.belvilor.app.plugin.image.select.MediaScanner
import com.belvilor.app.plugin.video.select.VideoItem
import lib.common.base.util.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 资源上传任务
 *
 * @see com.belvilor.app.plugin.image.select.MediaScanner
 * @see com.belvilor.app.plugin.audio.RecordMessage
 * @see com.belvilor.app.plugin.video.select.VideoItem
 *
 */
abstract class ResourceUploadTask : AsyncSubTask {

    private var mResource: Resource? = null

    constructor(resource: Resource, roomId: Int) : super(roomId) {
        mResource = resource
    }

    constructor(task: TreeTask) : super(task)

    private fun setResource(resource: Resource?) {
        mResource = resource
    }

    fun getResource(): Resource? {
        return mResource
    }

    @Throws(JSONException::class)
    override fun writeToJson(json: JSONObject?) {
        super.writeToJson(json)

        json?.apply {
            // org.json's putOpt skips a null value, so a task without a resource writes no "res"
            // entry at all.
            putOpt("res", mResource?.toJson())
        }
    }

    override fun onReleaseSubTasks() {
        // Only the held resource is released; with no resource set this does nothing.
        mResource?.release()
    }

    override fun getContent(): String? {
        return mResource?.path
    }

    override fun getName(): String {
        // The built name is stored through setName, so it is generated only while the stored name
        // is empty.
        var name = super.getName()

        if (StringUtils.isEmpty(name)) {
            // A missing resource gives type -1, which is passed to ResourceNames unchanged.
            val type = mResource?.type ?: -1

            val context = AppEnvInitializer.getInstance().context
            val typeName = ResourceNames.getDisplayName(context, type)
            name = context.getString(R.string.common_text_upload) + typeName
            setName(name)
        }

        return name
    }

    override fun readFromJson(json: JSONObject?) {
        super.readFromJson(json)

        // Without a "res" object the current resource is left as it was.
        val resJson = json?.optJSONObject("res") ?: return

        // 0: 图片, 2: 视频, 其他: 音频
        val type = resJson.optInt("type")
        // The concrete class must be created before fromJson can fill it. A missing "type" reads
        // as 0 and so builds a MediaScanner, 2 builds a VideoItem, and any other value, such as 1
        // or 3, builds a RecordMessage.
        when (type) {
            0 -> setResource(MediaScanner())
            2 -> setResource(VideoItem())
            else -> setResource(RecordMessage())
        }

        mResource?.fromJson(resJson)
    }
}
