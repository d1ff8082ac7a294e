/*
 * Lets the user change a family member's relation to a child. handleIntent fills `member` from the
 * intent's JSON and looks up `student`, and both of those feed the header text and the option
 * list. initViews adds one clickable row to selectLayout for each relation code. A click records
 * the choice in selRelation; code 9 first asks for a custom name in an input dialog. The finish
 * button sends the choice through FamilyModifyAbilityHandler, and on success the updated member is
 * returned as the result string under "data".
 */
package com.belvilor.ryb.kindergarten.ability.family

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.util.SparseArray
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.belvilor.app.dialog.ConfirmListener
import com.belvilor.app.dialog.InputDialog
import com.belvilor.ryb.d.user.Student
import com.belvilor.ryb.kindergarten.R
import com.belvilor.ryb.kindergarten.list.BaseViewFragment
import com.belvilor.ryb.kindergarten.ability.family.invite.FamilyModifyAbilityHandler
import com.belvilor.ryb.kindergarten.ui.getDefColor
import com.belvilor.ryb.kindergarten.ui.success
import com.belvilor.ryb.platform.info.InfoManager
import com.belvilor.ryb.support.family.FamilyMemberInfo
import lib.common.base.util.StringUtils
import org.jetbrains.anko.UI
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

/**
 * 类功能描述 家庭成员关系修改界面
 */
internal class ModifyMemberFragment : BaseViewFragment() {


    /***
     *  被修改的家庭成员信息
     */
    val member = FamilyMemberInfo()
    /***
     *  孩子关系提示
     */
    var newRelTv: TextView? = null
    /**
     * 选择的宝宝关系，9 为自定义关系
     */
    var selRelation = 9
    /***
     * 自定义的关系名称
     */
    var newRelationName: String? = null

    /***
     * 可选的宝宝关系列表
     */
    var selectLayout: LinearLayout? = null
    /***
     *  选择的宝宝信息
     */
    var student: Student? = null
    /***
     *  关系修改请求器
     */
    var modifyRequester: FamilyModifyAbilityHandler? = null

    override fun getTitleRes(): Int {
        return R.string.module_title_member_modify
    }

