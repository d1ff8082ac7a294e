/*
 * Fetches the text of an invitation SMS for a student's family member. getSmsContent stores the
 * callback and sends a Requester, whose JSON adds the relation code, relation name and the
 * student's id and name to the base request body.
 */
package com.belvilor.ryb.kindergarten.ability.family.invite

import com.belvilor.app.common.task.CancelableTask
import com.belvilor.app.core.json.request.NoOpRequest
import com.belvilor.base.bean.json.MsgJsonBody
import com.belvilor.ryb.d.user.Student
import org.json.JSONObject

/** 获取短信内容 */
class InviteSmsContentRequester(val student: Student) : CancelableTask<MsgJsonBody>(
        "MSG_GET_SEND_MEMBER_SMS", MsgJsonBody::class.java) {

    fun getSmsContent(relation: Int, relationName: String?, callback: (error: Int, body: MsgJsonBody) -> Unit) {
        setCallback(callback)
        send(Requester(relation, relationName))
    }

    inner class Requester(val relation: Int, val memo: String?) : NoOpRequest() {

        override fun toJson(): JSONObject {
            return super.toJson().apply {
                putOpt("relationType", relation)
                // The memo argument is sent as relationName, and putOpt leaves the key out when it
                // is null.
                putOpt("relationName", memo)
                putOpt("studentId", student.id)
                putOpt("studentName", student.name)
            }
        }
    }
}
