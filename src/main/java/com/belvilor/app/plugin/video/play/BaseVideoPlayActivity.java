/*
 * Holds the shared playback screen behaviour. onCreate obtains the player from the subclass
 * through createPlayer and registers this activity as its listener. initViews, which a subclass
 * calls after setting its layout, wires the volume bar, the floating control panels and the touch
 * surface. The lifecycle stops the player on pause and detaches it on destroy, and player
 * callbacks hide the centre status view when playback starts, stops, completes or fails. Volume
 * keys go to the volume controller only when the layout has a volume bar.
 */
package com.belvilor.app.plugin.video.play;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.belvilor.app.R;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.media.AbstractPlayer;
import com.belvilor.app.util.Logger;
import com.belvilor.app.view.widget.ControlsPanel;

/**
 * 播放基类界面（实例化视频播放器，实现播放器的基本操作）
 *
 */
public abstract class BaseVideoPlayActivity extends BaseActivity implements AbstractPlayer.PlayerListener,
        View.OnClickListener {

    /**
     * 播放器
     */
    protected AbstractPlayer player;

    // 音量调解
    private VolumeController volumeController;

    // 视频播放状态
    private View centerView;

    // 浮动区域管理
    protected ControlsPanel controlsPanel = new ControlsPanel();

    // 手势停止事件
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Toggles the panels once per touch and returns true to consume every event of the
            // gesture, so the touch does not reach other handlers.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                controlsPanel.toggle();
            }
            return true;
        }
    };

    public AbstractPlayer getPlayer() {
        return player;
    }

    /**
     * 初始化界面
     */
    protected void initViews() {

        // 设置标题
        initTitleViews();

        // 音量调节
        SeekBar volumeView = (SeekBar) findViewById(R.id.vod_volume_seekbar);
        // The volume bar is optional in the layout; without it volumeController stays null and
        // onKeyDown passes volume keys on to the system.
        if (volumeView != null) {
            volumeController = new VolumeController(this, controlsPanel);
            volumeController.bind(volumeView);
        }

        // 播放状态
        centerView = findViewById(R.id.layout_center);

        // 管理浮动区域
        controlsPanel.setViews(findViewById(R.id.layout_top), findViewById(R.id.layout_bottom),
            findViewById(R.id.layout_left), findViewById(R.id.layout_right));

        // 手势停止事件
        View surfaceView = findViewById(R.id.layout_surface);
        // The layout must contain layout_surface, because the result is used without a null check.
        surfaceView.setOnTouchListener(touchListener);
    }

    @Override
    protected void onPause() {
        // Playback is stopped, not paused, whenever the page leaves the foreground.
        player.stop();
        super.onPause();
    }

    @Override
    public void onPlaying() {
        setCenterVisible(false);
    }

    @Override
    public void onVolumeChanged(float volume) {

    }

    @Override
    public void onProgress() {

    }

    @Override
    public void onError(int code) {
        setCenterVisible(false);
    }

    @Override
    public void onCompleted() {
        setCenterVisible(false);
    }

    @Override
    public void onStopped() {
        setCenterVisible(false);
    }

    @Override
    public void onPaused() {

    }

    public void setCenterVisible(boolean visible) {
        if (centerView != null) {
            centerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only requests an orientation; any full-screen state change happens when the resulting
     * configuration change arrives, as VideoPreviewActivity handles it.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 播放按钮
     */
    @Override
    public void onClick(View view) {
        // Any click restarts the panel's hide timer, keeping the controls up while the user works
        // them.
        controlsPanel.resetHideDelay();
        if (view.getId() == R.id.btn_play && player != null) {
            player.togglePlayPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.callerInfo();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 初始化播放器
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The subclass factory runs here, before any subclass layout or views exist, so
        // createPlayer must not touch views.
        player = createPlayer();
        player.setListener(this);
    }

    @Override
    protected void onDestroy() {
        if (volumeController != null) {
            volumeController.release();
        }

        player.detach();
        controlsPanel.release();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

        if (volumeController != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                volumeController.adjustVolume(true);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                volumeController.adjustVolume(false);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 创建播放器，由实现类决定
     * 
     * @return 播放器
     */
    protected abstract AbstractPlayer createPlayer();
}
