/*
 * Maps an integer live status onto a TextView by choosing both its label and its background
 * drawable. The strings come from the app-wide context held by AppEnvInitializer, so the caller
 * only passes the view and, for the finished state, whether it is still stopping.
 */
package com.belvilor.aclive.livestatus

import android.widget.TextView
import com.belvilor.aclive.R
import com.belvilor.app.core.env.AppEnvInitializer
import org.jetbrains.anko.backgroundResource

/**
 * 根据直播状态设置状态文字和背景
 */
@JvmOverloads
fun Int.applyStatus(statusTv: TextView, isStopping: Boolean = false) {
    val context = AppEnvInitializer.getInstance().context

    // Any value other than 1, 2 or 3 matches no branch, so the view keeps whatever text and
    // background it already had.
    when (this) {
        // 等待中
        1 -> {
            statusTv.text = context.getString(R.string.module_live_sta_waiting)
            statusTv.backgroundResource = R.drawable.bg_live_status_prepare
        }
        // 直播中
        2 -> {
            statusTv.text = context.getString(R.string.module_live_sta_running)
            statusTv.backgroundResource = R.drawable.bg_live_status_running
        }
        // 已结束
        3 -> {
            // Only status 3 reads isStopping: it switches the label to the stopping text but keeps
            // the stopped background.
            statusTv.text = context.getString(if (isStopping) R.string.module_live_sta_stopping else R.string.module_live_sta_finish)
            statusTv.backgroundResource = R.drawable.bg_live_status_stopped
        }
    }

}
