/*
 * Gives a view in a vertical LinearLayout a 5dp top margin and leaves its other margins unchanged.
 */
package com.belvilor.ryb.kindergarten.ability.family

import android.widget.LinearLayout

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip

internal class MemberViewTopMarginParams(private val verticalLayout: _LinearLayout) :
    (LinearLayout.LayoutParams) -> Unit {

    override fun invoke(params: LinearLayout.LayoutParams) {
        // The value is converted with verticalLayout's density; for example, 5dp becomes 15 px at
        // a density of 3.0.
        params.topMargin = verticalLayout.dip(5)
    }
}
