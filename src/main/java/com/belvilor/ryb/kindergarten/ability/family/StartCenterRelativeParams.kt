/*
 * Callback that pins a RelativeLayout child to its parent's left edge, centered vertically.
 */
package com.belvilor.ryb.kindergarten.ability.family

import android.widget.RelativeLayout

object StartCenterRelativeParams : (RelativeLayout.LayoutParams) -> Unit {

    override fun invoke(p1: RelativeLayout.LayoutParams) {
        // Left is absolute, so the child stays left in right-to-left layouts.
        p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        p1.addRule(RelativeLayout.CENTER_VERTICAL)
    }

}
