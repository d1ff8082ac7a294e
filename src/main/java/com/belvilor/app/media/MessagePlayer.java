/*
 * Turns player events into status changes and listener callbacks, all run through one Handler on
 * the main looper so subclasses can post from any thread. Subclasses post STATE_PLAYING_MSG,
 * MSG_PAUSED and MSG_STOPPED after acting on the real player. The handler then sets the shared
 * status, tells the listener, and keeps a progress loop going while playing. Error, completion and
 * prepared events arrive through the three protected methods below.
 */
package com.belvilor.app.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvilor.app.util.Logger;

/**
 * 消息播放器器基类
 */
public abstract class MessagePlayer extends AbstractPlayer {
    /** play msg */
    protected static final int STATE_PLAYING_MSG = 10;

    /** paused msg */
    protected static final int MSG_PAUSED = 11;

    /** stopped msg */
    protected static final int MSG_STOPPED = 12;

    /** progress msg */
    protected static final int MSG_PROGRESS = 13;

    /** msg handler */
    protected Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_PLAYING_MSG:
                    status = MediaStatus.PLAYING;

                    if (null != listener) {
                        listener.onPlaying();
                    }

                    // Starts the progress loop; resuming from pause sends this message again and
                    // restarts it after MSG_PAUSED cancelled it.
                    handler.sendEmptyMessage(MSG_PROGRESS);
                    break;
                case MSG_PAUSED:
                    status = MediaStatus.PAUSE;

                    if (null != listener) {
                        listener.onPaused();
                    }

                    handler.removeMessages(MSG_PROGRESS);
                    break;
                case MSG_STOPPED:
                    // A prepare made after the stop (load) keeps its PREPARED status.
                    if (!isInStatus(MediaStatus.PREPARED)) {
                        status = MediaStatus.STOPPED;
                    }

                    if (null != listener) {
                        listener.onStopped();
                    }

                    handler.removeMessages(MSG_PROGRESS);
                    break;
                case MSG_PROGRESS:
                    if (null != listener) {
                        listener.onProgress();
                    }

                    // Reschedules itself every 200 ms, so onProgress fires about five times a
                    // second until MSG_PAUSED, MSG_STOPPED, an error or completion removes the
                    // pending tick.
                    handler.sendEmptyMessageDelayed(MSG_PROGRESS, 200);
                    break;
                default:
                    break;
            }

            return true;
        }
    });

    /**
     * player error handler
     *
     * @param what the player error type
     * @param extra the extra
     */
    protected void onPlaybackError(int what, int extra) {
        Logger.debugFormat("what: %d | extra: %d", what, extra);

        // Set directly on the caller's thread rather than through the handler, so the status is
        // already ERROR when the listener's onError runs.
        status = MediaStatus.ERROR;
        if (null != listener) {
            listener.onError(what);
        }

        handler.removeMessages(MSG_PROGRESS);
    }

    /**
     * playback completed handler
     */
    protected void onPlaybackCompleted() {
        Logger.callerInfo();

        // While still PREPARED, PLAYING or PAUSE, stop() goes through stopPlayback(); when that
        // posts MSG_STOPPED, onStopped reaches the listener after the onCompleted call below.
        stop();

        // 完成回调
        if (null != listener) {
            listener.onCompleted();
        }

        handler.removeMessages(MSG_PROGRESS);
    }

    protected void onPlaybackPrepared() {
        Logger.callerInfo();
        // Only a player still waiting in PREPARED starts; if stop() ran during preparation the
        // status is STOPPED and this prepared event is dropped.
        if (isInStatus(MediaStatus.PREPARED)) {
            handler.sendEmptyMessage(STATE_PLAYING_MSG);
        }
    }
}
