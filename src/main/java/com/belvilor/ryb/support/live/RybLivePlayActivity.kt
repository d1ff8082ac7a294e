/*
 * Plays a live stream or its playback, with a LiveVideoInfo as the video resource. When the
 * resource has no play URL, requestPlayUrl fetches live details by resource id.
 * onVideoDetailUpdate then copies the returned info into videoRes and calls requestPlayUrl again,
 * which plays once a URL exists. reqCount caps this loop at two fetches. For the user's own videos
 * a menu offers deletion, which sends a delete request and closes the screen.
 */
package com.belvilor.ryb.support.live

import android.view.View
import com.belvilor.aclive.push.bean.PhoneLiveDetailResp
import com.belvilor.aclive.push.bean.ResourceRefMessage
import com.belvilor.aclive.push.play.PhoneLivePlayActivity
import com.belvilor.aliplayer.AliPlayController
import com.belvilor.app.ui.menu.MoreClickListener
import com.belvilor.app.util.Logger
import com.belvilor.base.json.BaseResponse
import com.belvilor.base.json.JsonRequester
import lib.common.base.util.StringUtils
import com.belvilor.ryb.analytics2.StatisticsReporter
import com.belvilor.ryb.dynamic.DynamicDelMsg

/**
 * 直播播放
 *
 */
class RybLivePlayActivity : PhoneLivePlayActivity(LiveVideoInfo()) {

    private val liveRequester = JsonRequester(PhoneLiveDetailResp::class.java)
    private val deleteRequester = JsonRequester(BaseResponse::class.java)

    /**
     * Counts detail fetches made while the URL is empty. It is reset to 0 only when the cap is
     * reached.
     */
    private var reqCount = 0

    override fun onVideoMyPublish() {
        // The menu is built once and reused. The delete item fills only the middle action slot.
        if (pwBuilder == null) {
            pwBuilder = MoreClickListener()
            pwBuilder?.setActions(null, DeleteMenuItem(), null)
        }
    }

    override fun createPlayController(): AliPlayController {
        return AliPlayController(this)
    }

    /**
     * The value depends only on isPlayback: 101 for playback and 100 for a live stream.
     */
    override fun functionId(): Int {
        //直播评论
        return if (isPlayback) {
            101
        } else {
            100
        }
    }

    /**
     * Trace for a URL that stays empty: the first call sets reqCount to 1 and fetches, the second
     * sets it to 2 and fetches again, and the third resets it to 0 and returns without playing.
     */
    override fun requestPlayUrl() {

        Logger.callerInfo()

        //直播地址为空
        if (StringUtils.isEmpty(videoRes.playUrl)) {

            //最多重试2次
            if (reqCount >= 2) {
                //重置计数
                reqCount = 0
                return
            }

            //重试计数+1
            reqCount++

            if (videoRes.isTypeThree) {

                // Only type-three resources trigger a fetch. For other resources with an empty
                // URL, the counter still rises but no request is sent.
                val requestInfo = ResourceRefMessage(videoRes.getId())

                liveRequester.request(requestInfo, object : JsonRequester.Callback<PhoneLiveDetailResp> {

                    // A response feeds onVideoDetailUpdate, which closes the retry loop.
                    override fun onResponse(detail: PhoneLiveDetailResp) {
                        onVideoDetailUpdate(detail)
                    }
                })
            }
        } else {
            //已有播放地址，直接播放
            playController.startPlay(videoRes.playUrl)
        }
    }

    /**
     * The superclass update runs first. The detail is copied only while the URL is still empty, so
     * an existing URL is never overwritten.
     */
    override fun onVideoDetailUpdate(detail: PhoneLiveDetailResp) {
        super.onVideoDetailUpdate(detail)

        //重新获取到播放地址，重新播放
        if (StringUtils.isEmpty(videoRes.playUrl)) {
            detail.liveInfo.copyTo(videoRes)  //更新播放地址
            requestPlayUrl()  //重新播放
        }
    }

    /**
     * Watch time in seconds is passed straight to the statistics reporter.
     */
    override fun onStayTime(staySec: Long) {
        StatisticsReporter.reportLiveWatchDuration(staySec)
    }

    /**
     * 删除直播
     */
    private inner class DeleteMenuItem : View.OnClickListener {

        /**
         * The deletion is reported before the request is sent. The screen is marked and closed
         * only inside the response callback.
         */
        override fun onClick(v: View?) {
            StatisticsReporter.reportDeleteLiveRecord()

            val delInfo = DynamicDelMsg(videoRes.getId())
            deleteRequester.request(delInfo, object : JsonRequester.Callback<BaseResponse> {

                override fun onResponse(response: BaseResponse) {

                    markResultWithType()

                    finish()
                }
            })
        }
    }

    /**
     * Both requesters are fields shared across calls, so they are stopped here when the activity
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()

        liveRequester.stop()
        deleteRequester.stop()
    }
}
