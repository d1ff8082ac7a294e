/*
 * Hold-to-talk recorder overlay: onPressToSpeak receives the talk button's touch events, starts
 * recording on press and stops on release or cancel. The view itself is the on-screen hint, shown
 * while recording and hidden when recording stops. voiceFile doubles as the marker that a
 * recording is in progress. A recording reaches the callback only when released inside the button
 * and at least one whole second long; otherwise its file is deleted.
 */
package com.belvilor.app.plugin.im.chat;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.plugin.audio.AudioRecorder;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.im.easemob.R;

import java.io.File;

/**
 * 按住说话：按下开始录音并显示提示，上滑到按钮外松开取消，松开时录满 1 秒的语音交给回调
 */
public class ChatVoiceRecorderView extends LinearLayout {

    public interface VoiceRecorderCallback {
        /**
         * @param length 时长（秒）
         */
        void onVoiceRecordComplete(String filePath, int length);
    }

    /**
     * Shows the record icon above a hint that switches between the slide-to-cancel and
     * release-to-cancel texts.
     */
    private final TextView hintView;

    /**
     * Non-null only while a successfully started recording runs; stopRecording uses it to tell
     * whether there is anything to stop.
     */
    private File voiceFile;

    /**
     * Uses elapsedRealtime, so the duration is unaffected by wall-clock changes.
     */
    private long startTime;

    public ChatVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x99000000);
        // 16dp of padding, truncated rather than rounded.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        hintView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_audio_record, 0, 0);
        hintView.setGravity(Gravity.CENTER);
        addView(hintView);
    }

    public boolean onPressToSpeak(View v, MotionEvent event, VoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A negative y means the finger is above the button's top edge, where releasing
                // cancels.
                hintView.setText(event.getY() < 0 ? R.string.im_voice_release_cancel : R.string.im_voice_slide_cancel);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                // Sends only when released at or below the button's top edge.
                stopRecording(event.getY() >= 0, callback);
                return true;
            default:
                // Any other action, such as a cancel, stops without sending and reports the event
                // as not handled.
                v.setPressed(false);
                stopRecording(false, callback);
                return false;
        }
    }

    private void startRecording() {
        File dir = new File(getContext().getCacheDir(), "voice");
        dir.mkdirs();
        // Each recording gets its own timestamp-named file in the cache's voice folder.
        voiceFile = new File(dir, System.currentTimeMillis() + ".amr");
        // On failure voiceFile stays null, so the later stop only hides the overlay.
        if (AudioRecorder.getInstance().start(voiceFile.getPath()) != AudioRecorder.RESULT_SUCCESS) {
            voiceFile = null;
            ToastUtils.show(getContext(), R.string.views_audio_record_error);
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        hintView.setText(R.string.im_voice_slide_cancel);
        setVisibility(VISIBLE);
    }

    private void stopRecording(boolean send, VoiceRecorderCallback callback) {
        // Hidden even when nothing was recording, so a failed start leaves no overlay on screen.
        setVisibility(INVISIBLE);
        if (voiceFile == null) {
            return;
        }
        AudioRecorder.getInstance().stop();
        File file = voiceFile;
        voiceFile = null;
        // Integer division truncates: 1999 ms gives 1 second and is sent, while 900 ms gives 0 and
        // is rejected as too short.
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        if (send && seconds < 1) {
            ToastUtils.show(getContext(), R.string.im_voice_too_short);
        }
        // The file is also deleted when it is missing or no callback was given.
        if (send && seconds >= 1 && file.exists() && callback != null) {
            callback.onVoiceRecordComplete(file.getPath(), seconds);
        } else {
            file.delete();
        }
    }
}
