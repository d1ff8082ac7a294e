// Stand-in for Anko 0.10 (org.jetbrains.anko; published on JCenter only, not on Maven Central):
// the DSL symbols the app's .kt files import, written from their calls. As in Anko, the view
// builders take no theme argument (use ankoView for a theme), and the write-only properties have
// no getter.
@file:Suppress("FunctionName", "ClassName", "unused")

package org.jetbrains.anko

import android.content.Context
import android.support.v4.app.Fragment
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import org.jetbrains.anko.custom.ankoView

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/** Holder of a UI built in code: the first view added becomes [view]. */
interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T
    val view: View

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
        throw UnsupportedOperationException()
    }

    override fun removeView(view: View) {
        throw UnsupportedOperationException()
    }
}

class AnkoContextImpl<T>(override val ctx: Context, override val owner: T) : AnkoContext<T> {
    private var root: View? = null

    override val view: View
        get() = root ?: throw IllegalStateException("View was not set previously")

    /**
     * Only keeps the first view as root; Anko's implementation, when built with its content-view
     * flag, also sets that view as the activity's content view, and this constructor takes no such
     * flag.
     */
    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        check(root == null) { "View is already set: $root" }
        root = view
    }
}

/** Builds a fragment's content in code with the fragment's activity as context. */
fun Fragment.UI(init: AnkoContext<Fragment>.() -> Unit): AnkoContext<Fragment> =
    AnkoContextImpl(requireActivity(), this).apply(init)

object AnkoInternals {
    // A parent that is neither a ViewGroup nor an AnkoContext gives IllegalArgumentException here
    // and in addView below, where Anko throws its AnkoException.
    fun getContext(manager: ViewManager): Context = when (manager) {
        is ViewGroup -> manager.context
        is AnkoContext<*> -> manager.ctx
        else -> throw IllegalArgumentException("$manager is the wrong parent")
    }

    // Wraps for every nonzero theme, even when ctx already is a ContextThemeWrapper with that
    // theme, which Anko passes through unwrapped; the builders in this file always pass 0, so they
    // never wrap.
    fun wrapContextIfNeeded(ctx: Context, theme: Int): Context =
        if (theme != 0) ContextThemeWrapper(ctx, theme) else ctx

    fun addView(manager: ViewManager, view: View) = when (manager) {
        is ViewGroup -> manager.addView(view)
        is AnkoContext<*> -> manager.addView(view, null)
        else -> throw IllegalArgumentException("$manager is the wrong parent")
    }

    // Anko throws its AnkoException for these write-only properties, not
    // UnsupportedOperationException.
    fun noGetter(name: String): Nothing = throw UnsupportedOperationException("'$name' property does not have a getter")
}

// ---- dimensions ----

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

fun AnkoContext<*>.dip(value: Int): Int = ctx.dip(value)

// ---- layouts whose children set their own layout params ----

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                                    init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        val params = LinearLayout.LayoutParams(width, height)
        params.init()
        layoutParams = params
        return this
    }
}

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                                    init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        val params = RelativeLayout.LayoutParams(width, height)
        params.init()
        layoutParams = params
        return this
    }
}

open class _FrameLayout(ctx: Context) : FrameLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                                    init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        val params = FrameLayout.LayoutParams(width, height)
        params.init()
        layoutParams = params
        return this
    }
}

fun RelativeLayout.LayoutParams.centerVertically() = addRule(RelativeLayout.CENTER_VERTICAL)

fun RelativeLayout.LayoutParams.alignParentRight() = addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

var ViewGroup.MarginLayoutParams.margin: Int
    get() = AnkoInternals.noGetter("margin")
    set(v) = setMargins(v, v, v, v)

// ---- view builders ----

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
    ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, 0, init)

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout =
    ankoView({ _LinearLayout(it) }, 0, init)

inline fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit): RelativeLayout =
    ankoView({ _RelativeLayout(it) }, 0, init)

inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit): FrameLayout =
    ankoView({ _FrameLayout(it) }, 0, init)

inline fun ViewManager.scrollView(init: ScrollView.() -> Unit): ScrollView =
    ankoView({ ScrollView(it) }, 0, init)

inline fun ViewManager.gridLayout(init: GridLayout.() -> Unit): GridLayout =
    ankoView({ GridLayout(it) }, 0, init)

inline fun ViewManager.textView(init: TextView.() -> Unit): TextView =
    ankoView({ TextView(it) }, 0, init)

inline fun ViewManager.editText(init: EditText.() -> Unit): EditText =
    ankoView({ EditText(it) }, 0, init)

inline fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView =
    ankoView({ ImageView(it) }, 0, init)

/** An image view showing the drawable [imageResource]. */
inline fun ViewManager.imageView(imageResource: Int, init: ImageView.() -> Unit): ImageView =
    ankoView({ ImageView(it).apply { setImageResource(imageResource) } }, 0, init)

// ---- view properties ----

var View.backgroundResource: Int
    get() = AnkoInternals.noGetter("backgroundResource")
    set(v) = setBackgroundResource(v)

var View.padding: Int
    get() = AnkoInternals.noGetter("padding")
    set(v) = setPadding(v, v, v, v)

var View.leftPadding: Int
    get() = paddingLeft
    set(v) = setPadding(v, paddingTop, paddingRight, paddingBottom)

var View.topPadding: Int
    get() = paddingTop
    set(v) = setPadding(paddingLeft, v, paddingRight, paddingBottom)

var View.rightPadding: Int
    get() = paddingRight
    set(v) = setPadding(paddingLeft, paddingTop, v, paddingBottom)

var View.bottomPadding: Int
    get() = paddingBottom
    set(v) = setPadding(paddingLeft, paddingTop, paddingRight, v)

var View.enabled: Boolean
    get() = isEnabled
    set(v) {
        isEnabled = v
    }

var TextView.textColor: Int
    get() = AnkoInternals.noGetter("textColor")
    set(v) = setTextColor(v)

var TextView.textResource: Int
    get() = AnkoInternals.noGetter("textResource")
    set(v) = setText(v)

var TextView.hintResource: Int
    get() = AnkoInternals.noGetter("hintResource")
    set(v) = setHint(v)

var TextView.singleLine: Boolean
    get() = AnkoInternals.noGetter("singleLine")
    set(v) = setSingleLine(v)

var ImageView.imageResource: Int
    get() = AnkoInternals.noGetter("imageResource")
    set(v) = setImageResource(v)

// ---- listeners ----

fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener { v -> l(v) }
