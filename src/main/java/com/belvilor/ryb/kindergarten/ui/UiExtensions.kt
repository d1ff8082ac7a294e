/*
 * Collects shared UI helpers. Colours and toasts resolve through the app-wide context from
 * AppEnvInitializer. The confirm overloads wrap a lambda in a ConfirmListener for activities or
 * fragments, by resource id or by text. There is also a trimmed text-input dialog and a check on
 * result codes.
 */
package com.belvilor.ryb.kindergarten.ui

import android.app.Dialog
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import com.belvilor.app.core.base.BaseActivity
import com.belvilor.app.core.base.BaseFragment
import com.belvilor.app.core.base.PlaceHolderFragment
import com.belvilor.app.core.env.AppEnvInitializer
import com.belvilor.app.dialog.ConfirmListener
import com.belvilor.app.dialog.InputDialog
import com.belvilor.app.utils.ui.ToastUtils
import lib.common.base.util.StringUtils

fun getDefColor(colorRes: Int): Int =
        AppEnvInitializer.getInstance().context.resources.getColor(colorRes)

fun getDefSelColor(colorRes: Int): ColorStateList =
        AppEnvInitializer.getInstance().context.resources.getColorStateList(colorRes)!!

/**
 * Shows tMsg only when checker returns false. For example, toastOnCheck(name, msg) {
 * it.isNotEmpty() } shows the toast only for an empty name.
 */
inline fun <T> toastOnCheck(param: T, tMsg: Int, checker: (T) -> Boolean) {
    if (!checker(param)) {
        ToastUtils.show(AppEnvInitializer.getInstance().context, tMsg)
    }
}

/**
 * Calls f with each child's index and view, from begin through childCount minus one. If begin is
 * at or past childCount, f is never called.
 */
fun ViewGroup.forEachChildFromIndex(begin: Int, f: (Int, View) -> Unit) {
    for (i in begin until childCount) {
        f(i, getChildAt(i))
    }
}

/**
 * f must be crossinline because it runs inside the listener object rather than directly in this
 * inline body. Cancel does nothing, and f runs only for a non-null dialog.
 */
inline fun BaseActivity.confirm(tipRes: Int, crossinline f: (Dialog) -> Unit) {
    createAlertDialog(tipRes, object : ConfirmListener {
        override fun onConfirm(dialog: Dialog?) {
            if (dialog != null) f(dialog)
        }

        override fun onCancel(dialog: Dialog?) {
        }
    })
}

inline fun BaseFragment.confirm(tipRes: Int, crossinline f: (Dialog) -> Unit) {
    showConfirmDialog(tipRes, object : ConfirmListener {
        override fun onConfirm(dialog: Dialog?) {
            if (dialog != null) f(dialog)
        }

        override fun onCancel(dialog: Dialog?) {
        }
    })
}

inline fun BaseActivity.confirm(tipText: String, crossinline f: (Dialog) -> Unit) {
    createAlertDialog(tipText, object : ConfirmListener {
        override fun onConfirm(dialog: Dialog?) {
            if (dialog != null) f(dialog)
        }

        override fun onCancel(dialog: Dialog?) {
        }
    })
}

inline fun BaseFragment.confirm(tipText: String, crossinline f: (Dialog) -> Unit) {
    showConfirmDialog(tipText, object : ConfirmListener {
        override fun onConfirm(dialog: Dialog?) {
            if (dialog != null) f(dialog)
        }

        override fun onCancel(dialog: Dialog?) {
        }
    })
}

fun PlaceHolderFragment.dialogInput(orgStr: String?, titleRes: Int, f: (String) -> Unit) {
    val dialog = InputDialog(activity, object : ConfirmListener {
        override fun onCancel(dialog: Dialog) {
        }

        override fun onConfirm(dialog: Dialog) {
            // 去除两边非显示字符，不判断中间位置
            val inputStr = (dialog as InputDialog).inputText.toString()
            // Removes leading and trailing characters at or below a space but keeps inner ones, so
            // "  a b " becomes "a b". If nothing remains, f is not called.
            val inputFinal = inputStr.trim { it <= ' ' }
            if (!StringUtils.isEmpty(inputFinal)) {
                f(inputFinal)
            }
        }
    })

    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()

    dialog.setTitle(getString(titleRes))
    dialog.setInputText(orgStr)
}

// 返回码为0表示成功
fun success(error: Int) = 0 == error
