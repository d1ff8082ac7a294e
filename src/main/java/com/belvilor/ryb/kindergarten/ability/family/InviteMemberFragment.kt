/*
 * Shows a screen that invites a new family member for one student, by phone number and relation,
 * and hands the invited user's id back to the caller. handleIntent reads the relation and student
 * id from the launch intent, sets the title, looks up the student and creates the check handler.
 * initViews then fills in the avatar, the name and the relation text. The confirm button runs
 * checkBeforeInvite, which validates the inputs locally and asks inviteChecker whether the invite
 * is allowed. It may ask the user to confirm a server warning, and then calls doInvite, which
 * sends the request through inviteRequester. The contact icon opens a picker whose result fills
 * the phone field.
 */
package com.belvilor.ryb.kindergarten.ability.family

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.belvilor.app.core.base.PlaceHolderActivity
import com.belvilor.app.dialog.ConfirmListener
import com.belvilor.app.utils.ui.ImageLoaderUtil
import com.belvilor.app.utils.ui.ToastUtils
import com.belvilor.base.bean.json.MsgJsonBody
import lib.common.base.util.StringUtils
import com.belvilor.ryb.app.BaseApplication
import com.belvilor.ryb.kindergarten.R
import com.belvilor.ryb.kindergarten.ability.family.invite.InviteCheckAbilityHandler
import com.belvilor.ryb.kindergarten.ability.family.invite.InviteMemberAbilityHandler
import com.belvilor.ryb.kindergarten.base.KtPlaceHolderFragment
import com.belvilor.ryb.kindergarten.ui.getDefColor
import com.belvilor.ryb.kindergarten.ui.success
import com.belvilor.ryb.d.user.Student
import com.belvilor.ryb.contact.ContactPickerFragment
import com.belvilor.ryb.platform.info.InfoManager
import com.belvilor.ryb.support.family.FamilyMemberInfo
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.UI
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.enabled
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

/**
 * 邀请学生成员
 */
class InviteMemberFragment : KtPlaceHolderFragment() {

    /**
     * Set as a side effect of createView and filled in initViews, so it stays null until the
     * layout is built.
     */
    var studAvatarIv: ImageView? = null

    var studNameTv: TextView? = null

    /**
     * Holds a number typed by the user or filled from the contact picker in onActivityResult, and
     * is read only in checkBeforeInvite.
     */
    var mobileEt: EditText? = null

    /**
     * Its text is sent as relationName with both the check request and the invite request.
     */
    var relationEt: EditText? = null

    /**
     * Looked up in handleIntent. doInvite needs its id, and sends nothing while it is null.
     */
    var student: Student? = null

    /**
     * 邀请成员之前，需要检测是否可以邀请
     */
    var inviteChecker: InviteCheckAbilityHandler? = null

    /**
     * Created lazily in doInvite with the student's id, reused by later attempts, and stopped in
     * onDestroyView.
     */
    var inviteRequester: InviteMemberAbilityHandler? = null

    /**
     * 邀请的成员关系，可能是家长，也可能是其他成员
     */
    var relation = 9

    companion object {

        /**
         * onActivityResult compares against this code to recognise the reply from the contact
         * picker.
         */
        private var contactRequestCode = 0x11

        private var relationExtra = "x_relation"

        private var studIdExtra = "x_stud_id"

        /**
         * These getters let callers build the launch intent with the same keys that handleIntent
         * reads.
         */
        fun getRelationExtraKey(): String {
            return relationExtra
        }

        fun getStudIdExtraKey(): String {
            return studIdExtra
        }

        fun getContactRequestCode(): Int {
            return contactRequestCode
        }
    }

    override fun getFunctionId(): Int {
        return 25
    }

