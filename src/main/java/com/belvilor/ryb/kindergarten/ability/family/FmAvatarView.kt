/*
 * Shows a family member's avatar cropped to fill an inner frame, with a flag image stacked above
 * it. The flag is shown only when the member's id matches the current session's id. display fills
 * both views from a DeviceChannel. reset restores the default picture, clears the tag and hides
 * the flag, so a reused view shows no earlier member.
 */
package com.belvilor.ryb.kindergarten.ability.family

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.belvilor.app.core.env.AppEnv
import com.belvilor.app.ui.ImageLoader
import com.belvilor.base.bean.abs.DeviceChannel
import com.belvilor.ryb.kindergarten.R
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * 家庭成员头像
 */
class FmAvatarView(context: Context) : FrameLayout(context) {

    var avatarIv: ImageView? = null
    var markIv: ImageView? = null

    init {
        frameLayout {
            avatarIv = imageView {
                setImageResource(R.drawable.icon_avatar_default)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }.lparams(matchParent, matchParent) {}

            markIv = imageView {
                visibility = View.GONE
                setImageResource(R.drawable.ic_flag_me)
            }.lparams(wrapContent, wrapContent) {}
        }
    }

    fun reset() {
        avatarIv?.tag = null
        avatarIv?.setImageResource(R.drawable.icon_avatar_default)
        markIv?.visibility = GONE
    }

    fun display(person: DeviceChannel) {
        markIv?.visibility = if (isMyself(person)) View.VISIBLE else View.GONE
        ImageLoader.load(avatarIv, person.getAvatarUrl())
    }

    private fun isMyself(person: DeviceChannel): Boolean {
        // With no session the result is false, so the flag stays hidden.
        return AppEnv.getSession()?.let { it.id == person.id } ?: false
    }
}
