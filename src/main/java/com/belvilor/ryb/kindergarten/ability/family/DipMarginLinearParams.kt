/*
 * Callback for a LinearLayout child's layout params that sets one-dip top and bottom margins.
 */
package com.belvilor.ryb.kindergarten.ability.family

import android.widget.LinearLayout
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip

class DipMarginLinearParams(private val verticalLayout: _LinearLayout) : (LinearLayout.LayoutParams) -> Unit {

    override fun invoke(p1: LinearLayout.LayoutParams) {
        // dip converts one density-independent pixel to whole pixels for the wrapped layout's
        // screen density.
        p1.topMargin = verticalLayout.context.dip(1)
        p1.bottomMargin = verticalLayout.context.dip(1)
    }

}
