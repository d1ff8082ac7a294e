/*
 * Wraps one VideoPlayer for an activity. startPlay routes the volume keys to the media stream and
 * then opens the url, and release stops and detaches the player. The player is created together
 * with the controller and exposed through getPlayer as an AbstractPlayer.
 */
package com.belvilor.aliplayer;

import android.app.Activity;
import android.media.AudioManager;

import com.belvilor.app.media.AbstractPlayer;
import com.belvilor.app.media.VideoPlayer;

/**
 * 直播/点播播放控制，持有播放器（系统 MediaPlayer，经 VideoView 播放）
 */
public class AliPlayController {

    private final Activity activity;

    private final VideoPlayer player = new VideoPlayer();

    public AliPlayController(Activity activity) {
        this.activity = activity;
    }

    public AbstractPlayer getPlayer() {
        return player;
    }

    /**
     * 播放指定地址，音量键随即调节媒体音量
     */
    public void startPlay(String url) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        player.open(url);
    }

    /**
     * 停止播放并解除播放控件
     */
    public void release() {
        player.stop();
        player.detach();
    }
}
