/*
 * Displays one live-broadcast plan as a bordered row with a one-off or recurring icon, a time
 * line, a date/time range line and edit and delete buttons, and checks plans against each other
 * for time overlaps. The companion create builds the view and calls updatePlan, which stores the
 * plan and re-renders the icon and both text lines; before that livePlan is null and both lines
 * are empty. Edit and delete both go through the top fragment when it is a LiveSettingFragment,
 * and act only while its distLens reports the live stream as stopped. An overlap is signalled by
 * checkTimeConflict throwing; checkConflict catches that and turns both views' borders red, and
 * clearConflictMark restores the dark border.
 */
package com.belvilor.ryb.kindergarten.ability.lens.setting

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.belvilor.app.core.base.PlaceHolderActivity
import com.belvilor.app.dialog.ConfirmListener
import com.belvilor.app.utils.ui.ToastUtils
import com.belvilor.ryb.kindergarten.R
import com.belvilor.ryb.kindergarten.ui.getDefColor
import lib.common.base.util.StringUtils
import lib.common.base.util.time.DateFormatUtil
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.onClick
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import java.util.Calendar

/**
 * 视频直播 - 播放计划展示View
 *
 * @param context [Context]
 */
class LivePlanView(context: Context) : FrameLayout(context) {

    /**
     * 直播计划
     */
    var livePlan: LivePlanInfo? = null
        /**
         * Only updatePlan assigns this, so the icon and texts stay in step with the stored plan.
         */
        private set

    /**
     * The children are nullable because they are assigned inside the init builder; updatePlan and
     * setEnabled reach them through safe calls.
     */
    private var planIcon: ImageView? = null
    private var modifyBtn: View? = null
    private var deleteBtn: View? = null
    private var planTimeTv: TextView? = null
    private var planDateTv: TextView? = null

    init {
        relativeLayout {
            // 计划图标
            planIcon = imageView {
                // The ids let the other children be positioned relative to the icon and the
                // buttons through addRule.
                id = R.id.iv_icon
                imageResource = R.mipmap.icon_plan_once
                scaleType = ImageView.ScaleType.FIT_CENTER
            }.lparams(dip(40), dip(40)) {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            }

            // 删除按钮
            deleteBtn = imageView {
                id = R.id.btn_delete
                padding = dip(5)
                imageResource = R.drawable.btn_item_delete
                scaleType = ImageView.ScaleType.FIT_CENTER
                onClick { deletePlan() }
            }.lparams(dip(40), dip(40)) {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }

            // 修改按钮
            modifyBtn = imageView {
                id = R.id.btn_edit
                padding = dip(5)
                imageResource = R.drawable.btn_item_modify
                scaleType = ImageView.ScaleType.FIT_CENTER
                onClick { modifyPlan() }
            }.lparams(dip(40), dip(40)) {
                // Anchored left of the delete button, which sits on the right edge, so the two
                // buttons end the row side by side.
                addRule(RelativeLayout.LEFT_OF, R.id.btn_delete)
            }

            // 时间和日期
            verticalLayout {
                planTimeTv = textView {
                    singleLine = true
                    // livePlan is still null during init, so genPlanTime and genPlanDate return
                    // empty strings here; the real text arrives with updatePlan.
                    text = genPlanTime()
                    textColor = getDefColor(R.color.text_primary)
                    textSize = 16F
                }

                planDateTv = textView {
                    singleLine = true
                    text = genPlanDate()
                    textColor = getDefColor(R.color.text_secondary)
                    textSize = 16F
                }
            }.lparams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ) {
                centerVertically()
                leftMargin = dip(10)
                rightMargin = dip(10)

                // Anchoring between the icon and the edit button confines the text column to the
                // middle space, and singleLine keeps each text to one line.
                addRule(RelativeLayout.RIGHT_OF, R.id.iv_icon)
                addRule(RelativeLayout.LEFT_OF, R.id.btn_edit)
            }
        }

        val padding = dip(5)
        setPadding(padding, padding, padding, padding)

