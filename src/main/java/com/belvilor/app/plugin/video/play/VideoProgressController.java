/*
 * Keeps a seek bar and two time labels in step with the player and turns user drags into seeks.
 * refresh copies the player's position and duration into whichever views are bound. refreshMax
 * also sets the bar's range, and bind can move the current state onto new views. While the user
 * drags, the dragging flag makes refresh a no-op so player updates do not pull the thumb away;
 * release drops the views.
 */
package com.belvilor.app.plugin.video.play;

import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.app.media.AbstractPlayer;
import com.belvilor.app.view.widget.ControlsPanel;

import lib.common.base.util.time.DateFormatUtil;

/**
 * 视频进度条控制管理
 */

public class VideoProgressController {

    // 进度条
    private SeekBar seekBar;
    // 当前时刻文本
    private TextView progressText;
    // 总时长
    private TextView durationText;

    // 正在拖动中标记
    private boolean dragging = false;

    // 播放器
    private AbstractPlayer player;
    // 浮动区域管理
    private ControlsPanel controlsPanel;

    public VideoProgressController(AbstractPlayer player, ControlsPanel controlsPanel) {
        this.player = player;
        this.controlsPanel = controlsPanel;
    }

    /**
     * 重新设置最大时长，准备就绪后调用
     */
    public void refreshMax() {

        if (seekBar != null) {
            // The bar's range is the duration in the player's own units, and seekTo receives a
            // value in those same units when a drag ends.
            int enduration = player.getPlayInfo().duration;
            seekBar.setMax(enduration);
        }

        refresh();
    }

    public void release() {
        seekBar = null;
        progressText = null;
        durationText = null;
    }

    public void bind(SeekBar seekBar, TextView proText, TextView durText) {

        // 检查当前绑定及重新绑定， 同步进度
        if (this.seekBar != null && seekBar != null) {
            // On rebinding, progress, range and texts are carried from the old views to the new
            // ones before the fields are replaced; the refresh below then overwrites them from the
            // player unless a drag is running.
            seekBar.setProgress(this.seekBar.getProgress());
            seekBar.setMax(this.seekBar.getMax());
        }
        if (this.progressText != null && proText != null) {
            proText.setText(this.progressText.getText());
        }
        if (this.durationText != null && durText != null) {
            durText.setText(this.durationText.getText());
        }

        // 保存已绑定控件
        this.seekBar = seekBar;
        this.progressText = proText;
        this.durationText = durText;

        // 刷新进度条
        refresh();

        // 注册进度条事件
        if (this.seekBar != null) {
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Fires for programmatic and user changes alike, so the time label follows the
                    // thumb during a drag even though refresh is suppressed.
                    progressText.setText(DateFormatUtil.format(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // From here until the drag ends, refresh leaves the bar and labels alone and
                    // the panel stays up.
                    dragging = true;

                    // 拖动过程中, 不自动消失
                    if (controlsPanel != null) {
                        controlsPanel.setAutoHide(false);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // 跳转到指定位置
                    player.seekTo(seekBar.getProgress());

                    // 停止拖动， 恢复自动消失
                    if (controlsPanel != null) {
                        controlsPanel.setAutoHide(true);
                    }
                    dragging = false;
                }
            });
        }
    }

    /**
     * 拖动时不自动刷新,自行seek
     */
    public void refresh() {

        // 拖动中忽略进度刷新
        if (dragging) {
            return;
        }

        AbstractPlayer.PlayInfo playInfo = player.getPlayInfo();
        if (progressText != null) {
            progressText.setText(DateFormatUtil.format(playInfo.position));
        }
        if (durationText != null) {
            durationText.setText(DateFormatUtil.format(playInfo.duration));
        }

        if (seekBar != null) {
            seekBar.setProgress(playInfo.position);
        }
    }
}
