/*
 * Edits the live settings of one lens: its title, class range, live plans and open or closed
 * state. handleIntent reads the lens id and starts the load. onPropReturn copies the loaded
 * properties into distLens, keeps the loaded object in orgLens, then requests the plans, stores
 * them in orgPlanList and shows one LivePlanView per plan. Edits change distLens and the plan
 * views directly. saveProperty compares them with the two snapshots and posts the properties
 * first, then the plans. The five request handlers are stopped together in onDestroyView.
 */
package com.belvilor.ryb.kindergarten.ability.lens.setting

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.util.SparseArray
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belvilor.app.core.base.PlaceHolderActivity
import com.belvilor.app.core.base.PlaceHolderFragment
import com.belvilor.app.utils.ui.ToastUtils
import com.belvilor.app.dialog.ConfirmListener
import com.belvilor.app.dialog.InputDialog
import com.belvilor.ryb.kindergarten.R
import com.belvilor.ryb.kindergarten.ability.lens.list.LensHolder
import com.belvilor.ryb.kindergarten.ability.lens.list.LensInfo
import com.belvilor.ryb.kindergarten.ui.success
import com.belvilor.ryb.classrange.ClassRangeFragment
import lib.common.base.data.json.JsonArrayUtils
import com.belvilor.ryb.widget.ListHelper
import lib.common.base.util.CollectionUtils
import lib.common.base.util.StringUtils
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.wrapContent

class LiveSettingFragment : PlaceHolderFragment() {

    /**
     * Snapshot of the properties as loaded, set only in onPropReturn; isPropChanged compares
     * distLens against it, and it stays null if the load returned nothing.
     */
    private var orgLens: LensInfo? = null
    /**
     * Plans as loaded from the server; isLivePlanChanged compares the views in planLayout against
     * this list.
     */
    private var orgPlanList: MutableList<LivePlanInfo>? = null
    private var operLayout: View? = null
    private var statusTv: TextView? = null
    private var operBtn: TextView? = null
    private var titleTv: TextView? = null
    private var descTv: TextView? = null
    private var selClassTv: TextView? = null
    private var planSetTitleTv: TextView? = null
    private var planLayout: LinearLayout? = null
    /**
     * Placeholder shown when there are no plans; it is taken from planLayout in initViews and
     * re-added after the layout is emptied.
     */
    private var planEmptyView: View? = null
    private var planAddBtn: View? = null
    /**
     * Recomputed from scratch by checkPlanConflict; while true, saveProperty refuses to save.
     */
    private var planConflict: Boolean = false

    private val propRequester = LivePropGetAbilityHandler()
    private val propPoster = LivePropSetAbilityHandler()
    private val planRequester = LivePlanListAbilityHandler()
    private val planPoster = LivePlanSetAbilityHandler()
    private val operHandler = LiveOperateAbilityHandler()

    /**
     * Lens properties being edited on this page
     */
    val distLens = LensInfo()

    override fun getFunctionId(): Int {
        return 4
    }

    override fun getTitleRes(): Int {
        return R.string.module_title_live_setting
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_live_setting
    }

