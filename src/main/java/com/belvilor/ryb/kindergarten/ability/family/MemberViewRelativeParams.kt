/*
 * Sets RelativeLayout params for a member view: a 7dp margin on every side and alignment to the
 * parent's left edge.
 */
package com.belvilor.ryb.kindergarten.ability.family

import android.widget.RelativeLayout

import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.margin

internal class MemberViewRelativeParams(private val relativeLayout: _RelativeLayout) :
    (RelativeLayout.LayoutParams) -> Unit {

    override fun invoke(params: RelativeLayout.LayoutParams) {
        // dip converts using relativeLayout's display density; for example, a density of 2.0 gives
        // 14 px.
        params.margin = relativeLayout.dip(7)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
    }

}
