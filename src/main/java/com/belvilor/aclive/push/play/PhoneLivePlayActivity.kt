/*
 * Plays a phone live stream or its recorded playback, wiring BaseVideoActivity's media callbacks
 * to a PlayViewController, a shared chat and praise reporter, and a periodic detail poll. onCreate
 * fills videoRes from intent extras, builds the controller and views, starts the poll and asks for
 * the play URL unless videoRes.isTypeOne. Poll results go through onVideoDetailUpdate and
 * onStatusUpdate, which rewrite videoRes.status and may request the URL again or show the stopped
 * dialog. markFinish lets an end status that arrives mid-playback wait until the player actually
 * stops. Subclasses supply requestPlayUrl and may override functionId and onVideoMyPublish.
 */
package com.belvilor.aclive.push.play

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.belvilor.aclive.R
import com.belvilor.aclive.livestatus.applyStatus
import com.belvilor.aclive.im.CommentItemHandler
import com.belvilor.aclive.im.PlayStatsReporter
import com.belvilor.aclive.push.bean.PushPlayBean
import com.belvilor.aclive.push.bean.PhoneLiveDetailResp
import com.belvilor.aclive.push.bean.ResourceRefMessage
import com.belvilor.aclive.tools.social.createCommentRequest
import com.belvilor.aclive.tools.social.LiveCommentAdapter
import com.belvilor.aclive.tools.social.PraiseRequest
import com.belvilor.aclive.widget.IMHeartLayout
import com.belvilor.aclive.widget.TextSendView
import com.belvilor.app.core.env.TaskExecutor
import com.belvilor.app.media.MediaStatus
import com.belvilor.app.plugin.video.play.BaseVideoActivity
import com.belvilor.app.task.PeriodicTask
import com.belvilor.app.ui.ImageLoader
import com.belvilor.app.view.popwindow.PopWindowBuilder
import com.belvilor.base.json.BaseResponse
import com.belvilor.base.json.JsonRequester
import com.belvilor.ryb.error.ErrorCodes
import lib.common.base.util.StringUtils

/**
 * videoRes is shared mutable state: intent extras, poll results and status changes write into it,
 * and the controller and views read from it.
 */
