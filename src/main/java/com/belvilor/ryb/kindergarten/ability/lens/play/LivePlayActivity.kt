/*
 * Plays one camera's live stream. onCreate reads the camera id and title from the intent and asks
 * urlRequester for a live URL. onUrlReturn either opens that URL in the player or hides the centre
 * view and reports an error. Player callbacks switch the play button between start and pause
 * icons, and buffering shows the centre view again. The companion launch checks that the account
 * has function 4 before starting the activity, and onDestroy stops urlRequester.
 */
package com.belvilor.ryb.kindergarten.ability.lens.play

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.belvilor.aliplayer.AliPlayController
import com.belvilor.app.activity.ActivityStack
import com.belvilor.app.core.env.AppEnvInitializer
import com.belvilor.app.plugin.video.play.BaseVideoActivity
import com.belvilor.app.utils.ui.ToastUtils
import com.belvilor.base.bean.json.MsgJsonBody
import lib.common.base.util.StringUtils
import com.belvilor.ryb.analytics2.StatisticsReporter
import com.belvilor.ryb.kindergarten.R
import com.belvilor.ryb.kindergarten.ui.success
import com.belvilor.ryb.platform.info.InfoManager

/**
 * # LivePlayActivity
 * 视频直播
 */
class LivePlayActivity : BaseVideoActivity() {

    /**
     * Bound only when the intent has a camera id, so it stays null otherwise; the icon updates use
     * ?. for that case.
     */
    private var mPlayBtn: ImageView? = null

    private val urlRequester: LiveUrlAbilityHandler = LiveUrlAbilityHandler()

    /**
     * A success code with an empty liveUrl is handled like a failure: the centre view is hidden
     * and an error toast is shown. A nonzero code also hides it and passes the code to
     * showError.
     */
    fun onUrlReturn(error: Int, body: MsgJsonBody?) {
        if (success(error)) {
            // A null body gives a null liveUrl, which takes the same empty-URL branch.
            val liveUrl: String? = body?.getString("liveUrl")
            if (StringUtils.isEmpty(liveUrl)) {
                setCenterVisible(false)
                showToastRes(R.string.module_live_play_error)
            } else {
                // If player is null, nothing is opened.
                player?.open(liveUrl)
            }
        } else {
            setCenterVisible(false)
            showError(error)
        }
    }

    override fun onMediaPaused() {
        super.onMediaPaused()

        // 显示开始按钮
        mPlayBtn?.setImageResource(R.drawable.btn_player_start)
    }

    override fun onMediaPlaying() {
        super.onMediaPlaying()

        // 显示暂停按钮
        mPlayBtn?.setImageResource(R.drawable.btn_player_pause)
    }

    override fun onEndReached() {
        super.onEndReached()

        player?.stop()
    }

    override fun onMediaStopped() {
        super.onMediaStopped()

        // 显示开始按钮
        mPlayBtn?.setImageResource(R.drawable.btn_player_start)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prepareWindow()

        setLayoutWithTitle(R.layout.activity_live_play, 0)
        initViews()

        // findViewById can only find player_surface after setLayoutWithTitle has set the layout;
        // the view is attached before the URL request starts.
        player?.attachView(findViewById(R.id.player_surface) as View)

        // 标题
        setTitle2(intent.getStringExtra(titleKey))

        // 解析摄像头id
        val liveId = intent.getStringExtra(liveIdKey)

        // A missing or empty id means no URL request is sent and the play button is not bound.
        if (StringUtils.isEmpty(liveId)) {
            setCenterVisible(false)
            showToastRes(R.string.module_live_play_error)
        } else {
            // 绑定播放按钮
            mPlayBtn = findViewById(R.id.btn_play) as ImageView
            mPlayBtn?.setOnClickListener(this)

            // 开始请求视频直播地址
            urlRequester.requestUrl(liveId) { errorCode: Int, body: MsgJsonBody? -> onUrlReturn(errorCode, body) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // 停止请求
        urlRequester.stop()

    }

    override fun createPlayController(): AliPlayController {
        return AliPlayController(this)
    }

    override fun onMediaBuffering(progress: Float) {
        super.onMediaBuffering(progress)

        // Buffering shows the centre view again; onUrlReturn's error branches hide it.
        setCenterVisible(true)
    }

    override fun onStayTime(staySec: Long) {
        // Reports staySec as the camera watch duration; super is not called here.
        StatisticsReporter.reportCameraWatchDuration(staySec)
    }

    companion object {

        /**
         * Extra names shared by launch, which writes them, and onCreate, which reads them; private
         * set keeps them fixed outside the companion.
         */
        var liveIdKey: String = "live_Id"
            private set
        var titleKey: String = "live_title"
            private set

        fun launch(liveId: String, title: String) {
            // 在此处判断功能权限
            if (!InfoManager.getInstance().accountInfo.hasAuthFunction(4)) {
                ToastUtils.show(AppEnvInitializer.getInstance().context, R.string.error_1701_func_auth_fail)
                return
            }

            // The intent carries only the extras; the target class is passed to
            // ActivityStack.launchActivity separately.
            val intent = Intent().apply {
                putExtra(liveIdKey, liveId)
                putExtra(titleKey, title)
            }

            // 启动播放页面
            ActivityStack.getInstance().launchActivity(intent, LivePlayActivity::class.java)
        }
    }
}
