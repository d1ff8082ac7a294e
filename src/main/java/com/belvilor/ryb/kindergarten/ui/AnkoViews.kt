/*
 * Adds Anko layout builders for three custom views. Each view has two forms. The plain form
 * delegates with an empty init block. The inline form hands a constructor, a theme and the init
 * lambda to ankoView, which creates the view, applies the block and adds the view to the enclosing
 * ViewManager.
 */
package com.belvilor.ryb.kindergarten.ui

import android.view.ViewManager
import com.belvilor.app.view.widget.AttributeTextView
import com.belvilor.ryb.kindergarten.ability.family.FmAvatarView
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.custom.ankoView

fun ViewManager.attrTextView(theme: Int = 0): AttributeTextView = attrTextView(theme) {}

inline fun ViewManager.attrTextView(theme: Int = 0, init: AttributeTextView.() -> Unit):
        AttributeTextView {
    return ankoView({ AttributeTextView(it) }, theme, init)
}

fun ViewManager.circleImageView(theme: Int = 0): CircleImageView = circleImageView(theme) {}

inline fun ViewManager.circleImageView(theme: Int = 0, init: CircleImageView.() -> Unit):
        CircleImageView
{
    return ankoView({ CircleImageView(it) }, theme, init)
}

fun ViewManager.fmAvatarView(theme: Int = 0): FmAvatarView = fmAvatarView(theme) {}

inline fun ViewManager.fmAvatarView(theme: Int = 0, init: FmAvatarView.() -> Unit): FmAvatarView {
    return ankoView({ FmAvatarView(it) }, theme, init)
}
