/*
 * Plays one video from a URL passed in the intent, adding play/pause, full-screen and seek
 * controls to the base playback screen. start opens it plainly; startWithMark opens it for a
 * result and shows a finish button that returns RESULT_OK. onCreate runs in a fixed order: the
 * base creates the player and, with it, the progress controller; then the layout chosen by
 * useSurfaceLayout is set, views are bound, the player is attached and the URL is opened. Player
 * callbacks then keep the play icon and seek bar in step.
 */
package com.belvilor.app.plugin.video.play;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.media.AbstractPlayer;
import com.belvilor.app.media.VideoPlayer;

/**
 * 视频预览界面
 *
 */

public class VideoPreviewActivity extends BaseVideoPlayActivity {

    protected static final String URL_EXTRA = "v_url";
    protected static final String MARK_EXTRA = "mark";

    // 播放按钮
    private ImageView playButton;
    // 全屏按钮
    private ImageView fullScreenButton;

    // 视频进度控制
    private SeekBar seekBar;
    private VideoProgressController progressController;

    // 默认使用surface布局
    private boolean useSurfaceLayout = true;

    // 全屏标记
    private boolean isFullScreen = false;

    public static void startWithMark(String url, int requestCode) {

        Intent intent = new Intent();
        intent.putExtra(MARK_EXTRA, true);
        intent.putExtra(URL_EXTRA, url);

        ActivityStack.getInstance().startActivityForResultOf(intent, requestCode,
            VideoPreviewActivity.class);
    }

    public static void start(String url) {

        Intent intent = new Intent();
        intent.putExtra(MARK_EXTRA, false);
        intent.putExtra(URL_EXTRA, url);

        ActivityStack.getInstance().launchActivity(intent, VideoPreviewActivity.class);
    }

    /**
     * 基类调用， 实现类可重写创建默认播放器接口
     * 
     * @return 播放器
     */
    @Override
    protected final AbstractPlayer createPlayer() {
        // createDefaultPlayer runs inside the base onCreate, so its change to useSurfaceLayout is
        // in place before onCreate below picks the layout; the default clears the flag and gets
        // the non-surface layout, while an override that leaves it true gets the surface one.
        AbstractPlayer player = createDefaultPlayer();
        progressController = new VideoProgressController(player, controlsPanel);
        return player;
    }

    @Override
    protected void initViews() {

        super.initViews();

        playButton = (ImageView) findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);

        fullScreenButton = (ImageView) findViewById(R.id.btn_fullscreen);
        fullScreenButton.setOnClickListener(this);

        seekBar = (SeekBar) findViewById(R.id.seekbar_video);
        TextView proText = (TextView) findViewById(R.id.tv_time_pro);
        TextView durText = (TextView) findViewById(R.id.tv_time_dur);

        // bind needs progressController, so it relies on the base onCreate having called
        // createPlayer first.
        progressController.bind(seekBar, proText, durText);

        // Seeking stays off until onPlaying has set the bar's range to the duration; onStopped
        // turns it off again.
        seekBar.setEnabled(false);

        // 检查intent
        boolean mark = getIntent().getBooleanExtra(MARK_EXTRA, false);
        View finishView = findViewById(R.id.btn_finish);
        // Shown only for startWithMark, the path that waits for a result; otherwise the button is
        // hidden but still takes its space.
        finishView.setVisibility(mark ? View.VISIBLE : View.INVISIBLE);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * 默认播放器
     * 
     * @return 播放器
     */
    protected AbstractPlayer createDefaultPlayer() {
        useSurfaceLayout = false;
        return new VideoPlayer();
    }

    @Override
    public void onPaused() {
        super.onPaused();

        playButton.setImageResource(R.drawable.btn_player_start);
    }

    @Override
    public void onProgress() {

        super.onProgress();

        progressController.refresh();
    }

    @Override
    public void onStopped() {
        super.onStopped();

        playButton.setImageResource(R.drawable.btn_player_start);
        seekBar.setProgress(0);
        seekBar.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id = view.getId();
        if (id == R.id.btn_fullscreen) {
            // Asks for the opposite orientation; isFullScreen itself changes only when
            // onConfigurationChanged reports the new orientation.
            setFullScreen(!isFullScreen);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the flag and icon in step with the real orientation; e.g. toggling from portrait
        // requests landscape, which sets isFullScreen true and shows the exit icon, while other
        // orientation values leave both unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isFullScreen = true;
            fullScreenButton.setImageResource(R.drawable.btn_fullscreen_exit);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isFullScreen = false;
            fullScreenButton.setImageResource(R.drawable.btn_fullscreen_enter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set system ui
        showSystemUi();

        setLayoutWithTitle(useSurfaceLayout ? R.layout.activity_video_preview_surface
            : R.layout.activity_video_preview, 0);

        // 初始化界面
        initViews();

        // The player gets its output view before the URL is opened.
        player.attachView(findViewById(R.id.player_surface));
        String url = getIntent().getStringExtra(URL_EXTRA);
        player.open(url);
    }

    @Override
    protected void onDestroy() {
        // Base onDestroy detaches the player first; the controller then drops its views.
        super.onDestroy();
        progressController.release();
    }

    @Override
    public void onPlaying() {
        super.onPlaying();
        // The duration is known once playback starts, so the seek bar range is set here, before
        // seeking is enabled.
        progressController.refreshMax();
        seekBar.setEnabled(true);
        playButton.setImageResource(R.drawable.btn_player_pause);
    }
}
