/*
 * Builds two kinds of views with Anko for FamilyMemberFragment. The first is a row for a joined
 * member showing avatar, relation name and login text. The second is a grid cell for a relation
 * still to invite. Both cast the AnkoContext owner to FamilyMemberFragment, so they must be called
 * from that fragment's UI. The member row hands its avatar view out through avatarOut for the page
 * to fill, and its click goes through a MemberViewHolderOwner carrying the page and member.
 */
package com.belvilor.ryb.kindergarten.ability.family

import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.View
import android.widget.GridLayout
import android.widget.RelativeLayout
import com.belvilor.ryb.kindergarten.R
import com.belvilor.ryb.kindergarten.ui.getDefColor
import com.belvilor.ryb.support.family.FamilyMemberInfo
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

/**
 * 已加入的家庭成员一行：头像、称谓、登录情况；点击打开成员详情。头像交给 [avatarOut]，由页面显示成员头像
 */
internal fun memberView(ui: AnkoContext<Fragment>, avatarOut: (FmAvatarView) -> Unit, member: FamilyMemberInfo) {
    // Throws ClassCastException if the owner is any other fragment.
    val page = ui.owner as FamilyMemberFragment
    val shown = member
    val holder = object : MemberViewHolderOwner {
        override val fragment = page
        override val member = shown
    }
    ui.verticalLayout {
        relativeLayout {
            backgroundResource = R.color.white
            val avatar = ankoView({ FmAvatarView(it) }, theme = 0) {
                // A generated id lets the text column be placed RIGHT_OF the avatar; a
                // RelativeLayout rule needs a real view id.
                id = View.generateViewId()
            }.lparams(dip(50), dip(50), MemberViewRelativeParams(this))
            // The avatar is handed out as soon as it exists, before the rest of the row is built.
            avatarOut(avatar)
            verticalLayout {
                textView {
                    singleLine = true
                    textColor = getDefColor(R.color.text_primary)
                    text = member.getRelationName(context)
                }.lparams(init = EmptyLinearParams2)
                textView {
                    singleLine = true
                    textColor = getDefColor(R.color.text_secondary)
                    text = member.getLoginText(context)
                }.lparams(init = MemberViewTopMarginParams(this))
            }.lparams {
                // The text column sits to the right of the avatar and is centred vertically in the
                // row.
                addRule(RelativeLayout.RIGHT_OF, avatar.id)
                centerVertically()
            }
            imageView(R.drawable.arrow_right) {}.lparams(init = MemberViewRightParams())
            // The listener is set on the whole row layout, so tapping anywhere in the row, not
            // only the arrow, opens the member.
            onClick(MemberClickLambda(holder))
        }.lparams(width = matchParent, init = DipMarginLinearParams(this))
    }
}

/**
 * 待邀请的关系（宽 [itemWidth] 的格子）：点击进入邀请页
 */
internal fun inviteView(ui: AnkoContext<Fragment>, inviteType: Int, itemWidth: Int) {
    // Same cast as memberView: only a FamilyMemberFragment owner works.
    val page = ui.owner as FamilyMemberFragment
    ui.relativeLayout {
        backgroundResource = R.color.white
        // The cell sets its own GridLayout params: width itemWidth, height 44 dp, 15 dp side
        // margins and 5 dp top and bottom margins.
        layoutParams = GridLayout.LayoutParams().apply {
            width = itemWidth
            height = dip(44)
            setMargins(dip(15), dip(5), dip(15), dip(5))
        }
        textView {
            singleLine = true
            gravity = Gravity.CENTER_VERTICAL
            textColor = getDefColor(R.color.text_primary)
            text = FamilyMemberInfo.getInviteText(context, inviteType)
        }.lparams(init = StartCenterRelativeParams)
        imageView(R.drawable.btn_add) {}.lparams(dip(20), dip(20), EndCenterRelativeParams)
        // The click passes this cell's relation type back to the page's inviteMember.
        onClick { page.inviteMember(inviteType) }
    }
}
