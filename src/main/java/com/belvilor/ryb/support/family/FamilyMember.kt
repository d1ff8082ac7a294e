package com.belvilor.ryb.support.family

/**
 * 家庭成员的标记接口：由 [FamilyMemberInfo] 实现，调用方只通过它的成员读写关系与称谓
 */
interface FamilyMember