    /**
     * Also hides the loading dialog, so any failed request that reports through here leaves no
     * spinner open.
     */
    override fun showError(errorCode: Int) {
        super.showError(errorCode)
        hideLoading()
    }

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)

        // Without a lens id nothing is loaded and the page keeps its empty hints.
        val lensId = intent?.getStringExtra(lensIdKey)

        if (lensId != null) {
            distLens.setId(lensId)
            fetchLiveProperty()
        }
    }

    override fun initViews(view: View) {
        super.initViews(view)

        operLayout = view.findViewById(R.id.layout_operate) as View
        statusTv = view.findViewById(R.id.tv_status) as TextView
        operBtn = view.findViewById(R.id.btn_operate) as TextView
        titleTv = view.findViewById(R.id.tv_title) as TextView
        descTv = view.findViewById(R.id.tv_describe) as TextView
        selClassTv = view.findViewById(R.id.tv_sel_classes) as TextView
        planLayout = view.findViewById(R.id.layout_plans) as LinearLayout
        planAddBtn = view.findViewById(R.id.btn_plan_add) as View
        planSetTitleTv = view.findViewById(R.id.tv_plan_set_title) as TextView

        // Keeps a reference to the layout's first child, because displayLivePlans calls
        // removeAllViews and must be able to add the placeholder back.
        planEmptyView = planLayout?.getChildAt(0)

        (view.findViewById(R.id.layout_live_title) as View).onClick {
            showInputTitleDialog()
        }

        (view.findViewById(R.id.layout_sel_classes) as View).onClick {
            choosePublishRange()
        }

        planAddBtn?.onClick {
            addLivePlan()
        }
    }

    override fun getActionListeners(): SparseArray<View.OnClickListener> {
        val array = super.getActionListeners()
        // The finish action runs the whole validate-and-save chain.
        array.put(R.string.common_btn_finish, object : View.OnClickListener {
            override fun onClick(v: View?) {
                saveProperty()
            }
        })

        return array
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results are handled only on RESULT_OK, and 261 is the same request code that
        // choosePublishRange uses to open the class picker.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                261 -> {
                    distLens.setAttachments(ClassRangeFragment.parseSelectedClasses(data))
                    updateView()
                }
                planRequestCode -> {
                    onLivePlanResult(data)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops each of the five handlers when the view goes away, before any later callback can
        // reach views that no longer exist.
        propRequester.stop()
        propPoster.stop()
        planRequester.stop()
        planPoster.stop()
        operHandler.stop()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Loads the live properties of the lens
     */
    private fun fetchLiveProperty() {
        // The dialog stays open across both the property and the plan request; onPropReturn, the
        // plan callback or showError closes it.
        showLoadingDialogRes(R.string.common_requesting)

        propRequester.fetchProperty(distLens.id) { error, result ->
            if (success(error)) {
                onPropReturn(result)
            } else {
                showError(error)
            }
        }
    }

    /**
     * Applies the returned properties, then loads the live plans
     */
    private fun onPropReturn(result: LensInfo?) {
        // A null result only closes the dialog; orgLens stays null, so later comparisons run
        // against null values.
        if (result != null) {
            orgLens = result
            distLens.setTitle(result.title)
            distLens.setDescription(result.description)
            distLens.liveCover = result.liveCover
            distLens.setAttachments(result.attachments)
            // A missing status is treated as stopped, which also makes the plan list editable.
            distLens.setStatus(result.status ?: LensInfo.getStoppedStatus())
            updateView()

            // Plans are requested only after the properties arrive. This callback closes the
            // loading dialog for both requests.
            planRequester.getPlanList(result.id) { error, result ->
                hideLoading()
                if (success(error)) {
                    // A null plan list leaves orgPlanList null and planLayout as it was.
                    if (result == null) {
                        return@getPlanList
                    }
                    orgPlanList = result
                    displayLivePlans(result)
                } else {
                    showError(error)
                }
            }
        } else {
            hideLoading()
        }
    }

    /**
     * Shows the live plans
     */
    private fun displayLivePlans(planList: MutableList<LivePlanInfo>) {
        planLayout?.apply {
            // removeAllViews also detaches the placeholder, so the empty case adds it back
            // explicitly.
            removeAllViews()

            if (planList.isEmpty()) {
                addView(planEmptyView)
            } else {
                planList.forEach {
                    // Each view gets the result of JsonArrayUtils.clone rather than the loaded item, and
                    // orgPlanList is what isLivePlanChanged compares against.
                    addLivePlanView(LivePlanView.create(activity, JsonArrayUtils.clone(it)))
                }
            }
        }
    }

    /**
     * Opens the editor for a new live plan
     */
    private fun addLivePlan() {
        // Plans can be added only while the live is stopped; otherwise only a toast is shown.
        if (distLens.isLiveStopped()) {
            PlaceHolderActivity.startFragmentForResult(this, LivePlanSettingFragment::class.java, planRequestCode)
        } else {
            ToastUtils.show(activity, R.string.module_live_plan_set_fb)
        }
    }

    private fun addLivePlanView(livePlanView: LivePlanView) {
        val layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        // Each plan view gets a bottom margin of 5 dp.
        layoutParams.bottomMargin = activity.dip(5)
        planLayout?.addView(livePlanView, layoutParams)
    }

    /**
     * Removes a live plan view
     */
    fun deleteLivePlan(planView: LivePlanView) {
        planLayout?.apply {
            removeView(planView)
            // Removing the last plan brings back the placeholder. Otherwise the remaining plans
            // are checked again, since the removed one may have been part of a conflict.
            if (childCount == 0) {
                addView(planEmptyView)
            } else {
                checkPlanConflict()
            }
        }
    }

    private fun onLivePlanResult(data: Intent?) {
        if (data != null) {
            val livePlan = LivePlanInfo()
            // The plan editor returns the plan as JSON under the "data" extra.
            livePlan.parseJson(data.getStringExtra("data"))

            if (StringUtils.isEmpty(livePlan.planId)) {
                // The placeholder is removed only when it is attached, so the first new plan
                // replaces it.
                if (planEmptyView?.parent == planLayout) {
                    planLayout?.removeView(planEmptyView)
                }

                // a plan without id is new: give it a temporary one
                livePlan.planId = StringUtils.randomString(4)
                addLivePlanView(LivePlanView.create(activity, livePlan))
            } else {
                planLayout?.apply {
                    // An existing id updates every view whose checkSameId matches it, in place.
                    for (i in 0 until childCount) {
                        val planView = getChildAt(i) as LivePlanView
                        if (planView.checkSameId(livePlan)) {
                            planView.updatePlan(livePlan)
                        }
                    }
                }
            }

            // Runs after both adding and updating, because either one can change which time ranges
            // overlap.
            checkPlanConflict()
        }
    }

    /**
     * Marks live plans whose times overlap
     */
    private fun checkPlanConflict() {
        // All marks are cleared first, so a view that no longer overlaps loses the mark it got
        // from an earlier check.
        planConflict = false
        planLayout?.apply {
            for (i in 0 until childCount) {
                val livePlanView = getChildAt(i) as LivePlanView
                livePlanView.clearConflictMark()
            }
        }

        planLayout?.apply {
            for (i in 0 until childCount) {
                val livePlanView = getChildAt(i) as LivePlanView
                // Each unordered pair is checked once; with 3 views the pairs are (0,1), (0,2) and
                // (1,2). Boolean `or` does not short-circuit, so checkConflict runs for every pair
                // even after a conflict is found.
                for (j in i + 1 until childCount) {
                    planConflict = planConflict or livePlanView.checkConflict(getChildAt(j) as LivePlanView)
                }
            }
        }

        // updateViewByStatus also sets this title, so the last of the two calls decides the text
        // shown.
        if (planConflict) {
            planSetTitleTv?.setText(R.string.module_live_plan_conflict)
        } else {
            planSetTitleTv?.setText(R.string.module_live_plan_title)
        }
    }

    /**
     * Refreshes the title, description and class fields
     */
    private fun updateView() {
        // Each empty field shows its hint string in place of a value.
        if (StringUtils.isEmpty(distLens.title)) {
            titleTv?.setText(R.string.module_live_set_title_hint)
        } else {
            titleTv?.text = distLens.title
        }

        if (StringUtils.isEmpty(distLens.description)) {
            descTv?.setText(R.string.module_live_lens_desc_hint)
        } else {
            descTv?.text = distLens.description
        }

        // The selected classes are shown as one joined string of names.
        val classes = ListHelper.joinNames(distLens.attachments)
        if (StringUtils.isEmpty(classes)) {
            selClassTv?.setText(R.string.module_live_set_class_hint)
        } else {
            selClassTv?.text = classes
        }

        updateViewByStatus()
    }

    private fun updateViewByStatus() {
        LensHolder.bindStatus(statusTv, distLens.status)

        val liveStopped = distLens.isLiveStopped()

        if (liveStopped) {
            planSetTitleTv?.setText(R.string.module_live_plan_title)
            operBtn?.setText(R.string.module_live_open)
            // The click handler is set again on every status change, so the same button opens or
            // closes the live depending on the current state.
            operBtn?.onClick {
                openLive()
            }
        } else {
            planSetTitleTv?.setText(R.string.module_live_plan_set_fb)
            operBtn?.setText(R.string.module_live_close)
            operBtn?.onClick {
                closeLive()
            }
        }

        // While the live is running, every plan view and the layout itself are disabled.
        planLayout?.apply {
            for (i in 0 until childCount) {
                getChildAt(i).isEnabled = liveStopped
            }
        }

        planLayout?.isEnabled = liveStopped

    }

    private fun openLive() {
        // On success only the local status and the views change; nothing is reloaded.
        operHandler.openLive(distLens.id) { error ->
            if (success(error)) {
                distLens.setStatus(LensInfo.getRunningStatus())
                updateViewByStatus()
            } else {
                ToastUtils.show(activity, R.string.module_live_open_fail)
            }
        }
    }

    private fun closeLive() {
        operHandler.closeLive(distLens.id) { error ->
            if (success(error)) {
                distLens.setStatus(LensInfo.getStoppedStatus())
                updateViewByStatus()
            } else {
                showError(error)
            }
        }
    }

    /**
     * Validates the input, then saves the properties and the live plans
     */
    private fun saveProperty() {
        // The checks run in order and only the first failing one is reported: title, then classes,
        // then plan conflicts.
        if (StringUtils.isEmpty(distLens.title)) {
            ToastUtils.show(activity, R.string.module_live_set_title_hint)
        } else if (CollectionUtils.size(distLens.attachments) == 0) {
            ToastUtils.show(activity, R.string.module_live_set_class_hint)
        } else if (planConflict) {
            ToastUtils.show(activity, R.string.module_live_plan_conflict)
        } else if (isPropChanged()) {
            showLoadingDialogRes(R.string.common_saving)
            propPoster.modifyProperty(distLens) { error ->
                onPropertySaveResp(error)
            }
        } else if (isLivePlanChanged()) {
            showLoadingDialogRes(R.string.common_saving)
            saveLivePlans()
        } else {
            finish()
        }
    }

    private fun onPropertySaveResp(errorCode: Int) {
        // Error code 0 counts as success here. The plans are saved only after the properties
        // succeed, so a failed property save posts no plans.
        if (errorCode == 0) {
            if (isLivePlanChanged()) {
                saveLivePlans()
            } else {
                onSaveSuccess()
            }
        } else {
            hideLoading()
            showError(errorCode)
        }
    }

    private fun saveLivePlans() {
        // The full list of plans is posted, taken from clones whose lensId and planId are cleared,
        // so temporary ids never reach the server. A view without a plan, or a clone that comes
        // back null, ends the method before anything is posted.
        val livePlans = ArrayList<LivePlanInfo>()
        planLayout?.apply {
            for (i in 0 until childCount) {
                val planView = getChildAt(i)
                if (planView is LivePlanView) {
                    val livePlan = planView.livePlan ?: return
                    livePlans.add(JsonArrayUtils.clone(livePlan)?.apply {
                        lensId = null
                        planId = null
                    } ?: return)
                }
            }
        }

        planPoster.modifyLivePlan(distLens.id, livePlans) { error ->
            hideLoading()
            // Code 4011 reloads the properties and plans through fetchLiveProperty instead of
            // showing an error.
            when (error) {
                0 -> {
                    onSaveSuccess()
                }
                4011 -> {
                    fetchLiveProperty()
                }
                else -> showError(error)
            }
        }
    }

    private fun onSaveSuccess() {
        ToastUtils.show(activity, R.string.module_live_config_success)
        finish()
    }

    /**
     * Changed if the attachment counts differ, if any loaded attachment id is missing from the
     * edited list, or if the title differs. Description and cover are not compared. Example:
     * loaded [a,b] and edited [b,c] have the same size, but a is not found, so the result is true.
     */
    private fun isPropChanged(): Boolean {
        val lens = orgLens
        val attachments = lens?.attachments
        val list = distLens.attachments

        when {
            attachments?.size != list?.size -> {
                return true
            }
            attachments != null -> {
                attachments.forEach {
                    run attachment@{
                        list?.forEach { lensItem ->
                            if (lensItem.id == it.id) {
                                // This return leaves only the run block and moves on to the next
                                // loaded attachment. The inline `return true` below leaves
                                // isPropChanged itself.
                                return@attachment
                            }
                        }
                        return true
                    }
                }
            }
        }

        return distLens.title != lens?.title
    }

    /**
     * With the placeholder as the only child, the plans changed only if the loaded list had
     * entries. Otherwise the counts must match, and every view's planId must be found in
     * orgPlanList with sameAs true. For example, a plan added on this page carries a random id
     * that matches nothing, so the result is true. With no planLayout the result is false.
     */
    private fun isLivePlanChanged(): Boolean {
        planLayout?.apply {
            if (childCount == 1 && getChildAt(0) !is LivePlanView) {
                return orgPlanList?.isNotEmpty() ?: false
            } else {
                if (childCount != orgPlanList?.size) {
                    return true
                }
                for (i in 0 until childCount) {
                    val livePlan = (getChildAt(i) as LivePlanView).livePlan ?: return true
                    if (StringUtils.isEmpty(livePlan.planId)) {
                        // a plan without id was added on this page
                        return true
                    }
                    val matchPlan = orgPlanList?.firstOrNull {
                        livePlan.planId == it.planId
                    }

                    if (matchPlan == null ||
                        !livePlan.sameAs(matchPlan)) {
                        // not in the loaded list, or edited since loading
                        return true
                    }
                }
            }
        }

        return false
    }

    private fun choosePublishRange() {
        val intent = Intent()
        val list = distLens.attachments
        // Sends the currently selected class ids so that the picker opens with them pre-selected.
        if (list != null && !list.isEmpty()) {
            intent.putStringArrayListExtra("list_cls_id", ArrayList(list.map { it.id }))
        }

        // The picker is opened in selection mode, and its result comes back under request code
        // 261.
        intent.putExtra("select_mode", true)
        PlaceHolderActivity.startFragmentForResultWithIntent(
            this, ClassRangeFragment::class.java, intent,
            261
        )
    }

    private fun showInputTitleDialog() {
        InputDialog(activity, object : ConfirmListener {
            override fun onCancel(dialog: Dialog) {
            }

            override fun onConfirm(dialog: Dialog) {
                (dialog as InputDialog).apply {
                    // Characters up to and including space are trimmed. Input that is empty after
                    // trimming leaves the title unchanged.
                    val inputText = inputText.toString().trim { it <= ' ' }
                    if (!StringUtils.isEmpty(inputText)) {
                        distLens.setTitle(inputText)
                        updateView()
                    }

                }
            }
        }).run {
            setCancelable(true)
            // The dialog can be closed with back but not by touching outside it. The title and the
            // current text are set after show().
            setCanceledOnTouchOutside(false)
            show()
            setTitle(getString(R.string.module_live_set_title_hint))
            setInputText(distLens.title)
        }
    }

    companion object {
        /**
         * The same code is used to open the plan editor and to match its result in
         * onActivityResult.
         */
        var planRequestCode = 0x4001
            private set

        /**
         * Intent extra key for the lens id
         */
        var lensIdKey = "lens_id"
            private set
    }
}
