/*
 * Sends MSG_CHECK_FAMILY_MEMBER with the same body as an invite. The body is built by a throwaway
 * InviteMemberAbilityHandler for the same student, and the code and MsgJsonBody reply go to the
 * callback.
 */
package com.belvilor.ryb.kindergarten.ability.family.invite

import com.belvilor.app.common.task.CancelableTask
import com.belvilor.base.bean.json.MsgJsonBody

/** 邀请前检查手机号能否邀请（请求体与邀请相同）；应答可带 warning，需用户确认后再邀请 */
class InviteCheckAbilityHandler(val studentId: String) : CancelableTask<MsgJsonBody>("MSG_CHECK_FAMILY_MEMBER", MsgJsonBody::class.java) {

    fun check(mobile: String, relation: Int, relationName: String, callback: (code: Int, data: MsgJsonBody?) -> Unit) {
        setCallback(callback)
        send(InviteMemberAbilityHandler(studentId).InviteMemberRequester(mobile, relation, relationName))
    }
}
