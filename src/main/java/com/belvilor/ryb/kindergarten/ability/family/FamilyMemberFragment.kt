/*
 * Shows the family members of the student picked in the title drop-down. The father and mother
 * fill two fixed avatar slots, other members go into a list, and invite entries appear for
 * relations that are not yet filled. Picking a student through TextSwitchController clears the
 * views and asks FamilyMembersAbilityHandler for that student's members. onResult then binds them
 * and can open the detail page of a member just invited. Tapping a filled slot opens
 * FamilyMemberDetailFragment and an empty one opens InviteMemberFragment, both under the shared
 * requestCode. An OK result from either page triggers a reload, and selStudId and invitedUserId
 * carry state between these steps.
 */
package com.belvilor.ryb.kindergarten.ability.family

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.belvilor.app.core.base.PlaceHolderActivity
import com.belvilor.app.core.common.TextSwitchController
import com.belvilor.app.function.request.AbilityListHandler
import com.belvilor.app.utils.ui.UiUtils
import lib.common.base.model.option.OptionItem
import com.belvilor.ryb.kindergarten.R
import com.belvilor.ryb.kindergarten.ability.family.invite.FamilyMembersAbilityHandler
import com.belvilor.ryb.kindergarten.base.KtPlaceHolderFragment
import com.belvilor.ryb.kindergarten.ui.success
import com.belvilor.ryb.platform.info.InfoManager
import com.belvilor.ryb.support.family.FamilyMemberInfo
import org.jetbrains.anko.UI

/**
 * 家庭成员页面
 */
