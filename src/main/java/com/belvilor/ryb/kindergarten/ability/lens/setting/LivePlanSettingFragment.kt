/*
 * Hosts a form for adding or editing a live schedule plan, either a single occurrence (one date
 * plus a time range) or a weekly cycle (checked weekdays plus a time range). handleIntent parses
 * the plan from the intent extra and sets isAddNew when its id is empty, and initViews reads that
 * flag to pick the starting state. The selected tab is the only record of the mode, and
 * genNewPlan, blockOnAdd and onBackPressed all read it. Finishing builds a fresh LivePlanInfo
 * through validating builders that toast on bad input and returns its string form as the "data"
 * result. Back presses ask for confirmation whenever input would be lost.
 */
package com.belvilor.ryb.kindergarten.ability.lens.setting

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.belvilor.app.core.base.PlaceHolderFragment
import com.belvilor.app.dialog.DateTimePicker
import com.belvilor.app.utils.ui.ToastUtils
import com.belvilor.ryb.kindergarten.R
import com.belvilor.ryb.kindergarten.ui.getDefSelColor
import lib.common.base.util.StringUtils
import lib.common.base.util.time.DateFormatUtil
import org.apmem.tools.layouts.FlowLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick
import org.jetbrains.anko.wrapContent

class LivePlanSettingFragment : PlaceHolderFragment() {


    /**
     * 单次模式标签
     */
    private var onceTab: View? = null
    /**
     * 循环模式标签
     */
    private var cycleTab: View? = null
    /**
     * 单次模式日期布局
     */
    private var onceDateLayout: View? = null
    /**
     * 循环模式选择布局
     */
    private var cycleFlagLayout: View? = null
    /**
     * 循环模式星期选择布局
     */
    private var cyclePickerLayout: ViewGroup? = null

    /**
     * 单次模式日期区域
     */
    private var dateText: TextView? = null
    /**
     * 开始时间
     */
    private var beginText: TextView? = null
    /**
     * 结束时间
     */
    private var endText: TextView? = null

    /**
     * 是否新增日程
     */
    private var isAddNew = true
    /**
     * 日程信息
     */
    private val livePlan: LivePlanInfo = LivePlanInfo()

    /**
     * 是否拦截后退键，编辑日程信息过程中，后退键处理分数两类情况
     *
     *  1. 新增日程，判断输入是否合法，若输入有效，拦截后退键
     *  2. 修改日程，判断输入是否和原日程信息一致，若不一致，拦截后退键
     */
    override fun onBackPressed(): Boolean {
        // Returning true consumes the back press, and the confirmation dialog then takes over.
        return if (isAddNew) blockOnAdd() else blockOnModify()
    }

    /**
     * 新增日程过程中后退键拦截处理
     *
     * @return true，拦截后退键，false，不拦截
     */
    private fun blockOnAdd(): Boolean {
        // A new plan counts as worth keeping once any field holds valid input. For example, a
        // valid begin time alone of "08:30" blocks the back press. In cycle mode, any single
        // checked weekday also blocks it.
        val block = (DateFormatUtil.isValidTime(beginText?.text.toString())
                || DateFormatUtil.isValidTime(endText?.text.toString())
                || (if (onceTab?.isSelected ?: false) DateFormatUtil.isValidDate(dateText?.text.toString())
                    else genWeekFlags().isNotEmpty()))
        if (block) showConfirmDialog(R.string.module_live_plan_add_drop, AlertCallback())
        return block
    }

    /**
     * 修改日程过程中后退键拦截处理
     *
     * @return true，拦截后退键，false，不拦截
     */
    private fun blockOnModify(): Boolean {
        // Invalid current input yields null, so the back press goes through without confirmation.
        // The failing builder still shows its toast first.
        val newPlan = genNewPlan() ?: return false
        // planId is copied from livePlan into every new plan, so only these four fields can
        // differ. The new times carry the ":00" seconds suffix, so they match only if the stored
        // plan uses the same formats.
        val block = (newPlan.type != livePlan.type
                || newPlan.cycleFlag != livePlan.cycleFlag
                || newPlan.beginTime != livePlan.beginTime
                || newPlan.endTime != livePlan.endTime)
        if (block) showConfirmDialog(R.string.module_live_plan_mod_drop, AlertCallback())
        return block
    }

    /**
     * 生成单次模式日程信息
     */
    private fun createOncePlan(): LivePlanInfo? {
        val newPlan = LivePlanInfo()
        // Carrying planId over keeps an edited plan tied to the plan it replaces.
        newPlan.planId = livePlan.planId
        newPlan.type = LivePlanInfo.onceType

        // 生成日期，格式：yyyy-MM-dd
        val date = dateText?.text.toString()
        if (!DateFormatUtil.isValidDate(date)) {
            ToastUtils.show(activity, R.string.module_live_plan_once_date_hint)
            return null
        }

        // On success this leaves bare HH:mm values in newPlan, which the next lines prefix with
        // the date. For example, "08:30" becomes "<date> 08:30:00".
        if (!checkBeginAndEndTime(newPlan)) return null

        // 生成开始和结束时间   格式：yyyy-MM-dd HH:mm:ss
        newPlan.beginTime = "$date ${newPlan.beginTime}:00"
        newPlan.endTime = "$date ${newPlan.endTime}:00"
        return newPlan
    }

