/*
 * Requests the family member list of one student. The handler is given the FamilyMemberInfo class
 * and the "memberList" key along with the message type.
 */
package com.belvilor.ryb.kindergarten.ability.family.invite

import com.belvilor.app.function.request.AbilityListHandler
import com.belvilor.app.core.json.request.NoOpRequest
import com.belvilor.ryb.support.family.FamilyMemberInfo
import org.json.JSONObject

//家庭成员接口
class FamilyMembersAbilityHandler : AbilityListHandler<FamilyMemberInfo>("MSG_GET_FAMILY_MEMBER_LIST", FamilyMemberInfo::class.java, "memberList") {

    fun getByStudent(studentId: String) {
        sendRequest(FamilyMembersRequester(studentId))
    }

    /**
     * Overridden to do nothing, so no sorting happens and the list keeps its received order.
     */
    override fun onDataLoaded(data: MutableList<FamilyMemberInfo>?) {
        // 不排序
    }

    //获取家庭成员通知
    inner class FamilyMembersRequester(val studentId: String) : NoOpRequest() {
        override fun toJson(): JSONObject {
            return super.toJson().apply {
                putOpt("studentId", studentId)
            }
        }
    }
}
