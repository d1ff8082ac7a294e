package com.belvilor.app.media;

import android.view.View;

import com.belvilor.app.util.Logger;
import com.belvilor.app.util.UrlUtils;

import lib.common.base.util.StringUtils;

/**
 * 播放器基类
 */
public abstract class AbstractPlayer {
    /** player listener */
    protected PlayerListener listener;
    /** current media status */
    protected MediaStatus status = MediaStatus.NONE;
    /** media url */
    private String url;
    /** player view */
    private View view;
    /** is view attached */
    private boolean viewAttached = false;

    /**
     * An empty url sets ERROR and returns before prepare(), so subclasses never see an empty url.
     * Status becomes PREPARED before prepare() so prepare callbacks find the player in PREPARED.
     */
    private void prepareSource() {
        Logger.callerInfo();
        if (StringUtils.isEmpty(url)) {
            status = MediaStatus.ERROR;
            Logger.error("Url is empty");
            return;
        }

        Logger.debug("videoUrl: " + url);
        // new media instance.
        status = MediaStatus.PREPARED;
        prepare();
        if (null != view) {
            view.setKeepScreenOn(true);
        }
    }

    /**
     * set player listener
     *
     * @param listener listener
     */
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    protected String getUrl() {
        // Never returns null; it returns an empty string when no url has been set.
        return StringUtils.nullToEmpty(url);
    }

    /**
     * get attached view
     *
     * @return view
     */
    protected View getView() {
        return view;
    }

    public boolean isViewAttached() {
        return viewAttached;
    }

    /**
     * 暂停当前资源
     */
    public final void pause() {
        Logger.callerInfo();
        // Status is not changed here; subclasses report the pause later, so a second call before
        // that report still reaches pausePlayback().
        if (!isInStatus(MediaStatus.PAUSE)) {
            pausePlayback();
            if (null != view) {
                view.setKeepScreenOn(false);
            }
        }
    }

    /**
     * load the player
     */
    public void load() {
        // free player resource
        stop();

        // prepare media source
        prepareSource();
    }

    /**
     * 恢复播放
     */
    public final void play() {
        Logger.callerInfo();
        // resume() runs for every status except PLAYING, including NONE, STOPPED and ERROR.
        if (!isInStatus(MediaStatus.PLAYING)) {
            // resume
            resume();

            if (null != view) {
                view.setKeepScreenOn(true);
            }
        }
    }

    /**
     * 关闭播放
     */
    public final void stop() {
        Logger.callerInfo();
        // Active players are stopped through stopPlayback(), which reports the stop itself.
        // Otherwise the listener is told at once: NONE becomes STOPPED, while ERROR and STOPPED
        // keep their status.
        if (isInStatus(MediaStatus.PREPARED, MediaStatus.PLAYING, MediaStatus.PAUSE)) {
            stopPlayback();
        } else {
            if (isInStatus(MediaStatus.NONE)) {
                status = MediaStatus.STOPPED;
            }

            // 回调播放停止
            if (null != listener) {
                listener.onStopped();
            }
        }

        if (null != view) {
            view.setKeepScreenOn(false);
        }
    }

    /**
     * toggle playing status
     *
     * @return true: play | false: pause
     */
    public boolean togglePlayPause() {
        Logger.callerInfo();
        boolean play = false;
        // Decides by the real player state from isPlaying(), not by the status field.
        if (isPlaying()) {
            // stop logic
            pause();
        } else {
            // play logic
            play();
            play = true;
        }

        return play;
    }

    /**
     * detach media player
     */
    public void detach() {
        // Only the view and listener are dropped; url and status stay, so a later attachView() and
        // load() replays the same url.
        viewAttached = false;

        listener = null;
        view = null;
    }

    /**
     * attach media player view
     *
     * @param view target view
     */
    public void attachView(View view) {
        viewAttached = true;

        // set video view
        this.view = view;
    }

    /**
     * set media resource url
     *
     * @param url media url
     */
    public void open(String url) {
        // A url without a scheme is ignored and the previous url is kept; with no previous url,
        // prepareSource() ends in ERROR.
        status = MediaStatus.NONE;

        // set media url
        if (UrlUtils.hasUrlScheme(url)) {
            this.url = url;
        }

        // prepare media source
        prepareSource();
    }

    /**
     * whether is in one of the given status
     *
     * @param statuses media status
     * @return whether is in the given status
     */
    public final boolean isInStatus(MediaStatus... statuses) {
        // With no arguments this always returns false.
        for (MediaStatus status : statuses) {
            if (status == this.status) {
                return true;
            }
        }

        return false;
    }

    /**
     * set the player volume
     *
     * @param volume the media player volume
     */
    public abstract void setVolume(int volume);

    /**
     * 播放指定时间点的内容
     *
     * @param timePoint time point
     */
    public abstract void seekTo(int timePoint);

    /**
     * get play info
     *
     * @return play info
     */
    public abstract PlayInfo getPlayInfo();

    /**
     * whether is playing
     *
     * @return is playing
     */
    public abstract boolean isPlaying();

    /**
     * prepare the player
     */
    protected abstract void prepare();

    /**
     * start the player
     */
    public abstract void resume();

    /**
     * pause the player
     */
    protected abstract void pausePlayback();

    /**
     * stop the player
     */
    protected abstract void stopPlayback();

    /** media play info */
    public class PlayInfo {
        /** current play url */
        public String url;
        /** current play position */
        public int position;
        /** media duration */
        public int duration;
        /** current buffered position */
        public int bufferedPosition;
        /** current buffered duration */
        public int bufferedDuration;
        /** media status */
        public MediaStatus status;
    }

    /**
     * 媒体播放器回调接口
     */
    public interface PlayerListener {
        /**
         * 开始播放
         */
        void onPlaying();

        /**
         * 暂停播放
         */
        void onPaused();

        /**
         * 停止播放
         */
        void onStopped();

        /**
         * 播放完成
         */
        void onCompleted();

        /**
         * 播放出现错误
         *
         * @param what 错误类型
         */
        void onError(int what);

        /**
         * 播放进度变更回调
         */
        void onProgress();

        /**
         * 音量发生变化时的回调
         */
        void onVolumeChanged(float volume);
    }
}