    /**
     * 生成循环模式日程信息
     */
    private fun createCyclePlan(): LivePlanInfo? {
        val newPlan = LivePlanInfo()
        newPlan.planId = livePlan.planId
        newPlan.type = LivePlanInfo.cycleType

        // 生成循环标志
        val flags = genWeekFlags()
        // genWeekFlags returns an empty string exactly when no weekday is checked.
        if (flags.isEmpty()) {
            ToastUtils.show(activity, R.string.module_live_plan_cycle_hint)
            return null
        }

        if (!checkBeginAndEndTime(newPlan)) return null

        // 循环标志位
        newPlan.cycleFlag = flags
        // Cycle plans store times without a date, so "08:30" becomes "08:30:00".
        newPlan.beginTime = "${newPlan.beginTime}:00" // 开始时间  格式：HH:mm:ss
        newPlan.endTime = "${newPlan.endTime}:00" // 结束时间  格式：HH:mm:ss
        return newPlan
    }

    /**
     * 完成设置
     */
    private fun finishSetting() {
        val plan = genNewPlan()
        if (plan == null) return
        val intent = Intent()
        // The caller gets the plan serialized through toString under the "data" key.
        intent.putExtra("data", plan.toString())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 生成日程信息
     */
    private fun genNewPlan(): LivePlanInfo? {
        // If onceTab is null or not selected, the cycle builder is used.
        return if (onceTab?.isSelected ?: false) createOncePlan() else createCyclePlan()
    }

    /**
     * 生成日程循环标志
     */
    private fun genWeekFlags(): String {
        var flags = ""
        if (cyclePickerLayout == null) return flags
        var hasWeek = false
        // Builds one flag character per weekday CheckBox, in child order. For example, with the
        // first and third boxes checked it produces onFlag, offFlag, onFlag, then offFlag for
        // every remaining box.
        val sb = StringBuilder(cyclePickerLayout!!.childCount)
        for (idx in 0..(cyclePickerLayout!!.childCount - 1)) {
            val check = (cyclePickerLayout!!.getChildAt(idx) as CheckBox)
            hasWeek = hasWeek or check.isChecked
            sb.append(if (check.isChecked) LivePlanInfo.onFlag else LivePlanInfo.offFlag)
        }
        // An all-off string is never returned, and the empty string stands for "no day chosen".
        if (hasWeek) flags = sb.toString()
        return flags
    }

    /**
     * 初始化循环标志控件
     */
    private fun initCycleFlagView() {
        // Each entry of week_st_values gets one CheckBox, so the array index, the child index and
        // the flag position all line up.
        val shortSt = activity.resources.getStringArray(R.array.week_st_values)
        for (idx in shortSt.indices) {
            val check = CheckBox(activity)
            check.setButtonDrawable(R.drawable.sel_img_sel_check_btn)
            check.setTextColor(getDefSelColor(R.color.color_sel_tab_text))
            check.textSize = 16f
            check.text = shortSt[idx]
            val param = FlowLayout.LayoutParams(wrapContent, wrapContent)
            param.leftMargin = activity.dip(10)
            param.bottomMargin = activity.dip(5)
            param.rightMargin = activity.dip(10)
            // The children get FlowLayout parameters, so the weekday boxes wrap across rows.
            cyclePickerLayout?.addView(check, param)
        }
    }

    /**
     * 根据日程信息初始化时间选择控件
     */
    private fun initViewByPlan() {
        if (!livePlan.isOnce) {
            onCycleSelected()
            val flags = livePlan.cycleFlag ?: ""
            // Flag position idx maps to child idx, so the CheckBoxes must already exist; initViews
            // calls initCycleFlagView before this.
            for (idx in 0..(flags.length - 1)) {
                val check = cyclePickerLayout?.getChildAt(idx) as CheckBox
                check.isChecked = flags[idx] == LivePlanInfo.onFlag
            }
            // Stored cycle times are HH:mm:ss, and the first five characters give HH:mm, e.g.
            // "08:30:00" becomes "08:30".
            beginText?.text = livePlan.beginTime?.substring(0, 5)
            endText?.text = livePlan.endTime?.substring(0, 5)
        } else {
            onOnceSelected()
            dateText?.text = DateFormatUtil.formatTime(livePlan.beginTime, 6)
            beginText?.text = DateFormatUtil.formatTime(livePlan.beginTime, 12)
            endText?.text = DateFormatUtil.formatTime(livePlan.endTime, 12)
        }
    }

    /**
     * 循环模式tab被选择
     */
    private fun onCycleSelected() {
        // The tab selection state is the mode itself, and no separate field tracks it.
        onceTab?.isSelected = false
        cycleTab?.isSelected = true
        onceDateLayout?.visibility = View.GONE
        cycleFlagLayout?.visibility = View.VISIBLE
    }

    /**
     * 单次模式tab被选择
     */
    private fun onOnceSelected() {
        onceTab?.isSelected = true
        cycleTab?.isSelected = false
        onceDateLayout?.visibility = View.VISIBLE
        cycleFlagLayout?.visibility = View.GONE
    }

    /**
     * 选择开始时间
     */
    private fun pickBeginTime() {
        // The current text seeds the picker. Zero-padding, e.g. 9 and 5 becoming "09:05", keeps
        // the string comparison in checkBeginAndEndTime chronological.
        DateTimePicker.showTimePicker(activity, beginText?.text,
                TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                    beginText?.text = String.format("%02d:%02d", hour, minute)
                })
    }

