/*
 * Shows the camera list and calls controller.refresh() on a loop while the fragment is resumed. If
 * the launching intent carries a camera id, it opens that camera's live view after a successful
 * load. handleIntent stores the id in playId. onLoadResult then posts playLensLive 300 ms later on
 * the main handler. playLensLive clears playId and launches LivePlayActivity only when the camera
 * is found and is running. The adapter reads the item count and each item from controller.
 */
package com.belvilor.ryb.kindergarten.ability.lens.list

import android.content.Intent
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.belvilor.app.core.env.TaskExecutor
import com.belvilor.ryb.kindergarten.R
import com.belvilor.ryb.kindergarten.ability.lens.play.LivePlayActivity
import com.belvilor.ryb.kindergarten.ui.success
import com.belvilor.ryb.support.common.RecyclerListFragment

/**
 * # LensListFragment
 * 摄像头列表
 */
class LensListFragment : RecyclerListFragment<LensInfo>() {
    /**
     * Main-thread handler, assigned in init; both the refresh loop and the delayed play run on it.
     */
    val handler: Handler

    /**
     * 摄像头Id
     */
    var playId: String? = null

    companion object {
        /**
         * Extra name that handleIntent reads the camera id from.
         */
        var playIdKey: String = "x_play_id"
            private set

        /**
         * Milliseconds between loop refreshes, 30000 ms = 30 s.
         */
        var loopDelay: Long = 30000
            private set
    }

    init {
        adapter = RecycleAdapter()
        controller = LiveListRequest()

        handler = TaskExecutor.getInstance().mainHandler
    }

    /**
     * 循环请求
     */
    val loopRequester: Runnable = object : Runnable {
        override fun run() {
            controller.refresh()

            // The runnable posts itself again, so the single post in onResume keeps the loop going
            // until onPause removes it; each run refreshes before scheduling the next, so the
            // first refresh happens at once on resume.
            handler.postDelayed(this, loopDelay)
        }
    }

    /**
     * 触发摄像头直播
     */
    private fun playLensLive() {
        val pid = playId ?: return
        // Cleared before the lookup, so each received id gets one launch attempt; later successful
        // loads see null and do not retry, even if the camera was missing or not running.
        playId = null

        val lens = controller.findById(pid)
        if (lens != null && lens.status == LensInfo.getRunningStatus()) {
            LivePlayActivity.launch(lens.id, lens.title)
        }
    }

    /**
     * 停止自动请求
     */
    override fun onPause() {
        super.onPause()

        // 停止请求
        handler.removeCallbacks(loopRequester)
    }

    /**
     * 开启自动请求
     */
    override fun onResume() {
        super.onResume()

        // 开启自动请求
        handler.post(loopRequester)
    }

    /**
     * 解析传递来的摄像头编号
     */
    override fun handleIntent(intent: Intent?) {
        // A null intent also skips super.handleIntent and leaves playId null.
        intent ?: return

        super.handleIntent(intent)

        // With no such extra, playId becomes null and no auto-play is scheduled.
        playId = intent.getStringExtra(playIdKey)
    }

    override fun onLoadResult(errorCode: Int, dataList: List<LensInfo>?, isLoadMore: Boolean) {
        super.onLoadResult(errorCode, dataList, isLoadMore)

        // 有指定的摄像头：直接播放该摄像头直播
        if (success(errorCode) && playId != null) {
            // If two successful loads post before the first runnable runs, the second run finds
            // playId null and returns.
            handler.postDelayed({ playLensLive() }, 300.toLong())
        }
    }

    /**
     * Same function number that LivePlayActivity.launch checks with hasAuthFunction(4).
     */
    override fun getFunctionId(): Int {
        // 直播功能编号
        return 4
    }

    override fun getTitleRes(): Int {
        return R.string.module_title_live
    }

    private inner class RecycleAdapter : HeaderInflaterHolder() {

        override fun getDataCount(): Int {
            return controller.size()
        }

        override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return LensHolder(LayoutInflater.from(activity).inflate(R.layout.live_item_lens, parent, false))
        }

        /**
         * Every item uses one view type, 0.
         */
        override fun getItemType(position: Int): Int {
            return 0
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is LensHolder) {
                // The position goes straight to controller.getItem, matching getDataCount, which
                // returns controller.size().
                holder.attachBean(controller.getItem(position))
            }
        }
    }
}
