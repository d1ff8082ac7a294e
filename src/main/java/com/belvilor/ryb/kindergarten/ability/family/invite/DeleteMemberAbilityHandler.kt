/*
 * Sends the request that removes one user from the family of the student given at construction,
 * under the MSG_DEL_FAMILY_MEMBER message type.
 */
package com.belvilor.ryb.kindergarten.ability.family.invite

import com.belvilor.app.function.request.DataHandler
import com.belvilor.app.core.json.request.NoOpRequest
import com.belvilor.ryb.d.user.Student
import org.json.JSONObject

class DeleteMemberAbilityHandler(val student: Student) : DataHandler("MSG_DEL_FAMILY_MEMBER") {

    fun delete(userId: String, callback: (code: Int) -> Unit) {
        // The callback is stored before sending so the reply's result code reaches the caller.
        setCallback(callback)
        send(DeleteMemberRequester(userId))
    }

    //删除家庭成员通知
    inner class DeleteMemberRequester(val userId: String) : NoOpRequest() {
        override fun toJson(): JSONObject {
            return super.toJson().apply {
                // studentId comes from the outer handler and userId from the request.
                putOpt("studentId", student.id)
                putOpt("userId", userId)
            }
        }
    }
}