class FamilyMemberFragment : KtPlaceHolderFragment(), TextSwitchController.OnValueSelectedListener,
        AbilityListHandler.MessageCallback<FamilyMemberInfo> {

    var momAvatarView: FmAvatarView? = null
    var dadAvatarView: FmAvatarView? = null

    var dadNameTv: TextView? = null
    var momNameTv: TextView? = null

    var dadLoginTv: TextView? = null
    var momLoginTv: TextView? = null

    var inviteLayout: GridLayout? = null

    var memberLayout: LinearLayout? = null
    var inviteTipTv: TextView? = null

    /**
     * Null until the first selection; it is sent as an extra to both child pages.
     */
    var selStudId: String? = null  // 选中宝贝id

    /**
     * Set from the "data" extra of a child result and read by viewNewInvitedMember once the reload
     * finishes.
     */
    var invitedUserId: String? = null   // 待查看的新增被邀请的家庭成员用户id

    val switchController = TextSwitchController()

    val abilityHandler = FamilyMembersAbilityHandler()

    override fun getTitleRes() = R.string.module_title_family_member

    override fun createView(): View {
        return UI(CreateViewLambda(this)).view
    }

    override fun getFunctionId() = 25


    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the binding made in onPageShown.
        this.switchController.unbind()
    }


    // 视图显示完毕回调
    override fun onPageShown() {
        super.onPageShown()

        // 下拉列表
        switchController.bindWithLabel(getContentRoot(), baseActivity.titleText,
                InfoManager.getInstance().accountInfo.students, this)
    }


    // 返回结果回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result for this fragment's requestCode reloads the list; a cancelled child
        // page leaves the views as they are.
        if (Activity.RESULT_OK == resultCode && FamilyMemberFragment.requestCode == requestCode) {
            // 重新查询家庭成员列表
            invitedUserId = data?.getStringExtra("data")

            reloadFamilyMembers(selStudId ?: "")
        }
    }

    private fun resetViews() {
        // Clearing the tags makes onDadClick and onMomClick treat both slots as empty, so a tap
        // starts an invite until new data is bound.
        dadAvatarView?.tag = null
        momAvatarView?.tag = null

        dadAvatarView?.reset()
        momAvatarView?.reset()

        dadLoginTv?.text = getInviteName(1)
        momLoginTv?.text = getInviteName(2)

        dadNameTv?.text = ""
        momNameTv?.text = ""

        memberLayout?.removeAllViews()
        inviteLayout?.removeAllViews()
    }


    /**
     * The callback is set before each request, and the loading dialog is closed in onResult.
     */
    private fun reloadFamilyMembers(studentId: String) {
        abilityHandler.setCallback(this)

        abilityHandler.getByStudent(studentId)

        showLoadingDialogRes(R.string.common_requesting)
    }

    /**
     * The tag holds a FamilyMemberInfo only after bindFather; otherwise the tap invites relation
     * 1.
     */
    internal fun onDadClick() {
        val family = dadAvatarView?.tag
        if (family != null && family is FamilyMemberInfo) {
            onMemberClick(family)
        } else {
            inviteMember(1)
        }
    }

    /**
     * Each of relations 3 to 6 gets an invite entry when no member has it, and relation 9 gets one
     * while fewer than minInviteCount members have it. For example, members with relations 3 and 9
     * give entries 4, 5, 6 and 9, because one relation-9 member is below 2. The tip is hidden when
     * no entries are added.
     */
    private fun createInviteLayout(members: List<FamilyMemberInfo>) {
        inviteLayout?.removeAllViews()

        // 查询常规关系是否有未邀请的
        val types = intArrayOf(3, 4, 5, 6)
        val output = mutableListOf<Int>()

        for (itemType in types) {
            val found = members.firstOrNull { it.relation == itemType }
            if (null == found) {
                output.add(itemType)
            }
        }

        for (relation in output) {
            addInviteView(relation)
        }

        // 是否邀请过其他人员
        val otherRel = members.count { it.relation == 9 }
        if (otherRel < minInviteCount) {
            addInviteView(9)
        }

        if (inviteLayout?.childCount == 0) {
            inviteTipTv?.visibility = View.GONE
        } else {
            inviteTipTv?.visibility = View.VISIBLE
        }
    }

    private fun addInviteView(inviteType: Int) {
        // Each invite item is half the screen width minus 30dp.
        val itemWidth = UiUtils.getScreenWidth() / 2 - UiUtils.dpToPx(30f)
        val line = UI { inviteView(this, inviteType, itemWidth) }.view

        inviteLayout?.addView(line)
    }

    private fun bindFather(member: FamilyMemberInfo) {
        dadAvatarView?.tag = member
        dadAvatarView?.display(member)

        dadLoginTv?.text = FamilyMemberInfo.getRelationNameOrDefault(activity, 1)
        dadNameTv?.text = getLoginText(member)
    }

    private fun getLoginText(member: FamilyMemberInfo) = member.getLoginText(activity)


    private fun bindMother(member: FamilyMemberInfo) {
        momAvatarView?.tag = member
        momAvatarView?.display(member)

        momLoginTv?.text = FamilyMemberInfo.getRelationNameOrDefault(activity, 2)
        momNameTv?.text = getLoginText(member)
    }

    internal fun onMomClick() {
        val family = momAvatarView?.tag
        if (family != null && family is FamilyMemberInfo) {
            onMemberClick(family)
        } else {
            inviteMember(2)
        }
    }

    internal fun onMemberClick(member: FamilyMemberInfo) {
        val extras = Intent().apply {
            putExtra(FamilyMemberDetailFragment.studIdKey, selStudId)
            // The member is passed as its string form, not as a parcel.
            putExtra(FamilyMemberDetailFragment.memberKey, member.toString())
        }
        PlaceHolderActivity.startFragmentForResultWithIntent(this, FamilyMemberDetailFragment::class.java, extras, requestCode)
    }

    private fun showFamilyMember(member: FamilyMemberInfo) {
        var sgView: FmAvatarView? = null
        // memberView returns its avatar view through the lambda, and that view is captured here so
        // the member can be displayed on it.
        val line = UI { memberView(this, { sgView = it }, member) }.view
        sgView?.display(member)

        memberLayout?.addView(line)
    }


    internal fun inviteMember(inviteType: Int) {
        val extras = Intent().apply {
            putExtra(InviteMemberFragment.getStudIdExtraKey(), selStudId)
            putExtra(InviteMemberFragment.getRelationExtraKey(), inviteType)
        }
        PlaceHolderActivity.startFragmentForResultWithIntent(this, InviteMemberFragment::class.java, extras, requestCode)
    }

    private fun getInviteName(relation: Int) = FamilyMemberInfo.getInviteText(activity, relation)

    // 帮助：说明被邀请的家人能做什么
    internal fun onHelp() {
        createCancelableDialog(R.string.module_family_invite_tip, true, null)
    }


    /**
     * Only the first member with relation 1 and the first with relation 2 fill the slots; any
     * later duplicate goes into the list. For example, with two relation-1 members, the first
     * fills the dad slot and the second is listed. Invite entries are built only when the account
     * is authorized for the selected student.
     */
    private fun displayFamilyMembers(members: List<FamilyMemberInfo>) {
        memberLayout?.removeAllViews()

        var onView = false
        var momView = false

        for (member in members) {
            if (!onView && member.relation == 1) {
                onView = true

                bindFather(member)
            } else if (!momView && member.relation == 2) {
                momView = true

                bindMother(member)
            } else {
                showFamilyMember(member)
            }
        }

        if (InfoManager.getInstance().accountInfo.isAuthorizedFor(selStudId)) {
            createInviteLayout(members)
        } else {
            inviteTipTv?.visibility = View.GONE
        }
    }

    /**
     * Opens the detail page of the member whose id matches invitedUserId. Nothing happens when the
     * id is blank or not in the list.
     */
    private fun viewNewInvitedMember(members: List<FamilyMemberInfo>) {
        val newInvitedId = invitedUserId ?: ""

        if (newInvitedId.isNotBlank()) {
            val found = members.firstOrNull { it.id == newInvitedId }

            if (null != found) {
                onMemberClick(found)
            }
        }
    }


    override fun onResult(errorCode: Int, dataList: List<FamilyMemberInfo>?) {
        // A result that arrives after the fragment is detached is ignored. A successful result
        // with a null list returns without touching the views.
        if (activity != null) {
            hideLoading()

            if (success(errorCode)) {
                if (dataList == null) {
                    return
                }

                displayFamilyMembers(dataList)

                viewNewInvitedMember(dataList)
            } else {
                showError(errorCode)
            }
        }
    }


    override fun onValueSelected(selectObj: OptionItem) {
        // When selStudId is null, the key is compared with true, which never equals a string key,
        // so the first selection always loads. Picking the student already selected does nothing.
        if (selectObj.key != (selStudId ?: true)) {
            selStudId = selectObj.key

            resetViews()

            // 查询该学生的家庭成员
            reloadFamilyMembers(selectObj.key)
        }
    }

    companion object {
        // 子页面请求码
        var requestCode = 16
            /**
             * The same code is used for both child pages, and onActivityResult checks it.
             */
            private set
        var minInviteCount = 2      // 邀请其他人员最小数目
            private set
    }
}
