/*
 * Praise button that sends a PraiseRequest through a JsonRequester and mirrors the praised state
 * onto an optional extra icon view. bindIconButton routes taps on that icon to the inherited
 * handleClick. doPraise makes the icon unclickable until a response arrives, then feeds the
 * server's success flag and praiseCount back through applyPraise.
 */
package com.belvilor.aclive.tools.social

import android.view.View
import com.belvilor.app.praise.PraiseEntity
import com.belvilor.app.praise.PraiseButton
import com.belvilor.base.json.JsonRequester
import org.jetbrains.anko.onClick

class PraiseViewController
constructor(view: View, bean: PraiseEntity) : PraiseButton(view, bean) {

    private var iconBtn: View? = null

    val requester = JsonRequester(PraiseResp::class.java)

    fun bindIconButton(iconBtn: View) {
        this.iconBtn = iconBtn

        iconBtn.onClick {
            handleClick()
        }
    }

    override fun doPraise(praiseBean: PraiseEntity?, functionId: Int) {
        // A null bean sends nothing and leaves the icon clickable.
        val bean = praiseBean ?: return

        iconBtn?.isClickable = false

        requester.request(PraiseRequest(bean.id, bean.userId, functionId),
                object : JsonRequester.Callback<PraiseResp> {
                    override fun onResponse(response: PraiseResp) {
                        iconBtn?.isClickable = true
                        applyPraise(response.isSuccess, true, response.praiseCount)
                    }
                })
    }

    override fun notifyPraiseChanged(isPraised: Boolean) {
        super.notifyPraiseChanged(isPraised)
        iconBtn?.isSelected = isPraised
    }
}
