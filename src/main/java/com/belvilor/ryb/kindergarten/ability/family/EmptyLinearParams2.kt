/*
 * Callback for a LinearLayout child's layout params that leaves them unchanged.
 */
package com.belvilor.ryb.kindergarten.ability.family

import android.widget.LinearLayout

object EmptyLinearParams2 : (LinearLayout.LayoutParams) -> Unit {

    override fun invoke(p1: LinearLayout.LayoutParams) {

    }

}