    /**
     * Builds the layout with the Anko DSL and stores the widgets it needs later in the fields
     * above. From top to bottom it holds avatar and name, the relation row, the phone row with the
     * contact button, and the confirm button.
     */
    override fun createView(): View {
        return UI {
            verticalLayout {
                leftPadding = dip(10)
                rightPadding = dip(10)
                gravity = Gravity.CENTER_HORIZONTAL

                /**********学生头像和姓名********************************************/
                verticalLayout {
                    gravity = Gravity.CENTER_HORIZONTAL

                    // The avatar is drawn as a 70dp CircleImageView, cropped to fill the circle.
                    studAvatarIv = ankoView({ CircleImageView(it) }, 0) {
                        scaleType = ImageView.ScaleType.CENTER_CROP

                    }.lparams(dip(70), dip(70)) {

                    }

                    studNameTv = textView {

                    }.lparams {
                        topMargin = dip(5)
                    }
                }.lparams {
                    topMargin = dip(15)
                }

                /**********邀请成员关系********************************************/
                linearLayout {
                    leftPadding = dip(10)
                    rightPadding = dip(10)
                    gravity = Gravity.CENTER_VERTICAL

                    textView {
                        textResource = R.string.module_family_relation_tip
                        textColor = getDefColor(R.color.text_primary)

                        textSize = 16f
                    }

                    /**********邀请成员关系********************************************/
                    relationEt = editText {
                        textSize = 16f
                        maxLines = 1
                        gravity = Gravity.CENTER_HORIZONTAL

                        // Caps the relation name at 32 characters.
                        filters = arrayOf(InputFilter.LengthFilter(32))
                        textColor = getDefColor(R.color.text_secondary)
                        hintResource = R.string.module_family_relation_hint

                        // This is read once when the view is built, so it reflects only what
                        // relation holds by then. Only relation 9 lets the user type a relation
                        // name. Every other relation is fixed to the name set in initViews.
                        enabled = relation == 9
                        // Focusability follows the enabled state, so a fixed relation name cannot
                        // take focus or raise the keyboard.
                        isFocusable = isEnabled
                    }.lparams(width = matchParent) {
                        leftMargin = dip(30)
                        rightMargin = dip(40)
                    }
                }.lparams(width = matchParent, height = dip(50)) {
                    topMargin = dip(15)
                }

                /**********邀请手机号********************************************/
                relativeLayout {
                    leftPadding = dip(10)
                    rightPadding = dip(10)

                    textView {
                        // This id and the contact icon's id are referenced by the rules of
                        // mobileEt. Removing either breaks the placement of the phone field
                        // between them.
                        id = R.id.text_view
                        textResource = R.string.module_family_mobile_tip
                        textColor = getDefColor(R.color.text_primary)
                        textSize = 16f
                    }.lparams {
                        addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        addRule(RelativeLayout.CENTER_VERTICAL)
                    }

                    /**********手机通讯录********************************************/
                    imageView {
                        id = R.id.contact
                        padding = dip(5)

                        scaleType = ImageView.ScaleType.FIT_XY
                        imageResource = R.drawable.ic_contact_box

                        // Opens the contact picker. The chosen number comes back through
                        // onActivityResult.
                        onClick {
                            selectFromLocalContact()
                        }
                    }.lparams(dip(40), dip(40)) {

                        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        addRule(RelativeLayout.CENTER_VERTICAL)
                    }


                    /**********邀请手机号********************************************/
                    mobileEt = editText {
                        textSize = 16f
                        maxLines = 1
                        // Brings up a phone keypad, but the number is not checked for format
                        // anywhere in this class.
                        inputType = InputType.TYPE_CLASS_PHONE
                        gravity = Gravity.CENTER_HORIZONTAL
                        textColor = getDefColor(R.color.text_secondary)
                        hintResource = R.string.module_family_mobile_hint
                    }.lparams {
                        // Anchored between the label and the contact icon, so the field takes the
                        // remaining width of the row.
                        addRule(RelativeLayout.LEFT_OF, R.id.contact)
                        addRule(RelativeLayout.RIGHT_OF, R.id.text_view)
                        addRule(RelativeLayout.CENTER_VERTICAL)

                        leftMargin = dip(15)
                    }
                }.lparams(width = matchParent, height = dip(50)) {
                    topMargin = dip(15)
                }

                /**********确认邀请********************************************/
                textView {
                    textSize = 20f
                    gravity = Gravity.CENTER
                    textColor = getDefColor(R.color.white)
                    backgroundResource = R.drawable.sel_btn_rounded_orange
                    textResource = R.string.module_family_invite_confirm

                    // Starts validation and the server check. The actual invite is sent only after
                    // the check passes.
                    onClick {
                        checkBeforeInvite()
                    }
                }.lparams(width = matchParent, height = dip(48)) {
                    margin = dip(15)
                }


            }
        }.view
    }

    /**
     * A null intent returns early, so relation keeps its default of 9 and student and
     * inviteChecker stay null.
     */
    override fun handleIntent(data: Intent?) {
        if (data == null) {
            return
        }

        super.handleIntent(data)

        // relation must be set before the title and the relation text in initViews are derived from
        // it.
        relation = data.getIntExtra(relationExtra, relation)
        // The title text is derived from the relation just read.
        getTitleBar().setTitle(FamilyMemberInfo.getInviteText(activity, relation))

        // A missing id becomes an empty string. The checker is created with that id whether or not
        // a student was found.
        val studId = data.getStringExtra(studIdExtra) ?: ""
        student = InfoManager.getInstance().accountInfo.findStudentById(studId)
        inviteChecker = InviteCheckAbilityHandler(studId)
    }

