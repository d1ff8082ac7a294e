/*
 * Full-screen dialog for a stopped live stream that shows the given person's avatar and name. It
 * cannot be closed by touching outside or by the back key, and its back button finishes the host
 * activity.
 */
package com.belvilor.aclive.push.play

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.belvilor.aclive.R
import com.belvilor.app.ui.ImageLoader
import com.belvilor.base.bean.abs.DeviceChannel
import org.jetbrains.anko.onClick

/**
 * 直播已停止对话框
 *
 */
class PhoneLiveStoppedDialog(val activity: Activity, val person: DeviceChannel)
    : Dialog(activity, R.style.Dialog_Fullscreen) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_live_stopped)
        setCanceledOnTouchOutside(false)
        // Because the back key is blocked as well, btn_back is the control the user has for
        // leaving the dialog.
        setCancelable(false)

        // 加载头像和名称
        ImageLoader.loadAvatar(findViewById(R.id.iv_avatar), findViewById(R.id.tv_name), person)

        val btnBack: View = findViewById(R.id.btn_back)
        btnBack.onClick {
            // This closes the whole activity, not just the dialog.
            activity.finish()
        }
    }
}
