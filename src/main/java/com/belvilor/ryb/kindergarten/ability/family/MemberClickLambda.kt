/*
 * Forwards a tap to owner.fragment.onMemberClick and ignores the tapped view.
 */
package com.belvilor.ryb.kindergarten.ability.family

import android.view.View

internal class MemberClickLambda(val owner: MemberViewHolderOwner) : (View?) -> Unit {

    /**
     * owner.member is read on each click, so the member held at tap time is the one passed.
     */
    override fun invoke(view: View?) {
        owner.fragment.onMemberClick(owner.member)
    }
}
