/*
 * Ties a seek bar to the music stream volume. bind sets the bar's range and position from the
 * stream, and the bar's change listener writes every new position back to the stream. adjustVolume
 * moves the bar by the stream maximum divided by ten, so the change reaches the stream through
 * that listener, and then briefly shows the panels.
 */
package com.belvilor.app.plugin.video.play;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

import com.belvilor.app.view.widget.ControlsPanel;

/**
 * 音量控制
 *
 */

public class VolumeController {

    // 步进系数
    private static final int STEP_DIVISOR = 10;

    // 音频管理
    private AudioManager audioManager;

    // 音量进度条
    private SeekBar seekBar;

    // 浮动区域管理
    protected ControlsPanel controlsPanel;

    public VolumeController(Activity activity, ControlsPanel controlsPanel) {
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        this.controlsPanel = controlsPanel;
    }

    public void bind(SeekBar volumeView) {
        seekBar = volumeView;
        seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flag 0 sets the volume without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                controlsPanel.setAutoHide(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                controlsPanel.setAutoHide(true);
            }
        });
    }

    public void release() {
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
            seekBar = null;
        }
        controlsPanel = null;
        audioManager = null;
    }

    /**
     * 音量调节
     *
     * @param up 增大或减小
     */
    public void adjustVolume(boolean up) {

        // Does nothing once release has cleared the bar.
        if (seekBar == null) {
            return;
        }

        // Integer step; e.g. a maximum of 15 gives 1, so pressing up at 15 yields 16, which is
        // clamped back to 15.
        int step = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / STEP_DIVISOR;
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int volume = up ? (curVolume + step) : (curVolume - step);
        if (volume < 0) {
            volume = 0;
        } else if (volume > audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        // Only the bar is set here; its listener applies the value to the stream.
        seekBar.setProgress(volume);

        // 显示浮动区域并延时隐藏
        controlsPanel.showTemporarily();
    }
}
