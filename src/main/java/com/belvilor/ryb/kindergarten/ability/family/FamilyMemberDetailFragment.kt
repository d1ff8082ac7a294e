/*
 * Shows one bound family member of a student and lets an authorized account resend the invitation
 * SMS, delete the member or edit the relation. handleIntent resolves the student and fills
 * familyMember from the launching intent, and initViews renders that data and sets up the buttons.
 * Edits go through ModifyMemberFragment and come back through onActivityResult, which reparses
 * familyMember and sets hasModify so that onFinish reports RESULT_OK. A successful delete reports
 * RESULT_OK and closes the page at once. Both requesters are created on first use, reused after
 * that, and stopped in onDestroyView.
 */
package com.belvilor.ryb.kindergarten.ability.family

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.belvilor.app.core.base.PlaceHolderActivity
import com.belvilor.app.core.base.PlaceHolderFragment
import com.belvilor.app.core.env.AppSession
import com.belvilor.app.core.env.AppEnv
import com.belvilor.app.ui.ImageLoader
import com.belvilor.app.dialog.ConfirmListener
import com.belvilor.app.view.widget.AttributeTextView
import lib.common.base.util.StringUtils
import com.belvilor.ryb.kindergarten.R
import com.belvilor.ryb.kindergarten.ability.family.invite.DeleteMemberAbilityHandler
import com.belvilor.ryb.kindergarten.ability.family.invite.InviteSmsContentRequester
import com.belvilor.ryb.kindergarten.ui.success
import com.belvilor.ryb.d.user.Student
import com.belvilor.ryb.support.family.FamilyMemberInfo
import com.belvilor.ryb.platform.info.InfoManager
import org.jetbrains.anko.onClick

/**
 * 家庭成员详细信息（成员已绑定）
 *
 */
class FamilyMemberDetailFragment : PlaceHolderFragment() {

    /**
     * Looked up by id in handleIntent and null if the account has no such student; sending,
     * deleting and modifying each check it first and do nothing when it is null.
     */
    var student: Student? = null
    /**
     * Filled in place by parseJson, first from the launching intent and again from each accepted
     * edit result, so views read it after every parse.
     */
    val familyMember = FamilyMemberInfo()

    /**
     * Kept so onActivityResult can refresh the relation label after an edit.
     */
    var relationAtv: AttributeTextView? = null

    val account: AppSession? = AppEnv.getSession()

    var hasModify = false
    /**
     * Created on the first confirmed delete with the current student and reused for later deletes.
     */
    var delRequester: DeleteMemberAbilityHandler? = null
    /**
     * Created on the first SMS tap with the current student and reused for later taps.
     */
    var smsRequester: InviteSmsContentRequester? = null

    override fun getFunctionId(): Int {
        return 25
    }

    override fun handleIntent(intent: Intent?) {
        intent?.let {
            super.handleIntent(it)
            // The student id is read under the student-id key the list page puts it under. A
            // missing extra becomes an empty id for the lookup.
            val studId = it.getStringExtra(InviteMemberFragment.getStudIdExtraKey()) ?: ""
            student = InfoManager.getInstance().accountInfo.findStudentById(studId)
            familyMember.parseJson(it.getStringExtra(memberKey))
        }
    }

    override fun getTitleRes(): Int {
        return R.string.module_title_family_member_detail
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_family_member_info
    }

