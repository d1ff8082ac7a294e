/*
 * Pairs a family member with the page showing it, so a row's click handler can reach both.
 */
package com.belvilor.ryb.kindergarten.ability.family

import com.belvilor.ryb.support.family.FamilyMemberInfo

/**
 * 家庭成员行：所在页面与该行显示的成员，点击时由页面打开成员详情
 */
internal interface MemberViewHolderOwner {
    val fragment: FamilyMemberFragment
    val member: FamilyMemberInfo
}
