/*
 * Sends an invitation that adds someone, by mobile number, as a family member of the student given
 * at construction. The reply is typed as MsgJsonBody.
 */
package com.belvilor.ryb.kindergarten.ability.family.invite

import com.belvilor.app.common.task.CancelableTask
import com.belvilor.app.core.json.request.NoOpRequest
import com.belvilor.base.bean.json.MsgJsonBody
import org.json.JSONObject

//添加家庭成员接口
class InviteMemberAbilityHandler(val studentId: String) : CancelableTask<MsgJsonBody>("MSG_INVITE_FAMILY_MEMBER", MsgJsonBody::class.java) {

    /**
     * 添加家庭成员
     *
     * @param mobile 被邀请人手机号
     * @param relation 关系
     * @param relationName 关系名称
     */
    fun invite(mobile: String, relation: Int, relationName: String, callback: (code: Int, data: MsgJsonBody?) -> Unit) {
        // The callback is set before sending so the result code and MsgJsonBody reach the caller.
        // The MsgJsonBody may be null.
        setCallback(callback)
        send(InviteMemberRequester(mobile, relation, relationName))
    }

    //添加家庭成员通知
    inner class InviteMemberRequester(val mobile: String, val relationType: Int, val relationName: String) : NoOpRequest() {
        override fun toJson(): JSONObject {
            return super.toJson().apply {
                putOpt("mobile", mobile)
                // The relation argument goes out under the key relationType, alongside its display
                // name.
                putOpt("relationType", relationType)
                putOpt("relationName", relationName)
                // The value is read from the outer handler, so every invitation from one handler
                // targets the same student.
                putOpt("studentId", studentId)
            }
        }
    }
}
