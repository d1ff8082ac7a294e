/*
 * Builds the family-member page from an AnkoContext: one scrolling column holding a two-column
 * mom/dad header, a tip row with a help action, an empty member container, an invite tip and a
 * two-column invite grid. As each view that the page needs again is created, it is stored into a
 * field of owner, so those fields are set only once invoke has run. Taps on the mom column, the
 * dad column and the help text call back into owner. This lambda adds no children to the member
 * container or the invite grid.
 */
package com.belvilor.ryb.kindergarten.ability.family

import android.support.v4.app.Fragment
import android.view.Gravity

import com.belvilor.ryb.kindergarten.R
import com.belvilor.ryb.kindergarten.ui.getDefColor

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.gridLayout
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

internal class CreateViewLambda(val owner: FamilyMemberFragment) :
    (AnkoContext<Fragment>) -> Unit {

    /**
     * owner's view fields are assigned in creation order, so running invoke a second time replaces
     * them with the newer views.
     */
    override fun invoke(regularLayoutContext: AnkoContext<Fragment>) {
        // As a plain ViewManager, so that owner below is this lambda's page, not AnkoContext.owner.
        (regularLayoutContext as android.view.ViewManager).apply {
            // The scroll view has a single child, the vertical column, so the whole page scrolls
            // as one unit when it is taller than the screen.
            scrollView {
                verticalLayout {

                    // The header row sits on white, with the mom column on the left and the dad
                    // column on the right.
                    linearLayout {
                        backgroundResource = R.color.white
                        verticalLayout {
                            // The avatar is a fixed 70dp square with a 5dp gap below it.
                            owner.momAvatarView = ankoView({ FmAvatarView(it) }, theme = 0) {
                                }.lparams(dip(70), dip(70)) { bottomMargin = dip(5) }
                            owner.momLoginTv = textView {
                                // Login and name are each held to one line.
                                singleLine = true
                                gravity = Gravity.CENTER_HORIZONTAL
                                textColor = getDefColor(R.color.text_primary)
                            }
                            owner.momNameTv = textView {
                                singleLine = true
                                gravity = Gravity.CENTER_HORIZONTAL
                                textColor = getDefColor(R.color.text_secondary)
                            }
                            topPadding = dip(10)
                            bottomPadding = dip(10)
                            gravity = Gravity.CENTER_HORIZONTAL
                            // The handler is set on the whole column, so a tap on the avatar,
                            // login or name reaches owner.onMomClick.
                            onClick { owner.onMomClick() }
                        }.lparams(width = 0) { weight = 1f }
                        // This column mirrors the mom column, and only the owner fields and the
                        // click target differ.
                        verticalLayout {
                            owner.dadAvatarView = ankoView({ FmAvatarView(it) }, theme = 0) {
                                }.lparams(dip(70), dip(70)) { bottomMargin = dip(5) }
                            owner.dadLoginTv = textView {
                                singleLine = true
                                gravity = Gravity.CENTER_HORIZONTAL
                                textColor = getDefColor(R.color.text_primary)
                            }
                            owner.dadNameTv = textView {
                                singleLine = true
                                gravity = Gravity.CENTER_HORIZONTAL
                                textColor = getDefColor(R.color.text_secondary)
                            }
                            topPadding = dip(10)
                            bottomPadding = dip(10)
                            gravity = Gravity.CENTER_HORIZONTAL
                            onClick { owner.onDadClick() }
                        }.lparams(width = 0) { weight = 1f }
                    }.lparams(width = matchParent) { bottomMargin = 1 }

                    // A fixed 40dp band, 10dp below the header, holds the tip text on the left and
                    // the help action on the right.
                    relativeLayout {

                        leftPadding = dip(5)
                        rightPadding = dip(5)
                        backgroundResource = R.color.white

                        textView {
                            textColor = getDefColor(R.color.text_primary)
                            textResource = R.string.module_family_member_tip
                            // The padding is 10 raw pixels, unlike the dip values around it.
                            padding = 10
                        }.lparams { centerVertically() }


                        textView {
                            // Only the left slot gets the help icon, and each 0 leaves its side
                            // without a drawable.
                            setCompoundDrawablesWithIntrinsicBounds(
                                R.mipmap.icon_help,
                                0,
                                0,
                                0
                            )
                            compoundDrawablePadding = dip(3)
                            gravity = Gravity.CENTER_VERTICAL
                            textColor = getDefColor(R.color.text_primary)
                            textResource = R.string.common_text_help
                            padding = 10
                            onClick { owner.onHelp() }
                        }.lparams { alignParentRight(); centerVertically() }

                    }.lparams(width = matchParent, height = dip(40)) { topMargin = dip(10) }

                    // The container is created empty, and all later access to it goes through
                    // owner.memberLayout.
                    owner.memberLayout = verticalLayout {
                    }.lparams(width = matchParent, height = wrapContent) { bottomMargin = 1 }

                    owner.inviteTipTv = textView {
                        gravity = Gravity.CENTER_HORIZONTAL
                        textColor = getDefColor(R.color.text_secondary)
                        textResource = R.string.module_family_invite_tip
                        padding = 10
                    }.lparams(width = matchParent) { topMargin = 20 }

                    // With two columns, children wrap row by row; for example, five children fill
                    // three rows, with one cell in the last.
                    owner.inviteLayout = gridLayout {
                        columnCount = 2
                    }.lparams(width = matchParent, height = wrapContent) { bottomMargin = 20 }
                }
            }
        }
    }
}