abstract class PhoneLivePlayActivity(val videoRes: PushPlayBean) : BaseVideoActivity(),
        TextSendView.SendListener, IMHeartLayout.OnPraiseListener {

    /**
     * The handler is set in onCreate and released in onDestroy, and the room is joined and left in
     * onStart and onStop.
     */
    private val chatManager = PlayStatsReporter.getInstance()
    /**
     * Used both for fire-and-forget praise and comment posts and for the playback comment post,
     * which waits for its reply.
     */
    val requester: JsonRequester<BaseResponse> = JsonRequester(BaseResponse::class.java)

    /* 评论列表, 仅评论消息有效 */
    private var commentAdapter: LiveCommentAdapter? = null

    /**
     * Set in updateByVideoBean from isTypeThree; it chooses between the comment list and live room
     * chat in onStart, onStop, onPraise and onSend.
     */
    var isPlayback = false
    /* 详情请求器 */
    private val liveRequester = JsonRequester(PhoneLiveDetailResp::class.java)

    /* 活动状态请求定时器 */
    private val liveHeartBeat = object : PeriodicTask(TaskExecutor.getInstance().handler) {

        val maxMillis = 20 * 1000L
        var currentMillis = 1000L

        // Each call doubles currentMillis before returning it, capped at maxMillis, so successive
        // calls give 2000, 4000, 8000, 16000 and then 20000 from the fifth call on.
        override fun getIntervalMillis() = if (currentMillis > maxMillis) {
            maxMillis
        } else {
            currentMillis *= 2
            if (currentMillis > maxMillis) maxMillis else currentMillis
        }

        override fun doWork() {
            // No detail request is made for type three.
            if (videoRes.isTypeThree) {
                return
            }

            liveRequester.request(ResourceRefMessage(videoRes.id)) {
                if (it.isSuccess) {
                    onVideoDetailUpdate(it)
                    onStatusUpdate(it.status)
                } else {
                    showToast(it.resultDesc)
                    // Only a deleted-content error closes the screen; any other failure just shows
                    // its description.
                    if (it.resultCode == ErrorCodes.CONTENT_DELETED) {
                        markResultWithType()
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Built lazily, so its first use in onCreate comes after the intent extras are already copied
     * into videoRes.
     */
    val playViewCtrl by lazy { PlayViewController(this, videoRes) }

    /**
     * These lazy lookups only work once setContentView has run in onCreate.
     */
    val titleTv by lazy { findViewById<View>(R.id.tv_title) as TextView }
    val statusTv by lazy { findViewById<View>(R.id.tv_status) as TextView }
    val notifyTv by lazy { findViewById<View>(R.id.tv_notify) as TextView }
    val timeTv by lazy { findViewById<View>(R.id.tv_time) as TextView }
    val commentLv by lazy { findViewById<View>(R.id.lv_comment) as ListView }

    val heartView by lazy { findViewById<View>(R.id.heart_layout) as IMHeartLayout }
    private val chatMarkTv by lazy { findViewById<View>(R.id.tv_chat_mark) as TextView }
    private val playLayout by lazy { findViewById<View>(R.id.layout_surface) as ViewGroup }
    private val verticalLayout by lazy { findViewById<View>(R.id.layout_live_info) as View }

    /**
     * Set when status 3 arrives during playback, and consumed by onPlayStopped so the end dialog
     * appears only after the player stops.
     */
    private var markFinish = false
    private val sendView by lazy { findViewById<View>(R.id.tsv_comment) as TextSendView }

    abstract fun requestPlayUrl()

    open fun onVideoMyPublish() {
    }

    /**
     * Passed as the last argument of every PraiseRequest and createCommentRequest; -1 unless a
     * subclass overrides it.
     */
    open fun functionId(): Int = -1

    var pwBuilder: PopWindowBuilder? = null

    override fun initViews() {
        super.initViews()
        sendView.setup()
        sendView.setSendListener(this)
        updateByVideoBean()
    }

    /**
     * Room and local praise are shown only for live, not playback, while the server praise request
     * is sent in every case.
     */
    override fun onPraise() {
        if (!isPlayback) {
            if (playViewCtrl.msgHandler.hasRoomId() && !videoRes.isTypeThree) {
                chatManager.sendPraise()
            }
            playViewCtrl.msgHandler.postSelfPraise()
        }

        requester.send(PraiseRequest(videoRes.id, videoRes.userId,
                functionId()))
    }

    /**
     * 设置全屏
     *
     * @param isLandscape 是否全屏
     */
    override fun switchLandscape(isLandscape: Boolean) {
        super.switchLandscape(isLandscape)

        // 切换图文布局
        verticalLayout.visibility = if (isLandscape) View.GONE else View.VISIBLE

        if (isLandscape) {
            hideSoftInput()
            enterFullScreenOnce()
        } else {
            restoreWindow()
        }
    }

    override fun onMediaPaused() {
        super.onMediaPaused()
        playViewCtrl.onMediaPaused()
    }

    override fun onMediaPlaying() {
        super.onMediaPlaying()
        playViewCtrl.onMediaPlaying()
    }

    override fun onEndReached() {
        super.onEndReached()
        playViewCtrl.onEndReached()
        onPlayStopped()
    }

    override fun onMediaStopped() {
        super.onMediaStopped()
        playViewCtrl.onMediaStopped()
        onPlayStopped()
    }

    override fun onMediaPositionChanged() {
        super.onMediaPositionChanged()
        playViewCtrl.onMediaPositionChanged()
    }

    override fun onBackPressed() {
        // In landscape, back returns to portrait instead of leaving the activity.
        if (playViewCtrl.isLandscape) {
            switchLandscape(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // A missing configuration, or a state where dialogs are not allowed, leaves the current
        // play view unchanged.
        if (null == newConfig || !isDialogAllowed()) {
            return
        }

        val orientation = newConfig.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showOrientationView(true)
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            showOrientationView(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_live_play)

        enterMediaMode()
        setBackVisible(true)
        setTitleAlpha(0.0f, true)

        // A JSON bean in x_bean takes precedence; otherwise only x_id and x_status are read, and
        // the status keeps its current value when that extra is absent.
        val beanId = intent.getStringExtra("x_bean")
        if (StringUtils.isEmpty(beanId)) {
            videoRes.id = intent.getStringExtra("x_id")
            videoRes.status = intent.getIntExtra("x_status", videoRes.status)
        } else {
            videoRes.parseJson(beanId)
        }
        setResultData(videoRes)
        playViewCtrl.setup()
        player.attachView(findViewById(R.id.player_surface))

        initViews()

        videoRes.status.applyStatus(statusTv)

        // The message handler must be attached before the poll starts so that room events reach
        // the controller.
        chatManager.setHandler(playViewCtrl.msgHandler)
        liveHeartBeat.launch(false)

        // Type one gets its URL later, when the poll reports status 2.
        if (!videoRes.isTypeOne) {
            requestPlayUrl()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the poll here keeps its callbacks from touching a destroyed activity.
        liveHeartBeat.stop()

        chatManager.release()
        playViewCtrl.destroy()
    }

    override fun onStart() {
        super.onStart()
        // commentAdapter exists only in playback mode, so the safe call is a no-op otherwise.
        if (isPlayback) {
            commentAdapter?.startLoad(videoRes.id)
        } else {
            chatManager.joinRoom(videoRes.id)
        }
    }

    override fun onStop() {
        super.onStop()
        if (isPlayback) {
            commentAdapter?.stopLoad()
        } else if (playViewCtrl.msgHandler.hasRoomId()) {
            chatManager.leaveRoom(videoRes.id)
        }
    }

    override fun onMediaPlayError(error: Int) {
        super.onMediaPlayError(error)
        onPlayStopped()
    }

    open fun onVideoDetailUpdate(detail: PhoneLiveDetailResp) {

        // Status 0 means the bean has not been filled yet; the first successful detail copies the
        // video in, rebuilds the views and requests the URL, while the counts are refreshed on
        // every poll.
        if (videoRes.status == 0) {
            detail.video.copyTo(videoRes)
            updateByVideoBean()
            requestPlayUrl()
        }

        videoRes.playPersonCount = detail.getPlayPersonCount()
        videoRes.setPraiseCount(detail.getPraiseCount())

        playViewCtrl.updateByVideoBean()
    }

    override fun onMediaBuffering(progress: Float) {
        super.onMediaBuffering(progress)
        // Once the live has been marked finished, buffering is treated as playback having stopped.
        if (markFinish) {
            onPlayStopped()
        } else {
            playViewCtrl.onMediaBuffering()
        }
    }

    override fun onSend(sendView: TextSendView, text: String) {
        if (text.isBlank()) {
            return
        }

        // 评论消息
        if (isPlayback) {
            // Playback comments appear in the list only after the server accepts them, and a
            // failure keeps the typed text.
            val request = createCommentRequest(text, videoRes,
                    null, functionId())
            // The comment is added to the list and the input is reset only when the post succeeds.
            requester.request(request) {
                if (it.isSuccess) {
                    commentAdapter?.addComment(text)
                    commentLv.smoothScrollToPosition(0)
                    sendView.reset(true)
                    hideSoftInput()
                } else {
                    showToast(it.resultDesc)
                }
            }
            return
        }

        // For live, the text is sent to the room, echoed locally and posted without waiting for a
        // reply, and the input is cleared at once.
        if (playViewCtrl.msgHandler.hasRoomId() && !videoRes.isTypeThree) {
            chatManager.sendText(text)
        }
        playViewCtrl.msgHandler.sendTextMessage(text)

        val request = createCommentRequest(text, videoRes,
                null, functionId())
        requester.send(request)
        sendView.reset(true)
        hideSoftInput()
    }

    override fun onCancel(sendView: TextSendView) {
    }

    private fun updateByVideoBean() {

        // Recomputed on each call; in playback mode a new adapter replaces any previous one.
        isPlayback = videoRes.isTypeThree

        // 显示评论消息控件
        if (isPlayback) {
            commentLv.transcriptMode = ListView.TRANSCRIPT_MODE_NORMAL
            chatMarkTv.setText(R.string.mdl_live_comment_tip)

            // 数据列表
            val adapter = LiveCommentAdapter(this)
            adapter.setItemHandler(CommentItemHandler(this))
            commentLv.adapter = adapter
            commentAdapter = adapter
        } else {
            chatMarkTv.setText(R.string.mdl_live_chat_tip)
        }

        titleTv.text = videoRes.title
        timeTv.text = ImageLoader.formatTime(videoRes.postTime)

        if (videoRes.isOwner) {
            onVideoMyPublish()
        }

        playViewCtrl.updateByVideoBean()
        showOrientationView()
    }

    /**
     * With no argument it selects the portrait layout.
     */
    private fun showOrientationView(isLandscape: Boolean = false) {
        val id = if (isLandscape) R.layout.view_live_play_landscape
        else R.layout.view_live_play_portrait
        playViewCtrl.changePlayView(playLayout, id, isLandscape)
    }

    private fun onLiveFinish() {
        // Marks the result for the caller before the stopped dialog is shown.
        markResultWithType()

        val publisher = videoRes.publisher
        val stoppedDialog = PhoneLiveStoppedDialog(this, publisher)
        showDialog(stoppedDialog)
    }

    private fun onPlayStopped() {
        // Clearing the flag first means later stop or buffering callbacks cannot show the dialog a
        // second time.
        if (markFinish) {
            markFinish = false
            videoRes.status = 3
            onLiveFinish()
        }
    }

    private fun onStatusUpdate(newStatus: Int) {

        // Status 0 carries no change, so neither the label nor the poll is touched.
        if (newStatus == 0) {
            return
        }

        // Live has ended, so no further status polling is needed.
        if (newStatus == 3) {
            liveHeartBeat.stop()
        }

        // Type one has not been playing before status 2, so status 2 fetches the URL and status 3
        // shows the end dialog at once.
        if (videoRes.isTypeOne) {

            videoRes.status = newStatus

            if (newStatus == 2) {
                requestPlayUrl()
            } else if (newStatus == 3) {
                onLiveFinish()
            }
        } else if (videoRes.isTypeTwo) {

            videoRes.status = newStatus

            if (newStatus == 2) {
                // The URL is requested again only when the player is stopped or in error, so an
                // active stream is not restarted.
                if (player.isInStatus(MediaStatus.STOPPED, MediaStatus.ERROR)) {
                    requestPlayUrl()
                }
            } else if (newStatus == 3) {
                if (player.isInStatus(MediaStatus.PLAYING)) {
                    // 播放中先做标记, 播放停止后再提示
                    markFinish = true
                    // A paused player will send no further stop callback, so the end is handled
                    // right away.
                    if (playViewCtrl.isPlayPaused()) {
                        onPlayStopped()
                    }
                } else {
                    onLiveFinish()
                }
            }
        }
        // Example: status 3 arriving while playing sets markFinish to true, and the label is drawn
        // with that flag.
        videoRes.status.applyStatus(statusTv, markFinish)
    }
}
