/*
 * Callback that pins a RelativeLayout child to its parent's right edge, centered vertically.
 */
package com.belvilor.ryb.kindergarten.ability.family

import android.widget.RelativeLayout

object EndCenterRelativeParams : (RelativeLayout.LayoutParams) -> Unit {

    override fun invoke(p1: RelativeLayout.LayoutParams) {
        // Right is absolute, so the child stays right in right-to-left layouts.
        p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        p1.addRule(RelativeLayout.CENTER_VERTICAL)
    }

}