    /**
     * Builds a header row and an empty selectLayout. The left text of the header shows the current
     * relation, the right text (newRelTv) shows the pending choice, and an arrow sits between
     * them. initViews fills selectLayout afterwards.
     */
    override fun createContentView() = UI {
        verticalLayout {
            relativeLayout {
                textView {
                    // This text is computed once, from the relation the member had when the view
                    // was built, and is never refreshed.
                    text = getChildRelationName(member.relation, member.relationName)
                    textColor = getDefColor(R.color.text_primary)
                    textSize = 16f
                }.lparams {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    leftMargin = dip(30)
                }
                // Shows the undefined placeholder until onRelationSelected replaces it with the
                // chosen relation.
                newRelTv = textView {
                    textResource = R.string.module_member_modify_undefined
                    textColor = getDefColor(R.color.text_primary)
                    textSize = 16f
                }.lparams {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    rightMargin = dip(30)
                }
                imageView(R.drawable.arrow_right) {
                }.lparams {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
            }.lparams(matchParent,dip(50)){
                topMargin = dip(10)
            }
            // onRelationSelected walks the direct children of this layout to mark the selection,
            // so every option row must be added here as a direct child.
            selectLayout = verticalLayout {
            }.lparams(matchParent){
                topMargin = dip(10)
            }
        }
    }.view

    /**
     * 获取操作按钮
     *
     */
    override fun getActionListeners(): SparseArray<View.OnClickListener> {
        // Adds a finish action, keyed by its string resource, to the actions from the base class.
        val btns = super.getActionListeners()
        btns.put(R.string.common_btn_finish, View.OnClickListener { onModifyFinish() })
        return btns
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The requester exists only after onModifyFinish has run at least once, so it may be null
        // here.
        modifyRequester?.stop()
    }

    /**
     * 完成关系修改
     */
    private fun onModifyFinish() {
        // The screen closes without a request when nothing is chosen (custom without a confirmed
        // name) or an unchanged fixed relation is chosen. A confirmed custom name is always sent.
        if (selRelation == 9 && newRelationName == null || selRelation != 9 && selRelation == member.relation) {
            finish()
            return
        }

        // Without a student or a student id, the method returns with no loading dialog and no
        // request, and the screen stays open.
        val stud = student?: return
        val studId = stud.id ?: return
        showLoadingDialogRes(R.string.common_requesting)

        // The name is sent only for code 9. For example, if the user types a custom name and then
        // picks code 3, the request carries 3 and null, and the typed name is ignored.
        val newName = if (selRelation == 9) newRelationName else null
        // The requester is created once, with the member id, and reused on later taps of the
        // finish button.
        if (null == modifyRequester) modifyRequester = FamilyModifyAbilityHandler(member.id)
        modifyRequester?.modify(studId, selRelation, newName) { errCode ->
            hideLoading()
            if (success(errCode)) {
                // 修改成功
                onModifySuccess()
            } else showError(errCode)
        }

    }


    /**
     * 成员关系修改成功
     */
    private fun onModifySuccess() {
        // The local member changes only after the server reports success, so a failed request
        // leaves it untouched and the user can retry.
        member.relation = selRelation
        // For a fixed relation, the old relationName is kept rather than cleared.
        if (selRelation == 9) member.relationName = newRelationName
        // 设置数据并关闭界面
        val result = Intent()
        // The member is passed back as its toString form, so the caller has to parse that format.
        result.putExtra("data", member.toString())
        setResult(Activity.RESULT_OK, result)
        finish()
    }



    /**
     * 关系选择视图点击事件响应
     *
     * @param v 点击的视图
     */
    private fun selectRelation(v: View?) {
        if(null==v)return
        val id = v.id
        // The view id is the relation code assigned in createSelectView, so 9 identifies the
        // custom row.
        if (id == 9) {
            //自定义关系
            val defName = member.relationName
            val dialog = InputDialog(activity, object : ConfirmListener {

                override fun onConfirm(dialog: Dialog) {
                    // Trims leading and trailing characters whose code is at or below a space,
                    // which includes tabs and newlines. For example, "  Nana \n" becomes "Nana".
                    val str = (dialog as InputDialog).getInputText().toString()
                    // 裁剪首尾空格
                    var st = 0
                    var end = str.length - 1
                    val space = ' '
                    var match = false
                    // 找到第一个非空格字符
                    while (st <= end) {
                        if (!match && str[st] <= space) st++ else match = true
                        if (match) break
                    }
                    match = false
                    // 找到最后一个非空格字符
                    while (st <= end) {
                        if (!match && str[end] <= space) end-- else match = true
                        if (match) break
                    }
                    // For whitespace-only input such as "   ", st ends at 3 and end stays at 2, so
                    // subSequence(3, 3) returns an empty string.
                    val name = str.subSequence(st, end + 1).toString()

                    // 输入不能为空
                    if (StringUtils.isEmpty(name)) return

                    // The custom choice is committed only on confirm. Cancelling the dialog keeps
                    // whatever was selected before.
                    selRelation = 9// 自定义
                    newRelationName = name
                    onRelationSelected(v)
                }

                override fun onCancel(dialog: Dialog) {}
            })
            // Back can dismiss the dialog, but a touch outside it cannot.
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            dialog.setTitle(getString(R.string.module_family_invite_input_call))
            // Prefills the dialog with the member's existing custom name, if there is one.
            dialog.setInputText(defName)

        } else {
            // Any earlier custom name stays in newRelationName. onModifyFinish and onModifySuccess
            // ignore it when the choice is not 9.
            selRelation = id
            onRelationSelected(v)
        }
    }


    /**
     * 设置选择的关系
     *
     * @param v 选择关系对应的视图
     */
    private fun onRelationSelected(v: View?) {
        val layout = selectLayout
        if (null != layout) {
            var child: View
            // Only the clicked row becomes selected, and every other row is cleared.
            for (index in 0..(layout.childCount-1)) {
                child = layout.getChildAt(index)
                // 设置选中状态
                child.isSelected = child == v
            }
        }

        // Rebuilds the right-hand header text from the child's name and the new relation.
        newRelTv?.text = getChildRelationName(selRelation, newRelationName)
    }

    /**
     * 根据需求创建选取视图
     *
     * @param relation 选项对应的关系
     * @return 选项对应视图
     */
    private fun createSelectView(relation: Int) = UI {
        // Each option is an outer frame that carries the relation code as its id and the click
        // handler. Inside it, a padded row shows the relation name and a check image.
        frameLayout {
            relativeLayout {
                backgroundResource = R.drawable.bg_audio_play
                leftPadding = dip(15)
                rightPadding = dip(15)
                topPadding = dip(5)
                bottomPadding = dip(5)
                textView {
                    text = FamilyMemberInfo.getRelationNameOrDefault(activity, relation)
                    maxLines = 1
                    textColor = getDefColor(R.color.text_primary)
                    textSize = 16f
                }.lparams {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }

                imageView(R.drawable.btn_em_check) {
                }.lparams(dip(25), dip(25)) {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
            }.lparams(matchParent, dip(40)) {
                margin = dip(5)
            }

            // The id is set to the relation code so that selectRelation can read the choice back
            // from the clicked view.
            id = relation
            // Because initViews leaves out a fixed current relation, this preselects a row only
            // when the current relation is 9.
            isSelected = relation == member.relation
            setOnClickListener {
                // 选择事件
                selectRelation(it)
            }

        }
    }.view

    override fun initViews(view: View?) {
        if (null == view) return
        super.initViews(view)

        // These are the relation codes offered; 9 is the custom relation.
        val defChoose = intArrayOf(1, 2, 3, 4, 5, 6, 9)

        // The custom row is always listed so that an existing custom name can be edited. A fixed
        // current relation is left out; for example, a current value of 3 gives rows 1, 2, 4, 5, 6
        // and 9.
        if(member.relation==9){
            // 当前为自定义关系，列出全部可选关系
            for(r in defChoose){
                // 生成可选择列表
                selectLayout?.addView(createSelectView(r))
            }
        }else{
            // 当前为非自定义关系，列出除当前关系外的可选关系
            // 先生成可选关系列表
            val relations = mutableListOf<Int>()
            for(r in defChoose){
                // 当前关系跳过
                if(member.relation==r) continue
                relations.add(r)
            }
            for(r in relations){
                // 生成可选择列表
                selectLayout?.addView(createSelectView(r))
            }
        }
    }



    override fun handleIntent(intent: Intent?) {
        if (null == intent) return
        super.handleIntent(intent)

        // A missing extra becomes "". If no student is found, the header shows only the relation,
        // and onModifyFinish stops before sending anything.
        val studId = intent.getStringExtra(InviteMemberFragment.getStudIdExtraKey()) ?: ""
        val info = InfoManager.getInstance()
        val stud = info.accountInfo.findStudentById(studId)
        this.student = stud

        // This key comes from FamilyMemberDetailFragment, not from this class's own memberKey. The
        // parsed member supplies the id, relation and name used by the views and the request.
        member.parseJson(intent.getStringExtra(FamilyMemberDetailFragment.memberKey))
    }

    /**
     * 获取孩子姓名与关系名称的组合
     *
     * @param relation 成员关系
     * @param alias    成员别名
     * @return 孩子姓名加关系名称
     */
    private fun getChildRelationName(relation: Int, alias: String?): String {
        // The result is the child's name followed directly by the relation text, with nothing
        // between them.
        val name = student?.name ?: ""
        return name + FamilyMemberInfo.getRelationNameOr(activity, relation, alias ?: "")
    }

    companion object{
        /**
         * 宝宝id传递关键字
         */
        val studIdKey = "x_stud_id"

        /**
         * 要修改成员信息关键字
         */
        val memberKey = "x_member"
    }

}
