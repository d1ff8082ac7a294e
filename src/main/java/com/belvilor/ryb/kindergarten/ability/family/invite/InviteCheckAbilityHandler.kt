package com.belvilor.ryb.kindergarten.ability.family.invite

import com.belvilor.app.common.task.CancelableTask
import com.belvilor.app.core.json.request.NoOpRequest
import com.belvilor.base.bean.json.MsgJsonBody
import org.json.JSONObject

/** 邀请前检查手机号能否邀请；应答可带 warning，需用户确认后再邀请 */
class InviteCheckAbilityHandler(val studentId: String) : CancelableTask<MsgJsonBody>("MSG_CHECK_FAMILY_MEMBER", MsgJsonBody::class.java) {

    fun check(mobile: String, relation: Int, relationName: String, callback: (code: Int, data: MsgJsonBody?) -> Unit) {
        setCallback(callback)
        send(CheckRequester(mobile, relation, relationName))
    }

    inner class CheckRequester(val mobile: String, val relationType: Int, val relationName: String) : NoOpRequest() {
        override fun toJson(): JSONObject {
            return super.toJson().apply {
                putOpt("mobile", mobile)
                putOpt("relationType", relationType)
                putOpt("relationName", relationName)
                putOpt("studentId", studentId)
            }
        }
    }
}