    override fun initViews(view: View?) {
        if (view != null) {
            super.initViews(view)
            val mobile = view.findViewById<View>(R.id.atv_mobile) as AttributeTextView
            relationAtv = view.findViewById<View>(R.id.atv_relation) as AttributeTextView

            // 显示头像和姓名信息
            val avatarView = view.findViewById<View>(R.id.avatar) as ImageView
            val nameView = view.findViewById<View>(R.id.tv_name) as TextView
            val subNameView = view.findViewById<View>(R.id.tv_sub) as TextView
            ImageLoader.loadAvatar(avatarView, nameView, familyMember)

            subNameView.text = familyMember.getLoginText(activity)
            // 显示挂联信息
            mobile.setValueText(familyMember.mobile)
            relationAtv?.setValueText(familyMember.getRelationName(activity))

            val sendSms = view.findViewById<View>(R.id.btn_send_sms) as Button
            val delMember = view.findViewById<View>(R.id.btn_delete) as Button
            val accountInfo = InfoManager.getInstance().accountInfo
            // Example: an authorized account viewing another member whose lastLoginTime is empty
            // gets SMS, delete and modify; viewing itself, or a member with a lastLoginTime, it
            // gets only modify; an unauthorized account gets none of them.
            if (accountInfo.isAuthorizedFor(student?.id)) {
                // 只有管理权限的家长，显示删除按钮
                if (accountInfo?.id != familyMember.id && StringUtils.isEmpty(familyMember.lastLoginTime)) {
                    sendSms.visibility = View.VISIBLE
                    sendSms.onClick {
                        sendSmsToMember()
                    }

                    delMember.visibility = View.VISIBLE
                    delMember.onClick {
                        deleteMember()
                    }
                }
                // The modify action is added to the host activity, not to this layout.
                getBaseActivity().addTextButton(R.string.common_btn_modify, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        modifyRelation()
                    }

                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the edit screen launched by modifyRelation that carries
        // data is applied; a cancelled edit leaves the member and hasModify unchanged.
        if (resultCode == RESULT_OK && requestCode == FamilyMemberDetailFragment.requestCode && data != null) {
            // 更新为修改后的人员信息
            familyMember.parseJson(data.getStringExtra("data"))
            relationAtv?.setValueText(familyMember.getRelationName(activity))
            // Kept until the page closes, so onFinish can report RESULT_OK once.
            hasModify = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Either requester may still be null here if its action was never used.
        smsRequester?.stop()
        delRequester?.stop()
    }

    override fun onFinish() {
        super.onFinish()
        // 修改了成员关系，需要刷新列表
        if (hasModify) setResult(RESULT_OK)
    }

    /**
     * 重新发送绑定短信
     */
    private fun sendSmsToMember() {
        student?.let {
            showLoadingDialogRes(R.string.common_requesting)
            if (smsRequester == null) {
                smsRequester = InviteSmsContentRequester(it)
            }
            // The callback hides the loading dialog before branching, so it is cleared on both
            // success and failure.
            smsRequester?.getSmsContent(familyMember.relation, familyMember.relationName) { retCode, jsonObject ->
                hideLoading()
                // A success code with a null body counts as a failure and goes to showError with
                // that code.
                if (success(retCode) && jsonObject != null) {
                    // Opens the SMS composer addressed to the member's mobile, with the server's
                    // content text prefilled as the body.
                    val uri = Uri.parse("smsto:" + familyMember.mobile)
                    val intent = Intent(Intent.ACTION_SENDTO, uri)
                    intent.putExtra("sms_body", jsonObject.getString("content"))
                    activity.startActivity(intent)
                } else {
                    showError(retCode)
                }
            }
        }
    }

    private fun modifyRelation() {
        student?.id?.let {
            val modifyFragment = Intent()
            modifyFragment.putExtra(ModifyMemberFragment.studIdKey, it)
            // The member is passed in its toString() form; the edited member comes back in the
            // "data" extra that onActivityResult parses.
            modifyFragment.putExtra(ModifyMemberFragment.memberKey, familyMember.toString())
            // Launched for a result under requestCode so that onActivityResult can recognize this
            // return.
            PlaceHolderActivity.startFragmentForResultWithIntent(
                    this,
                    ModifyMemberFragment::class.java, modifyFragment,
                    FamilyMemberDetailFragment.requestCode
            )
        }
    }

    private fun deleteMember() {
        student?.let {
            showConfirmDialog(R.string.common_btn_delete_tip, object : ConfirmListener {
                override fun onConfirm(dialog: Dialog?) {
                    // The delete request is sent only after confirmation; onCancel does nothing.
                    if (dialog != null) {
                        if (delRequester == null) {
                            delRequester = DeleteMemberAbilityHandler(it)
                        }
                        delRequester?.delete(familyMember.id, { retCode ->
                            if (success(retCode)) {
                                onDeleteSuccess()
                            } else {
                                showError(retCode)
                            }
                        })
                    }
                }

                override fun onCancel(dialog: Dialog?) {
                }
            })
        }
    }

    private fun onDeleteSuccess() {
        showToastRes(R.string.module_family_member_del_success)
        // Set before finish so the caller receives RESULT_OK, the same result an edit reports
        // later through onFinish.
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        /**
         * Compared in onActivityResult with the code modifyRelation launches under.
         */
        val requestCode = 0x11;
        val studIdKey = "x_stud_id"
        /**
         * Extra key under which handleIntent reads the member JSON.
         */
        val memberKey = "x_member"
    }
}