    /**
     * 选择结束时间
     */
    private fun pickEndTime() {
        DateTimePicker.showTimePicker(activity, endText?.text,
                TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                    endText?.text = String.format("%02d:%02d", hour, minute)
                })
    }

    /**
     * 选择一次模式日期
     */
    private fun pickOnceDate() {
        // DatePickerDialog reports a zero-based month, and it is passed to formatDate unchanged.
        DateTimePicker.showDatePicker(activity, dateText?.text,
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    dateText?.text = DateFormatUtil.formatDate(year, month, dayOfMonth)
                })
    }

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        // A null intent passes null to parseJson.
        livePlan.parseJson(intent?.getStringExtra(planKey))
        // An empty id marks a plan that does not exist yet, so the form opens in add mode.
        isAddNew = StringUtils.isEmpty(livePlan.id)
    }

    override fun initViews(view: View) {
        super.initViews(view)

        // 初始化控件
        onceTab = view.findViewById(R.id.tv_sel_once) as View
        cycleTab = view.findViewById(R.id.tv_sel_cycle) as View
        onceDateLayout = view.findViewById(R.id.layout_once_date) as View
        cycleFlagLayout = view.findViewById(R.id.layout_cycle_flag) as View
        cyclePickerLayout = view.findViewById(R.id.layout_cycle_picker) as ViewGroup
        dateText = view.findViewById(R.id.tv_date) as TextView
        beginText = view.findViewById(R.id.tv_begin) as TextView
        endText = view.findViewById(R.id.tv_end) as TextView

        // 初始化循环标志控件
        initCycleFlagView()

        // 添加事件点击监听
        onceTab?.onClick { onOnceSelected() }
        cycleTab?.onClick { onCycleSelected() }
        // Tapping anywhere in the date row opens the date picker.
        onceDateLayout?.onClick { pickOnceDate() }
        (view.findViewById(R.id.layout_begin) as View).onClick { pickBeginTime() }
        (view.findViewById(R.id.layout_end) as View).onClick { pickEndTime() }
        (view.findViewById(R.id.btn_finish) as View).onClick { finishSetting() }

        // 检查是否为新增或修改日程
        if (isAddNew) onOnceSelected() else initViewByPlan()
    }

    /**
     * 检查开始时间和结束时间的合法性
     *
     * @param newPlan 生成的日程信息容器
     */
    private fun checkBeginAndEndTime(newPlan: LivePlanInfo): Boolean {

        // 开始时间  格式：HH:mm
        val beginTime = beginText?.text.toString()
        if (!DateFormatUtil.isValidTime(beginTime)) {
            ToastUtils.show(activity, R.string.module_live_plan_begin_hint)
            return false
        }

        // 结束时间  格式：HH:mm
        val endTime = endText?.text.toString()
        if (!DateFormatUtil.isValidTime(endTime)) {
            ToastUtils.show(activity, R.string.module_live_plan_end_hint)
            return false
        }

        // Zero-padded HH:mm strings compare in time order, so "09:05" < "10:00". Equal times are
        // rejected, and a range crossing midnight, such as "23:00" to "01:00", is rejected too.
        if (endTime <= beginTime) {
            ToastUtils.show(activity, R.string.module_live_plan_end_too_early)
            return false
        }

        // Only bare HH:mm is written here, and each caller adds the seconds and, for single plans,
        // the date.
        newPlan.beginTime = beginTime
        newPlan.endTime = endTime
        return true
    }

    override fun getFunctionId(): Int {
        return 4
    }

    override fun getTitleRes(): Int {
        return R.string.module_live_plan_set_title
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_live_plan_setting
    }

    companion object {

        /**
         * Intent extra key that handleIntent reads the plan from; callers obtain it through
         * getPlanKey.
         */
        private var planKey = "x_plan"

        fun getPlanKey(): String {
            return planKey
        }
    }
}
