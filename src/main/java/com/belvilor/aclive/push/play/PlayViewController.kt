/*
 * Drives the overlay on a live or playback video screen: host name and avatar, viewer and praise
 * counts, a status tip, timed system notices and, for playback only, a seek bar and play button.
 * changePlayView inflates a portrait or fullscreen layout into the player container, rebinds every
 * view field and carries praise count, tip state and seek-bar enablement over from the old views.
 * The player callbacks update isPlaying, reachEnd and the tip. setup must run first so the IM
 * handler delivers system codes to onAction, and destroy detaches that listener and cancels any
 * pending notice hide.
 */
package com.belvilor.aclive.push.play

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import com.belvilor.aclive.R
import com.belvilor.aclive.im.ImMessageHandler
import com.belvilor.aclive.push.bean.PushPlayBean
import com.belvilor.aclive.widget.IMHeartLayout
import com.belvilor.app.ui.ImageLoader
import com.belvilor.app.plugin.video.play.VideoProgressController
import com.belvilor.app.utils.ui.UiUtils
import com.belvilor.ryb.kindergarten.ui.getDefColor
import lib.common.base.util.StringUtils
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick

class PlayViewController(val activity: PhoneLivePlayActivity, private val videoRes: PushPlayBean)
    : ImMessageHandler.ActionListener {

    private var avatarIv: ImageView? = null
    private var nameTv: TextView? = null
    private var infoTv: TextView? = null
    private var tipTv: TextView? = null
    private var notifyTv: TextView? = null
    private var commentLv: ListView? = null
    private var heartView: IMHeartLayout? = null
    private var exitBtn: View? = null
    private var moreBtn: View? = null
    private var fullscreenBtn: View? = null

    private var ctrlLayout: View? = null

    // 是否为全屏
    var isLandscape: Boolean = false

    /**
     * True while notifyRun is posted on notifyTv, so destroy and changePlayView cancel the
     * callback only when one is pending.
     */
    private var hasNotifyRun: Boolean = false
    /**
     * Set by onEndReached and cleared when buffering or playing starts; onMediaStopped uses it to
     * tell a finished live stream from any other stop.
     */
    private var reachEnd: Boolean = false

    // 播放状态
    private var isPlaying = false

    private var mPlayBtn: ImageView? = null
    private var playSeekBar: SeekBar? = null
    private var canVideoCtrl: Boolean = false
    /**
     * Stays false until the first buffering or playing callback, so an early stop leaves the
     * initial prepare tip on screen.
     */
    private var tipShownOnce: Boolean = false

    val msgHandler = ImMessageHandler()

    private val seekController: VideoProgressController = VideoProgressController(activity.getPlayer(), null)

    /**
     * Suffix for the viewer count: "看过" for playback, "在看" for live.
     */
    private fun getCountSuf(): String {
        return if (activity.isPlayback) "看过" else "在看"
    }
    /**
     * Also run directly by changePlayView to hide the old notice at once instead of waiting for
     * the delay.
     */
    private val notifyRun = object : Runnable {
        override fun run() {
            hasNotifyRun = false
            notifyTv?.visibility = View.GONE
        }
    }

    // 显示提示
    private fun showTip(text: String) {
        tipTv?.also {
            it.text = text
            if (it.visibility == View.GONE) {
                it.visibility = View.VISIBLE
            }
        }
    }

    private fun hideTip() {
        tipTv?.also {
            if (it.visibility != View.GONE) {
                it.visibility = View.GONE
            }
        }
    }

    fun isTipShowing(): Boolean = tipTv?.visibility == View.VISIBLE

    fun isPlayPaused(): Boolean = !isPlaying

    fun onMediaStopped() {
        // Only a live stream that reached its end shows the ended tip; a stopped playback just
        // hides the tip, like any other stop.
        if (reachEnd && !activity.isPlayback) {
            showTip("直播已结束")
        } else {
            if (tipShownOnce) {
                hideTip()
            }
        }
        isPlaying = false
        // The bar is reset and disabled until onMediaPlaying enables it again.
        playSeekBar?.progress = 0
        playSeekBar?.isEnabled = false
        refreshPlayButton()
    }

    fun onEndReached() {
        reachEnd = true
    }

    fun onMediaBuffering() {
        showTip("加载中")
        reachEnd = false
        tipShownOnce = true
    }

    fun onMediaPlaying() {
        hideTip()
        reachEnd = false
        tipShownOnce = true
        isPlaying = true
        // Each time playback starts, the controller's maximum is refreshed before the bar is
        // enabled.
        seekController.refreshMax()
        playSeekBar?.isEnabled = true
        refreshPlayButton()
    }

    fun onMediaPaused() {
        isPlaying = false
        refreshPlayButton()
    }

    fun onMediaPositionChanged() {
        seekController.refresh()
    }

    private fun refreshPlayButton() {
        // Landscape uses pause and start drawables; portrait shows nothing while playing and a
        // cover play icon otherwise, e.g. portrait and paused gives ic_video_cover_play.
        val resId = if (isPlaying) {
            if (isLandscape) R.drawable.btn_player_pause else R.color.transparent
        } else {
            if (isLandscape) R.drawable.btn_player_start else R.mipmap.ic_video_cover_play
        }
        mPlayBtn?.setImageResource(resId)
    }

    fun setup() {
        // Binds the IM handler to this room and makes this object its action listener, so system
        // messages reach onAction.
        msgHandler.setRoomId(videoRes.roomId)
        msgHandler.setActionListener(this)
    }

    fun updateByVideoBean() {
        nameTv?.also {
            it.text = videoRes.userName
        }
        ImageLoader.load(avatarIv, videoRes.userAvatar)
        updateCount(videoRes.playPersonCount, videoRes.praiseCount)
        updateMoreButton()
    }

    fun destroy() {
        if (hasNotifyRun) {
            notifyTv?.removeCallbacks(notifyRun)
        }
        msgHandler.setActionListener(null)
        clearViews()
    }

    /**
     * Drops click listeners and references held for the current layout before it is replaced or
     * the screen goes away.
     */
    private fun clearViews() {
        exitBtn?.setOnClickListener(null)
        moreBtn?.setOnClickListener(null)
        fullscreenBtn?.setOnClickListener(null)
        exitBtn = null
        moreBtn = null
        commentLv = null
        fullscreenBtn = null
        mPlayBtn = null
        playSeekBar = null
    }

    /**
     * 更换显示控件，全屏/非全屏，要刷新更多按钮
     * 0: 播放器容器
     * 1: 其他
     */
    fun changePlayView(container: ViewGroup, viewRes: Int, isFullscreen: Boolean) {
        clearViews()

        // Child 0 is the player container; a child at index 1 is the previous overlay and is
        // removed before the new one is inflated.
        if (container.childCount > 1) {
            container.removeViewAt(1)
        }
        if (isFullscreen) {
            container.layoutParams.apply {
                height = matchParent
            }.also {
                container.layoutParams = it
            }
        } else {
            UiUtils.fitScreenWidth(container)
        }
        //  移除通知消息
        if (hasNotifyRun) {
            notifyTv?.removeCallbacks(notifyRun)
            notifyRun.run()
        }

        // State is read from the old views before the fields are rebound; on the first call tipTv
        // is null, so the tip starts hidden for playback, or visible with the prepare string for
        // live.
        val praiseCount = heartView?.praiseCount ?: 0
        val tipVisibility: Int = tipTv?.run { visibility }
                ?: if (activity.isPlayback) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        val tipText = tipTv?.text
                ?: activity.getString(R.string.module_live_play_tip_prepare)

        isLandscape = isFullscreen
        // With a root and no attach flag, inflate attaches the layout and returns the container
        // itself, so the lookups below search the whole container.
        val view = LayoutInflater.from(container.context)
                .inflate(viewRes, container)

        avatarIv = view.findViewById<View>(R.id.iv_avatar) as ImageView
        nameTv = view.findViewById<View>(R.id.tv_name) as TextView
        infoTv = view.findViewById<View>(R.id.tv_count) as TextView
        tipTv = view.findViewById<View>(R.id.tv_video_tip) as TextView

        exitBtn = view.findViewById<View>(R.id.btn_finish) as View
        moreBtn = view.findViewById(R.id.btn_more)
        fullscreenBtn = view.findViewById<View>(R.id.btn_fullscreen) as View
        ctrlLayout = view.findViewById<View>(R.id.layout_play_ctrl) as View

        // The fullscreen layout has its own notice, comment and heart views; portrait reuses the
        // activity's.
        if (isFullscreen) {
            notifyTv = view.findViewById<View>(R.id.tv_notify) as TextView
            commentLv = view.findViewById<View>(R.id.lv_comment) as ListView
            heartView = view.findViewById<View>(R.id.heart_layout) as IMHeartLayout
        } else {
            notifyTv = activity.notifyTv
            commentLv = activity.commentLv
            heartView = activity.heartView
        }
        setupViews()
        canVideoCtrl = activity.isPlayback
        if (activity.isPlayback) {
            // Read before playSeekBar is reassigned, so the new bar keeps the old bar's enabled
            // state; true when no bar existed yet.
            val seekBarShouldBeEnable = playSeekBar?.run { this.isEnabled } ?: true
            playSeekBar = ctrlLayout?.run { findViewById<View>(R.id.seekbar_video) as SeekBar }
            val timePro: TextView? = ctrlLayout?.run { findViewById<View>(R.id.tv_time_pro) as TextView }
            val timeDur: TextView?
            if (isFullscreen) {
                mPlayBtn = ctrlLayout?.run { findViewById<View>(R.id.btn_play) as ImageView }
                timeDur = ctrlLayout?.run { findViewById<View>(R.id.tv_time_dur) as TextView }
                seekController.bind(playSeekBar, timePro, timeDur)
            } else {
                mPlayBtn = view.findViewById<View>(R.id.btn_play) as ImageView
                seekController.bind(playSeekBar, timePro, null)
            }
            playSeekBar?.isEnabled = seekBarShouldBeEnable
            mPlayBtn?.setOnClickListener(activity)
            refreshPlayButton()
        } else {
            // Live streams have no seek controls; the IM handler instead draws into the current
            // comment list and heart view.
            ctrlLayout?.visibility = View.GONE
            msgHandler.attachViews(commentLv, heartView, !isFullscreen)
        }

        // The activity must implement OnPraiseListener, or this cast throws ClassCastException.
        heartView?.setOnPraiseListener(activity as IMHeartLayout.OnPraiseListener)
        // Restores the praise count and tip captured from the views that were just replaced.
        heartView?.praiseCount = praiseCount
        tipTv?.visibility = tipVisibility
        tipTv?.text = tipText
    }

    private fun setupViews() {
        updateByVideoBean()

        exitBtn?.onClick {
            activity.finish()
        }

        fullscreenBtn?.onClick {
            activity.switchLandscape(!isLandscape)
        }

        updateMoreButton()
    }

    private fun updateMoreButton() {
        // Only portrait updates the more button: it is shown only when pwBuilder is non-null, and
        // pwBuilder doubles as its click listener.
        if (!isLandscape) {
            moreBtn?.visibility = if (activity.pwBuilder != null) View.VISIBLE else View.GONE
            moreBtn?.setOnClickListener(activity.pwBuilder)
        }
    }

    fun updateCount(personCount: Int, praiseCount: Int) {
        infoTv?.also {
            // The formatted count is followed by the live or playback suffix, e.g. a live stream
            // shows the count then "在看".
            it.text = StringUtils.formatCount(personCount) + getCountSuf()
        }
        heartView?.praiseCount = praiseCount
    }

    override fun onAction(sysCode: Int, userId: String?) {
        // Codes without a description are ignored. A known code shows the tip string followed by
        // the description, with the prefix coloured text_title, for 5000 ms; a second notice
        // cancels the earlier hide so the 5 s start over.
        notifyTv?.apply {
            val desc: String? = getSysMsgDescribe(sysCode)
            if (desc != null) {
                val tip: String = activity.getString(R.string.mdl_live_sys_msg_tip)
                val colorSpan = ForegroundColorSpan(
                        getDefColor(R.color.text_title))
                val notifyText = SpannableString(tip + desc).apply {
                    // The colour span covers only the tip prefix, from 0 to tip.length.
                    setSpan(colorSpan, 0, tip.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                }
                text = notifyText
                visibility = View.VISIBLE
                if (hasNotifyRun) {
                    removeCallbacks(notifyRun)
                }
                postDelayed(notifyRun, 5000)
                hasNotifyRun = true
            }
        }
    }

    private fun getSysMsgDescribe(sysCode: Int): String? {
        // Code 2 says the teacher has stepped away and code 3 says the teacher is back; any other
        // code gives null.
        return when (sysCode) {
            2 -> {
                "老师离开一会，不要走开哟"
            }
            3 -> {
                "老师回来了，精彩马上继续"
            }
            else -> null
        }
    }
}
