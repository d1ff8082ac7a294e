/*
 * Sends MSG_MOD_FAMILY_MEMBER to change a member's relation to a student; the member id is fixed
 * per handler and each modify call supplies the student, relation and optional name.
 */
package com.belvilor.ryb.kindergarten.ability.family.invite

import com.belvilor.app.core.json.request.NoOpRequest
import com.belvilor.app.function.request.DataHandler
import org.json.JSONObject

/** 修改家庭成员与孩子的关系（自定义关系时带称谓） */
class FamilyModifyAbilityHandler(val memberId: String?) : DataHandler("MSG_MOD_FAMILY_MEMBER") {

    fun modify(studentId: String, relation: Int, relationName: String?, callback: (errCode: Int) -> Unit) {
        setCallback(callback)
        send(ModifyRequester(studentId, relation, relationName))
    }

    inner class ModifyRequester(val studentId: String, val relation: Int, val relationName: String?) : NoOpRequest() {
        override fun toJson(): JSONObject {
            // putOpt skips null values, so a null memberId or relationName leaves its key out of
            // the body, while the relation number is always included.
            return super.toJson().apply {
                putOpt("studentId", studentId)
                putOpt("userId", memberId)
                putOpt("relationType", relation)
                putOpt("relationName", relationName)
            }
        }
    }
}