    override fun initViews(view: View?) {
        if (view == null) {
            return
        }

        super.initViews(view)

        // student may be null here, in which case a null URL is passed to the loader.
        ImageLoaderUtil.displayRawImage(studAvatarIv, student?.avatarUrl, BaseApplication.CHILD_AVATAR_OPTIONS)

        studNameTv?.text = StringUtils.nullToEmpty(student?.name)

        // Uses an empty string when the relation has no name. An empty EditText then shows its
        // hint instead.
        val nameTip = FamilyMemberInfo.getRelationNameOr(activity, relation, "")
        relationEt?.setText(nameTip)
    }

    /**
     * 通讯录获取
     */
    private fun selectFromLocalContact() {
        // Hosts ContactPickerFragment in a placeholder activity and requests a result under
        // contactRequestCode.
        PlaceHolderActivity.startFragmentForResult(this, ContactPickerFragment::class.java, contactRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The field is updated only for an OK result with data for this request, so a cancelled
        // pick keeps whatever was typed.
        if (resultCode == Activity.RESULT_OK && requestCode == contactRequestCode && data != null) {
            val mobile = data.getStringExtra("phone_selected")
            mobileEt?.setText(mobile)
        }
    }


    /**
     * 邀请之前检查
     */
    private fun checkBeforeInvite() {
        // 关系
        val relationName = relationEt?.text?.toString() ?: ""
        // 其他成员必须填写邀请关系
        if (relation == 9 && relationName.isBlank()) {
            // The relation hint doubles as the error message.
            ToastUtils.show(activity, R.string.module_family_relation_hint)
            return
        }

        // 目标邀请手机号
        val mobile = mobileEt?.text?.toString() ?: ""
        // Only blankness is checked here. Any non-blank text goes to the server check.
        if (mobile.isBlank()) {
            ToastUtils.show(activity, R.string.module_family_mobile_hint)
            return
        }

        // 先检查是否可以邀请
        showLoadingDialogRes(R.string.common_requesting)
        // The loading dialog stays up until the callback decides the next step.
        inviteChecker?.check(mobile, relation, relationName) { rspCode, dataJson ->

            if (success(rspCode)) {
                // A blank warning and the literal text "null" both count as no warning. The invite
                // then starts with the loading dialog still shown, so one dialog covers both
                // requests.
                val warning = dataJson?.getString("warning") ?: ""
                if (warning.isNotBlank() && warning != "null") {
                    // The loading dialog is hidden while the warning is shown and reopened only if
                    // the user confirms.
                    hideLoading()
                    showConfirmDialog(warning, object : ConfirmListener {
                        override fun onConfirm(dialog: Dialog?) {
                            if (dialog != null) {
                                showLoadingDialogRes(R.string.common_requesting)
                                doInvite(mobile, relationName)
                            }
                        }

                        // Cancelling sends nothing and leaves the form as it was for another try.
                        override fun onCancel(dialog: Dialog?) {

                        }
                    })
                } else {
                    doInvite(mobile, relationName)
                }
            } else {
                // A rejected check ends the flow here, and the invite request is never sent.
                hideLoading()
                showError(rspCode)
            }

        }
    }

    /**
     * Sends the invite for the current student. Every callback outcome first hides the loading
     * dialog opened in checkBeforeInvite.
     */
    private fun doInvite(mobile: String, relationName: String) {
        val studId = student?.id
        if (studId != null) {
            // The handler is built once and reused for retries on this screen.
            if (inviteRequester == null) {
                inviteRequester = InviteMemberAbilityHandler(studId)
            }

            inviteRequester?.invite(mobile, relation, relationName) { rspCode, dataJson ->
                hideLoading()

                if (success(rspCode)) {
                    onInviteSuccess(dataJson)
                } else {
                    showError(rspCode)
                }

            }
        } else {
            // Without a student id no request is sent, and only the loading dialog is closed.
            hideLoading()
        }
    }

    /**
     * 邀请成功
     */
    private fun onInviteSuccess(dataJson: MsgJsonBody?) {
        // A response with no body produces no toast and no result, and the screen stays open.
        if (dataJson == null) {
            return
        }

        showToastRes(R.string.module_family_invite_success)

        val result = Intent()
        // The caller receives the invited user's id under the key "data".
        result.putExtra("data", dataJson.getString("userId"))

        setResult(Activity.RESULT_OK, result)

        // Closing the host screen delivers the OK result to whoever launched it.
        finish()
    }

    /**
     * Both handlers are stopped here, since their callbacks use view fields and dialogs that
     * belong to the destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        inviteChecker?.stop()
        inviteRequester?.stop()
    }
}
