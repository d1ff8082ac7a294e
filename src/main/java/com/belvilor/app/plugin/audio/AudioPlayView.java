/*
 * A layout that inflates a play button and a total-time label, and plays one local audio file with
 * a MediaPlayer. setup() creates the player, inflates the given layout into this view and prepares
 * the player asynchronously; the button then toggles start and pause. Playing requests focus from
 * FocusManager, while pausing or finishing releases it, and close() pauses playback. The path and
 * layout id survive detach and are saved in instance state, so the view can rebuild itself.
 */
package com.belvilor.app.plugin.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.common.focus.ClosableView;
import com.belvilor.app.common.focus.FocusManager;
import com.belvilor.app.util.Logger;

import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

/**
 * 音频播放器
 */
public class AudioPlayView extends LinearLayout implements View.OnClickListener, ClosableView {
    private static final String KEY_SAVED_INSTANCE = "saved_instance";

    private static final String KEY_PATH = "i_path";

    private static final String KEY_RES = "i_res";

    private MediaPlayer mediaPlayer;

    private View button;
    private String path;
    private int resId;

    public AudioPlayView(Context context) {
        this(context, null);
    }

    @Override
    public void close() {
        // 当失去焦点的时候关闭播放功能
        Logger.callerInfo();

        // Pauses only while playing; a paused or finished player is left alone.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();

            setPlaying(false);
        }
    }

    /**
     * 获取音频文件地址
     *
     * @return 音频文件地址
     */
    public String getPath() {
        return path;
    }

    @Override
    protected void onAttachedToWindow() {
        Logger.callerInfo();
        super.onAttachedToWindow();

        // onDetachedFromWindow releases the player and clears the children but keeps path and
        // resId, so reattaching rebuilds the view through setup() with a new player.
        if (!StringUtils.isEmpty(path) && resId > 0) {
            // 恢复原有状态
            setup(path, resId);
        }
    }

    /**
     * 若播放器在播放中则暂停播放器，若播放器暂停则重新开始播放
     */
    @Override
    public void onClick(View v) {
        // Toggles on the player's real state, and setPlaying keeps the button's selected look and
        // the focus claim in line with it.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();

            setPlaying(false);
        } else {
            mediaPlayer.start();

            setPlaying(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.callerInfo();
        super.onDetachedFromWindow();

        // 当界面关闭时候，释放焦点
        FocusManager.getInstance().release(this);

        removeAllViews();

        // 当界面关闭时候，关闭媒体播放器
        if (null != mediaPlayer) {
            // Nulling the field after release lets a later setup() pass its already-created check.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Logger.callerInfo();
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(KEY_SAVED_INSTANCE));
            setup(bundle.getString(KEY_PATH), bundle.getInt(KEY_RES));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Logger.callerInfo();
        // Before setup() has supplied a path and a nonzero layout id there is nothing extra to
        // keep, so the superclass state is returned unchanged.
        if (StringUtils.isEmpty(path) || resId == 0) {
            return super.onSaveInstanceState();
        }
        // Wraps the superclass state in a Bundle together with the path and layout id;
        // onRestoreInstanceState unwraps it by the same keys.
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SAVED_INSTANCE, super.onSaveInstanceState());
        bundle.putInt(KEY_RES, resId);
        bundle.putString(KEY_PATH, path);
        return bundle;
    }

    public AudioPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 播放录音
     *
     * @param path 音频文件地址
     */
    public void play(String path) {
        setup(path, R.layout.view_audio_play);
    }

    public void setup(String path, int resId) {
        Logger.callerInfo();

        // One player per view: a second call is ignored until onDetachedFromWindow has released
        // and cleared the player.
        if (null != mediaPlayer) {
            Logger.error("mediaPlayer already created.");
            return;
        }

        this.path = path;
        this.resId = resId;

        mediaPlayer = new MediaPlayer();

        setVisibility(VISIBLE);

        // Inflates resId as children of this view, so that layout must contain the play button and
        // total-time label ids looked up next.
        inflate(getContext(), resId, this);

        button = findViewById(R.id.btn_audio_play);
        final TextView totalText = (TextView) findViewById(R.id.tv_audio_total);
        try {
            mediaPlayer.setOnCompletionListener(completionListener);
            // If setDataSource throws, the button is left unwired and the total time is never
            // set.
            mediaPlayer.setDataSource(path);
            // The player reports milliseconds, so a 65000 ms clip is shown as formatDuration(65).
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // 设置录音总时长
                    totalText.setText(DateFormatUtil.formatDuration(mediaPlayer.getDuration() / 1000));
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.logException(e);
            return;
        }

        button.setOnClickListener(this);
    }

    private void setPlaying(boolean playing) {
        // The selected state gives the button its playing look.
        button.setSelected(playing);
        if (playing) {
            FocusManager.getInstance().request(this);
        } else {
            FocusManager.getInstance().release(this);
        }
    }

    /**
     * 当播放完志后，重置button
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Logger.callerInfo();
            setPlaying(false);
        }
    };
}
