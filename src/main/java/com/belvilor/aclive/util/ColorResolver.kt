/*
 * Small Kotlin extensions that shorten routine UI work, each wrapping one platform or app call.
 * They set compound drawables, look up colors through the app-wide context, show a toast when a
 * check fails, and walk child views from an index. Others turn ConfirmListener-based dialogs into
 * lambdas. Dialog wrappers call their lambda only on confirm and ignore cancel.
 */
package com.belvilor.aclive.util

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belvilor.app.core.base.BaseActivity
import com.belvilor.app.core.base.BaseFragment
import com.belvilor.app.core.base.PlaceHolderFragment
import com.belvilor.app.core.env.AppEnvInitializer
import com.belvilor.app.dialog.ConfirmListener
import com.belvilor.app.dialog.InputDialog
import com.belvilor.app.utils.ui.ToastUtils
import lib.common.base.util.StringUtils

/**
 * 设置TextView四周的图标
 *
 */
fun TextView.setDrawableLeft(resId: Int) {
    // Passing 0 for the other three sides clears any drawable already there, so each setter
    // replaces all four sides rather than adding one.
    setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
}

fun TextView.setDrawableTop(resId: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0)
}

fun TextView.setDrawableRight(resId: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0)
}

fun TextView.setDrawableBottom(resId: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, resId)
}

fun Int.isZero() = this == 0

/**
 * Both color helpers resolve through the application context from AppEnvInitializer, not through
 * an activity.
 */
fun getColor2(resId: Int) = AppEnvInitializer.getInstance().context.resources.getColor(resId)

fun getColorStateList2(resId: Int) = AppEnvInitializer.getInstance().context.resources.getColorStateList(resId)

/**
 * 检测参数checker 返回false时，显示toast提示
 */
fun <T> toastOnCheck(param: T, tMsg: Int, checker: (T) -> Boolean) {
    // A checker returning true means the value passed, so no toast is shown.
    if (!checker.invoke(param)) {
        ToastUtils.show(AppEnvInitializer.getInstance().context, tMsg)
    }
}

/**
 * 从指定位置开始遍历child view并回调
 */
fun ViewGroup.forEachChildFromIndex(begin: Int, f: (Int, View) -> Unit) {
    // For example, begin 2 with 5 children visits indices 2, 3 and 4, and a begin at or past
    // childCount visits none.
    for (i in begin..(childCount - 1)) {
        f.invoke(i, getChildAt(i))
    }
}

/**
 * 生成键值对，值为空时以"未知"代替
 */
fun makePair(key: String, s: String?): Pair<String, Any> = key to (s ?: "未知")

/**
 * 弹出对话框
 */
fun BaseActivity.confirmDialog(tipRes: Int, f: (Dialog) -> Unit) {
    createAlertDialog(tipRes, object : ConfirmListener {
        override fun onConfirm(dialog: Dialog?) {
            // The lambda runs only when the dialog passed in is non-null.
            dialog?.let(f)
        }

        override fun onCancel(dialog: Dialog?) {
        }
    })
}

/**
 * Same confirm-only behavior as the activity variant, shown through the fragment's
 * showConfirmDialog.
 */
fun BaseFragment.confirmDialog(tipRes: Int, f: (Dialog) -> Unit) {
    showConfirmDialog(tipRes, object : ConfirmListener {
        override fun onConfirm(dialog: Dialog?) {
            dialog?.let(f)
        }

        override fun onCancel(dialog: Dialog?) {
        }
    })
}

/**
 * The String overloads pass the text straight to the dialog and otherwise behave like the resource
 * ones.
 */
fun BaseActivity.confirmDialog(tipText: String, f: (Dialog) -> Unit) {
    createAlertDialog(tipText, object : ConfirmListener {
        override fun onConfirm(dialog: Dialog?) {
            dialog?.let(f)
        }

        override fun onCancel(dialog: Dialog?) {
        }
    })
}

fun BaseFragment.confirmDialog(tipText: String, f: (Dialog) -> Unit) {
    showConfirmDialog(tipText, object : ConfirmListener {
        override fun onConfirm(dialog: Dialog?) {
            dialog?.let(f)
        }

        override fun onCancel(dialog: Dialog?) {
        }
    })
}

/**
 * 弹出输入框
 */
fun PlaceHolderFragment.dialogInput(orgStr: String?, titleRes: Int, f: (String) -> Unit) {
    var modifyDialog = InputDialog(activity, object : ConfirmListener {
        override fun onCancel(dialog: Dialog) {}

        override fun onConfirm(dialog: Dialog) {
            // The trim drops every leading and trailing character at or below a space, control
            // characters included, so blank input never reaches f.
            val proName = (dialog as InputDialog).getInputText().toString().trim { it <= ' ' }
            // On empty input f is skipped.
            if (!StringUtils.isEmpty(proName)) {
                f.invoke(proName)
            }
        }
    })

    modifyDialog.setCancelable(true)
    modifyDialog.setCanceledOnTouchOutside(false)
    modifyDialog.show()
    modifyDialog.setTitle(getString(titleRes))
    // orgStr prefills the field, so confirming without edits hands back the old value, trimmed.
    modifyDialog.setInputText(orgStr)
}

/**
 * 隐藏/显示某个view
 */
fun TextView.setTextOrHide(s: String?) {
    // INVISIBLE keeps the view's space in the layout, so neighbours do not shift. The old text is
    // cleared as well.
    if (StringUtils.isEmpty(s)) {
        text = ""
        visibility = View.INVISIBLE
    } else {
        visibility = View.VISIBLE
        text = s
    }
}
