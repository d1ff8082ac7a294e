/*
 * Holds one family member's contact data, relation code, custom title and last login time, and
 * converts it to and from a JSON object using the server's key names. Relation codes are resolved
 * to display titles through the companion methods, which all end in getRelationNameOr. Code 9
 * marks a custom title and never reads the string array. The instance method getRelationName and
 * the companion getMemberDisplayName give the same result, both falling back to the generic
 * family-member string when no custom title is stored.
 */
package com.belvilor.ryb.support.family

import android.content.Context
import com.belvilor.app.ui.ImageLoader
import com.belvilor.app.util.Logger
import lib.common.base.util.StringUtils
import com.belvilor.ryb.R
import com.belvilor.ryb.support.account.ContactInfo
import org.json.JSONException
import org.json.JSONObject

/**
 * 家庭成员信息
 *
 */
class FamilyMemberInfo : ContactInfo(), FamilyMember {

    /** 家庭关系 */
    var relation: Int = 0

    /** 关系称谓名，自定义时有效 */
    var relationName: String? = null

    /** 最后登录时间 */
    var lastLoginTime: String? = null

    /**
     * 是否是管理员：关系 1 || 2
     */
    fun isFamilyManager(): Boolean {
        // Only codes 1 and 2 count as managers, so any other code returns false, including 0,
        // which parsing gives when relationType is missing.
        return relation == 1 || relation == 2
    }

    /**
     * For code 9 it returns the stored custom title, or the generic family-member string when that
     * is null. For any other code it returns the array entry, or an empty string when the code has
     * no entry.
     */
    fun getRelationName(context: Context): String {
        return if (relation == 9) {        //如果是自定义称谓
            relationName ?: context.getString(R.string.module_title_family_member)
        } else {
            // The empty otherName only reaches the result for codes outside the array, because
            // code 9 was handled above.
            getRelationNameOr(context, relation, "")
        }
    }

    /**
     * The stored time goes through ImageLoader.formatTime first. An empty formatted result shows
     * the not-logged-in text; otherwise the formatted time is the argument of the last-login
     * format string.
     */
    fun getLoginText(context: Context): String {
        val lastTime = ImageLoader.formatTime(lastLoginTime)
        return if (StringUtils.isEmpty(lastTime)) {
            context.getString(R.string.module_family_not_login)
        } else {
            context.getString(R.string.module_family_last_login, lastTime)
        }
    }

    /**
     * A null object leaves every field unchanged. When keys are absent, userId and userName become
     * empty strings and sex and relationType become 0. Avatar, mobile, relationName and
     * lastAccessTime use a null fallback instead, so they stay null.
     */
    override fun fromJson(jsonObj: JSONObject?) {
        jsonObj?.let {
            id = jsonObj.optString("userId")
            name = jsonObj.optString("userName")
            avatar = jsonObj.optString("avatar", null)
            sex = jsonObj.optInt("sex")
            mobile = jsonObj.optString("mobile", null)
            this.relation = jsonObj.optInt("relationType")
            this.relationName = jsonObj.optString("relationName", null)
            this.lastLoginTime = jsonObj.optString("lastAccessTime", null)
        }
    }

    /**
     * The keys mirror fromJson, so the output can be parsed back. putOpt leaves out null fields,
     * but sex and relationType are always written. On a JSONException the object built so far is
     * still returned.
     */
    override fun toJson(): JSONObject {
        val json = JSONObject()
        try {
            json.putOpt("userId", id)
            json.putOpt("userName", name)
            json.putOpt("avatar", avatar)
            json.put("sex", sex)
            json.putOpt("mobile", mobile)
            json.put("relationType", relation)
            json.putOpt("relationName", relationName)
            json.putOpt("lastAccessTime", lastLoginTime)
        } catch (e: JSONException) {
            Logger.logException(e)
        }

        return json
    }

    companion object {

        /**
         * 家庭成员显示称谓，包含自定义称谓
         *
         * @param context 上下文
         * @param member 家庭成员 [FamilyMemberInfo]
         * @return 成员关系称谓
         */
        fun getMemberDisplayName(context: Context, member: FamilyMemberInfo): String {
            // This is the same rule as the instance getRelationName, taking the member as a
            // parameter.
            return if (member.relation == 9) {
                member.relationName ?: context.getString(R.string.module_title_family_member)
            } else {
                getRelationNameOr(context, member.relation, "")
            }
        }

        /**
         * 获取关系邀请文本内容
         *
         * @param context 上下文
         * @param relation 关系
         */
        fun getInviteText(context: Context, relation: Int): String {
            // The custom title is never used here. For code 9 the invitation gets the common
            // "other" text.
            return context.getString(R.string.module_family_member_invite, getRelationNameOrDefault(context, relation))
        }

        /**
         * 获取关系称谓，自定义称谓时返回通用的“其他”文本
         */
        fun getRelationNameOrDefault(context: Context, relation: Int): String {
            // For example, relation 9, relation 0 and any code past the end of the array all
            // return the "other" text.
            val otherName = context.getString(R.string.common_text_other)
            return getRelationNameOr(context, relation, otherName)
        }

        /**
         * 根据关系编码获取取相关称谓
         * @param context 上下文
         * @param relation 关系
         * @param otherName relation = 9 时返回的名称
         * @return 关系称谓字符串
         */
        fun getRelationNameOr(context: Context, relation: Int, otherName: String): String {
            // Code 9 returns otherName directly, even if the array happens to have a ninth entry.
            return if (relation == 9) {
                otherName
            } else {
                val relationName = context.resources.getStringArray(R.array.family_member)
                // Codes are 1-based: relation 1 reads element 0. A code of 0, which is what
                // parsing gives when relationType is missing, has no entry and returns otherName.
                relationName.getOrElse(relation - 1) { otherName }
            }
        }
    }
}
