/*
 * Places a member view at its RelativeLayout parent's right edge and centers it vertically.
 */
package com.belvilor.ryb.kindergarten.ability.family

import android.widget.RelativeLayout

internal class MemberViewRightParams : (RelativeLayout.LayoutParams) -> Unit {

    override fun invoke(params: RelativeLayout.LayoutParams) {
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
    }

}
