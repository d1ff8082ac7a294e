/*
 * Drives an Android VideoView through the status rules of MessagePlayer. attachView registers one
 * callback object for completion, prepared and error events, and each event is forwarded to the
 * base handlers. Every playback method does nothing until a VideoView is attached, and detach
 * unregisters the callbacks. Starting is asynchronous: prepare() sets the URI and calls start(),
 * and PLAYING is reached only when the prepared callback posts STATE_PLAYING_MSG.
 */
package com.belvilor.app.media;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.belvilor.app.util.Logger;

/**
 * 点播/录像播放器基类
 */
public class VideoPlayer extends MessagePlayer {

    private VideoView videoView;

    @Override
    public void attachView(View view) {
        super.attachView(view);

        // Any other kind of view is kept by the base class but leaves videoView unset, so seeking,
        // pausing and playing then do nothing.
        if (view instanceof VideoView) {
            videoView = (VideoView) view;

            // set video view callback
            MediaPlayerCallbacks mediaPlayerCallbacks = new MediaPlayerCallbacks();
            videoView.setOnCompletionListener(mediaPlayerCallbacks);
            videoView.setOnPreparedListener(mediaPlayerCallbacks);
            videoView.setOnErrorListener(mediaPlayerCallbacks);
        }
    }

    @Override
    public void setVolume(int volume) {
    }

    @Override
    public void seekTo(int timePoint) {
        Logger.debug("timePoint:", Integer.toString(timePoint));

        if (null == videoView) {
            return;
        }

        // A duration of zero or less means the media is not ready yet, so the seek is skipped.
        if (videoView.getDuration() <= 0) {
            return;
        }

        // timePoint is in seconds and VideoView seeks in milliseconds: 30 becomes 30000, while -5
        // becomes -5000 and is clamped to 0 below.
        int newPosition = timePoint * 1000;

        if (newPosition < 0) {
            newPosition = 0;
        }

        videoView.seekTo(newPosition);
    }

    @Override
    public PlayInfo getPlayInfo() {
        PlayInfo playInfo = new PlayInfo();

        if (null != videoView) {
            // Both values become whole seconds by integer division, so 1999 ms reads as 1.
            playInfo.position = videoView.getCurrentPosition() / 1000;
            playInfo.duration = videoView.getDuration() / 1000;
        }

        playInfo.url = getUrl();
        playInfo.status = status;
        return playInfo;
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;

        if (null != videoView) {
            isPlaying = videoView.isPlaying();
        }
        return isPlaying;
    }

    @Override
    protected void pausePlayback() {
        if (null != videoView) {
            if (videoView.canPause()) {
                videoView.pause();

                // The status becomes PAUSE only when the handler runs this message.
                handler.sendEmptyMessage(MSG_PAUSED);
            } else {
                // A stream that cannot pause is stopped instead.
                stop();
            }
        }
    }

    @Override
    protected void prepare() {
        if (null != videoView) {
            videoView.setVideoURI(Uri.parse(getUrl()));

            videoView.start();
        }
    }

    @Override
    public void resume() {
        if (null != videoView) {
            if (isInStatus(MediaStatus.PAUSE)) {
                videoView.start();

                handler.sendEmptyMessage(STATE_PLAYING_MSG);
            } else {
                // From any status but PAUSE, resuming reloads the URI and starts again from the
                // beginning.
                status = MediaStatus.PREPARED;
                prepare();
            }
        }
    }

    @Override
    protected void stopPlayback() {
        if (null != videoView) {
            videoView.stopPlayback();

            // Set at once as well, so a stop made while preparing does not stay PREPARED.
            status = MediaStatus.STOPPED;
            handler.sendEmptyMessage(MSG_STOPPED);
        }
    }

    @Override
    public void detach() {
        super.detach();

        if (null != videoView) {
            videoView.setOnErrorListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);

            videoView = null;
        }
    }

    private class MediaPlayerCallbacks implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            onPlaybackCompleted();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            onPlaybackError(what, extra);
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            onPlaybackPrepared();
        }
    }
}
