/*
 * A base activity for video playback. The subclass supplies an AliPlayController in
 * createPlayController, which runs in onCreate right after super.onCreate. Player events arrive
 * through one PlayerListener and are forwarded to overridable onMedia* hooks; the default hooks
 * hide the loading view on play, stop, completion and error. Subclasses must call initViews after
 * setContentView for the loading view and the VideoView buffering hooks to work. Across the
 * lifecycle, onStop records whether the player was prepared or playing and stops it, onStart calls
 * play again if so, and onDestroy releases the controller.
 */
package com.belvilor.app.plugin.video.play;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.belvilor.aliplayer.AliPlayController;
import com.belvilor.app.R;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.media.AbstractPlayer;
import com.belvilor.app.media.MediaStatus;

/**
 * 直播播放界面基类：播放控制由实现类创建，播放器状态转为 onMedia* 回调
 */
public abstract class BaseVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned once in onCreate. getPlayer and the lifecycle methods below dereference it, so they
     * must not run before onCreate.
     */
    private AliPlayController playController;

    // 加载中提示
    private View centerView;

    // 切到后台时正在播放，回到前台后重新播放
    private boolean resumeOnStart = false;

    /**
     * The adapter maps onCompleted to onEndReached and onProgress to onMediaPositionChanged, and
     * it ignores volume changes.
     */
    private final AbstractPlayer.PlayerListener playerListener = new AbstractPlayer.PlayerListener() {
        @Override
        public void onPlaying() {
            onMediaPlaying();
        }

        @Override
        public void onPaused() {
            onMediaPaused();
        }

        @Override
        public void onStopped() {
            onMediaStopped();
        }

        @Override
        public void onCompleted() {
            onEndReached();
        }

        @Override
        public void onError(int what) {
            onMediaPlayError(what);
        }

        @Override
        public void onProgress() {
            onMediaPositionChanged();
        }

        @Override
        public void onVolumeChanged(float volume) {
        }
    };

    /**
     * 创建播放控制，由实现类决定
     */
    protected abstract AliPlayController createPlayController();

    public AliPlayController getPlayController() {
        return playController;
    }

    public AbstractPlayer getPlayer() {
        return playController.getPlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 在实现类布局之前创建，实现类的 onCreate 即可使用播放器
        playController = createPlayController();
        // The listener is attached before any subclass code after super.onCreate can start
        // playback, so no early status change is missed.
        getPlayer().setListener(playerListener);
    }

    /**
     * 初始化界面（需在 setContentView 之后调用）
     */
    protected void initViews() {
        // May be null when the layout has no such view; setCenterVisible checks for that.
        centerView = findViewById(R.id.layout_center);

        // 系统播放器的缓冲开始/结束
        View surface = findViewById(R.id.player_surface);
        // Only a VideoView surface gets buffering callbacks; with any other surface,
        // onMediaBuffering is never called from here.
        if (surface instanceof VideoView) {
            final VideoView videoView = (VideoView) surface;
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        // The int percentage (0 to 100) is widened to a float.
                        onMediaBuffering(videoView.getBufferPercentage());
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END
                            && getPlayer().isInStatus(MediaStatus.PLAYING)) {
                        onMediaPlaying();
                    }
                    // false tells VideoView the event was not handled.
                    return false;
                }
            });
        }
    }

    /**
     * 播放窗口设置：半透明格式（视频表面）并保持亮屏
     */
    public void prepareWindow() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setCenterVisible(boolean visible) {
        if (centerView != null) {
            centerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void onMediaPlaying() {
        setCenterVisible(false);
    }

    protected void onMediaPaused() {
    }

    protected void onMediaStopped() {
        setCenterVisible(false);
    }

    protected void onEndReached() {
        setCenterVisible(false);
    }

    protected void onMediaPlayError(int error) {
        setCenterVisible(false);
    }

    protected void onMediaPositionChanged() {
    }

    /**
     * @param progress 已缓冲百分比
     */
    protected void onMediaBuffering(float progress) {
    }

    /**
     * 播放按钮
     */
    @Override
    public void onClick(View view) {
        // Only btn_play is handled; the subclass must set this activity as that view's click
        // listener.
        if (view.getId() == R.id.btn_play) {
            getPlayer().togglePlayPause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (resumeOnStart) {
            // Cleared before play so the resume happens once per return to the foreground.
            resumeOnStart = false;
            getPlayer().play();
        }
    }

    @Override
    protected void onStop() {
        // 后台不占用播放器，记下是否需要恢复
        resumeOnStart = getPlayer().isInStatus(MediaStatus.PREPARED, MediaStatus.PLAYING);
        getPlayer().stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The controller is released before super.onDestroy; after this, getPlayer must not be
        // used.
        playController.release();
        super.onDestroy();
    }
}