        // Starts with the normal dark border, the same state clearConflictMark restores after a
        // conflict was shown.
        clearConflictMark()
    }

    /**
     * @see android.view.View.setEnabled
     */
    override fun setEnabled(enabled: Boolean) {
        // Only the two buttons follow the enabled state, so disabling the view blocks edit and
        // delete while the texts stay unchanged.
        super.setEnabled(enabled)
        // 设置子控件的enable状态
        modifyBtn?.isEnabled = enabled
        deleteBtn?.isEnabled = enabled
    }

    /**
     * 更新直播计划
     */
    fun updatePlan(planInfo: LivePlanInfo) {
        livePlan = planInfo

        // Any plan that is not isOnce gets the cycle icon.
        planIcon?.setImageResource(if (planInfo.isOnce) R.mipmap.icon_plan_once else R.mipmap.icon_plan_cycle)
        planTimeTv?.let {
            it.text = genPlanTime()
        }
        planDateTv?.let {
            it.text = genPlanDate()
        }
    }

    /**
     * 计划冲突清楚
     */
    fun clearConflictMark() {
        setBackgroundResource(R.drawable.bg_item_border_dark)
    }

    /**
     * 计划冲突标红
     */
    private fun markConflict() {
        setBackgroundResource(R.drawable.bg_item_border_red)
    }

    /**
     * 修改计划
     */
    private fun modifyPlan() {
        // Does nothing before a plan is set, or when the top fragment is not a
        // LiveSettingFragment.
        livePlan?.let {
            // 在Fragment管理下跳转到修改计划页面
            (PlaceHolderActivity.getTopFragment() as? LiveSettingFragment)?.let { fragment ->
                if (fragment.distLens.isLiveStopped()) {
                    // FB支持， 跳转到修改界面
                    val intent = Intent().apply {
                        // 已有计划传递给修改页面
                        putExtra(LivePlanSettingFragment.getPlanKey(), it.toString())
                    }

                    // The plan is passed as its toString form under the key from
                    // LivePlanSettingFragment, and the result returns to the LiveSettingFragment
                    // under its planRequestCode.
                    PlaceHolderActivity.startFragmentForResultWithIntent(
                        fragment, LivePlanSettingFragment::class.java, intent,
                        LiveSettingFragment.planRequestCode
                    )
                } else {
                    // FB不支持， 提示修改异常
                    ToastUtils.show(context, R.string.module_live_plan_set_fb)
                }
            }
        }
    }

    /**
     * 删除计划
     */
    private fun deletePlan() {
        (PlaceHolderActivity.getTopFragment() as? LiveSettingFragment)?.let { fragment ->
            if (fragment.distLens.isLiveStopped()) {
                // FB支持， 删除计划
                fragment.showConfirmDialog(R.string.common_btn_delete_tip, object : ConfirmListener {
                    override fun onConfirm(dialog: Dialog?) {
                        // Deletion is delegated to the fragment, passing this view, and runs only
                        // when the confirm callback gets a non-null dialog.
                        dialog?.let { _ ->
                            // 在Fragment管理下删除计划
                            fragment.deleteLivePlan(this@LivePlanView)
                        }
                    }

                    // Cancelling the confirm dialog leaves the plan untouched.
                    override fun onCancel(dialog: Dialog?) {

                    }

                })
            } else {
                // FB不支持， 提示修改异常
                ToastUtils.show(context, R.string.module_live_plan_set_fb)
            }
        }
    }

    /**
     * 生成时间数据
     */
    private fun genPlanTime(): String {
        return livePlan?.let {
            // For once plans the formatted begin time has its first '-' replaced by 年, every later
            // one by 月, and 日 appended, so a result shaped a-b-c becomes a年b月c日.
            val time = if (it.isOnce) {
                DateFormatUtil.formatTime(it.beginTime, 6)
                        .replaceFirst('-', '年')
                        .replace('-', '月') + '日'
            } else if (it.isCycle) {
                // A cycle plan without cycleFlag makes the whole method return an empty string,
                // not just this branch.
                val cycleFlag = it.cycleFlag ?: return ""

                // cycleFlag holds one character per weekday; if any day carries offFlag the chosen
                // days are listed, otherwise every day is on and the everyday text is shown.
                if (cycleFlag.contains(LivePlanInfo.offFlag)) {
                    StringBuilder(context.getString(R.string.common_text_every_week)).let {
                        val weekValues = context.resources.getStringArray(R.array.week_values)
                        var weekIdx = 0
                        // weekIdx is one-based after the increment, so the flag at position i
                        // picks array entry i; flags on at positions 0 and 2 append the first and
                        // third week values, each followed by a comma.
                        for (flag in cycleFlag) {
                            weekIdx++
                            if (flag == LivePlanInfo.onFlag) {
                                it.append(weekValues[weekIdx - 1])
                                it.append(',')
                            }
                        }

                        // Drops the comma left after the last appended day.
                        it.deleteCharAt(it.length - 1)
                        it.toString()
                    }
                } else {
                    context.getString(R.string.common_text_everyday)
                }
            } else {
                ""
            }

            time
        } ?: ""
    }

    /**
     * 生成日期数据
     */
    private fun genPlanDate(): String {
        return livePlan?.let {
            val begin: String
            val end: String

            // Once plans format their full begin and end values; a missing value becomes an empty
            // string before formatting.
            if (it.isOnce) {
                // 选取年月日数据
                begin = it.beginTime ?: ""
                end = it.endTime ?: ""
            } else if (it.isCycle) {
                // 选取时分数据
                begin = "1970-01-01 ${it.beginTime}"
                end = "1970-01-01 ${it.endTime}"
            } else {
                // Plans that are neither once nor cycle show no date line.
                return ""
            }

            "${DateFormatUtil.formatTime(begin, 12)} - " +
                    DateFormatUtil.formatTime(end, 12)
        } ?: ""
    }

    /**
     * 标识存在计划冲突
     *
     * @return 存在[true] 不存在[false]
     */
    fun checkConflict(oPlanView: LivePlanView): Boolean {
        val curPlan = livePlan
        val oPlan = oPlanView.livePlan

        // If either view has no plan, no conflict is reported.
        if (curPlan == null || oPlan == null) {
            return false
        }

        // checkPlanConflict returns normally when nothing overlaps and throws on an overlap; any
        // exception it raises is treated as a conflict here.
        return try {
            // 检测计划冲突，若存在冲突，计划冲突类型抛出异常
            checkPlanConflict(curPlan, oPlan)
            false
        } catch (e: Exception) {
            // Both views are marked, and the red border stays until clearConflictMark is called on
            // each.
            markConflict()
            oPlanView.markConflict()
            true
        }
    }

    /**
     * 检测改计划id是否一样
     */
    fun checkSameId(planInfo: LivePlanInfo): Boolean {
        return livePlan?.let {
            // An empty id never matches, so two plans without ids are not taken as the same plan.
            !StringUtils.isEmpty(it.id) && it.id == planInfo.id
        } ?: false
    }

    /**
     * 检测计划冲突
     *
     * @param lPlan [LivePlanInfo]
     * @param rPlan [LivePlanInfo]
     */
    fun checkPlanConflict(lPlan: LivePlanInfo, rPlan: LivePlanInfo) {
        // A plan compared with the very same instance is never a conflict.
        if (lPlan === rPlan) {
            return
        }

        // Four cases follow: once against once, once against cycle, cycle against once (swapped so
        // the once plan is on the left), and cycle against cycle.
        if (lPlan.isOnce) {
            if (rPlan.isOnce) {
                // 比较起始时间是否为同一天
                if (DateFormatUtil.formatTime(lPlan.beginTime, Calendar.DAY_OF_YEAR)
                    == DateFormatUtil.formatTime(rPlan.beginTime, Calendar.DAY_OF_YEAR)
                ) {
                    // Times are compared only when both begin values format equal under
                    // Calendar.DAY_OF_YEAR; once plans on different days never conflict.
                    checkTimeConflict(lPlan, rPlan)
                }
            } else {
                // 判断右侧周循环计划是否需要判断起始时间
                val weekDay = DateFormatUtil.parseCalendar(lPlan.beginTime)[Calendar.DAY_OF_WEEK]
                // DAY_OF_WEEK is one-based with Sunday as 1, so weekDay - 1 indexes the cycle
                // flags; the times are compared only when the cycle plan is on for the once plan's
                // weekday.
                if ((rPlan.cycleFlag ?: "")[weekDay - 1] == LivePlanInfo.onFlag) {
                    checkTimeConflict(lPlan, rPlan)
                }
            }
        } else if (rPlan.isOnce) {
            // Swapping the arguments reuses the once-against-cycle branch above.
            checkPlanConflict(rPlan, lPlan)
        } else {
            // 比较周循环
            val leftFlags = lPlan.cycleFlag ?: ""
            val rightFlags = rPlan.cycleFlag ?: ""

            // The loop walks the left plan's flags; on each day both plans have on it compares the
            // times, so the first overlap throws and ends the loop.
            val checkCount = leftFlags.length
            // 遍历重复的周等级
            for (i in 0 until checkCount) {
                val leftFlag = leftFlags[i]
                val rightFlag = rightFlags[i]
                // 同为周循环，则判断开始时间
                if (leftFlag == LivePlanInfo.onFlag && rightFlag == LivePlanInfo.onFlag) {
                    checkTimeConflict(lPlan, rPlan)
                }
            }
        }
    }

    /**
     * The times are compared as strings formatted with the Calendar.SECOND argument, so overlap
     * follows the string order of those values.
     */
    fun checkTimeConflict(lPlan: LivePlanInfo, rPlan: LivePlanInfo) {
        val lbegin = DateFormatUtil.formatTime(lPlan.beginTime, Calendar.SECOND)
        val lend = DateFormatUtil.formatTime(lPlan.endTime, Calendar.SECOND)
        val rbegin = DateFormatUtil.formatTime(rPlan.beginTime, Calendar.SECOND)
        val rend = DateFormatUtil.formatTime(rPlan.endTime, Calendar.SECOND)

        // 判断时间是否冲突
        if (lbegin > rend || lend < rbegin) {
            // Ranges are separate only when one begins strictly after the other ends; if the left
            // ends exactly when the right begins, neither test holds and the plans conflict.
            return
        }

        // This exception is the conflict signal that checkConflict catches.
        throw IllegalArgumentException("plan time conflict")
    }

    companion object {
        /**
         * 创建播放计划，通过具体计划初始化View
         *
         * @param context [Context]
         * @param livePlan [LivePlanInfo]
         *
         * @return [LivePlanView]
         */
        fun create(context: Context, livePlan: LivePlanInfo): LivePlanView {

            // Filling the view right after construction replaces the empty texts set during init.
            return LivePlanView(context).apply {
                updatePlan(livePlan)
            }
        }
    }
}
