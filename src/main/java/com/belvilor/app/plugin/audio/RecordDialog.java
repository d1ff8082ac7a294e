/*
 * A bottom-anchored dialog that records one audio clip and then offers it for playback and saving.
 * When idle, a tap on the operate button asks for microphone and storage permission, which starts
 * the shared AudioRecorder; a tap while recording stops it. The recorder's result moves the dialog
 * to the done state, which swaps in an AudioPlayView with cancel and confirm buttons. The state
 * field drives both the button's action and updateViews, and a Handler timer counts recorded
 * seconds. Confirming passes the mode and file path to the OnRecordSavedListener.
 */
package com.belvilor.app.plugin.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.common.permission.PermissionCallback;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.app.dialog.ConfirmDialog;

import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.UUID;

/**
 * 录音对话框
 */
public class RecordDialog extends AlertDialog implements View.OnClickListener,
        DialogInterface.OnDismissListener, AudioRecorder.RecordResultListener {

    /** 空闲状态 */
    private final int STATE_IDLE2 = 0;

    /** 录音中状态 */
    private final int STATE_RECORDING = 1;

    /** 录音完成状态 */
    private final int STATE_DONE = 2;

    /** 录音类型 */
    private int mode;

    /** 当前文件名 */
    private String fileName;

    /** 计时 */
    private int seconds = 0;

    /**
     * startRecording() moves IDLE2 to RECORDING, and onResult() moves RECORDING to DONE or back to
     * IDLE2.
     */
    private int state = STATE_IDLE2;

    /** 回调接口 */
    private OnRecordSavedListener listener;

    /** 录音管理 */
    private AudioRecorder recorder = AudioRecorder.getInstance();

    private Handler handler = new Handler();

    private TextView statusText;

    private TextView timeText;

    /** 音频播放容器 */
    private AudioPlayView recordView;

    /** 录音操作按钮 */
    private ImageButton operateButton;

    /**
     * Ticks once a second on the dialog's Handler: seconds counts up and the label shows it, so
     * after 65 ticks it shows formatDuration(65).
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            seconds++;

            timeText.setText(DateFormatUtil.formatDuration(seconds));

            handler.postDelayed(this, 1000);
        }
    };

    private PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            // A granted request goes straight into recording; a denial leaves the dialog idle.
            startRecording();
        }

        @Override
        public void onDenied() {
            // do nothing
        }

        @Override
        public void onNeverAskAgain() {
            // do nothing
        }
    };

    public RecordDialog(Context context, int mode) {
        super(context, R.style.Dialog_Custom_Bottom);

        this.mode = mode;
        // The dialog shows itself from the constructor, which runs onCreate and binds the views.
        show();
    }

    @Override
    public void onClick(View v) {
        switch (state) {
            case STATE_IDLE2:
                BaseActivity top = ActivityStack.getInstance().getTop();
                // Without a top activity that allows dialogs, no permission is requested and the
                // tap does nothing.
                if (null != top && top.isDialogAllowed()) {
                    top.requestPermissions(permissionCallback,
                            "android.permission.RECORD_AUDIO",
                            "android.permission.WRITE_EXTERNAL_STORAGE");
                }
                break;
            case STATE_RECORDING:
                // 停止录音
                recorder.stop();

                // The recorder posts STATE_IDLE to the main thread, and onResult then switches to
                // DONE and shows the playback view.
                toggleTimer(false);
                break;
            case STATE_DONE:
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setOnDismissListener(this);
        applyWindowStyle(getWindow());
        setContentView(R.layout.dialog_record_nostart);
        bindViews();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared before stopping, so the result that stop() posts is dropped instead of updating
        // a dismissed dialog.
        recorder.setListener(null);

        stopRecordOrPlayback();
    }

    private void updateViews() {
        switch (state) {
            case STATE_IDLE2:
                // Returning to idle, for example after a failed recording, resets the counter and
                // its label to zero.
                seconds = 0;
                timeText.setText(DateFormatUtil.formatDuration(seconds));

                statusText.setText(R.string.views_audio_record_init);
                operateButton.setBackgroundResource(R.drawable.btn_audio_record);
                break;
            case STATE_RECORDING:
                statusText.setText(R.string.views_audio_record_ing);
                operateButton.setBackgroundResource(R.drawable.btn_media_stop);
                break;
            case STATE_DONE:
                statusText.setText(R.string.views_audio_record_done);
                showRecordView();
                break;
            default:
                break;
        }
    }

    private void bindViews() {
        statusText = (TextView) findViewById(R.id.tv_record_status);

        timeText = (TextView) findViewById(R.id.tv_record_time);
        timeText.setText(DateFormatUtil.formatDuration(seconds));

        operateButton = (ImageButton) findViewById(R.id.btn_record_operate);
        operateButton.setOnClickListener(this);
    }

    private void showRecordView() {
        LinearLayout layoutCenter = (LinearLayout) findViewById(R.id.layout_center);
        // Replaces whatever the center layout held with a playback view for the recorded file.
        layoutCenter.removeAllViews();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        recordView = new AudioPlayView(getContext());
        layoutCenter.addView(recordView, layoutParams);
        recordView.play(fileName);

        findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果是点击确定，则需要保存文件
                if (v.getId() == R.id.btn_sure && null != RecordDialog.this.listener) {
                    RecordDialog.this.listener.onRecordSaved(mode, fileName);
                }

                dismiss();
            }
        };
        findViewById(R.id.btn_cancel).setOnClickListener(listener);
        findViewById(R.id.btn_sure).setOnClickListener(listener);
    }

    private void startRecording() {
        // A random UUID makes each recording a new file in the cache directory.
        String filePath = buildFilePath(UUID.randomUUID().toString(), mode);
        fileName = filePath;

        switch (recorder.start(filePath)) {
            case AudioRecorder.RESULT_SUCCESS:
                // Once recording runs, touching outside or pressing back no longer closes the
                // dialog, so only the operate button ends the recording.
                setCanceledOnTouchOutside(false);
                // 设置不能取消对话框
                setCancelable(false);

                state = STATE_RECORDING;
                updateViews();

                toggleTimer(true);
                break;
            case AudioRecorder.RESULT_NO_STORAGE:
                ToastUtils.show(getContext(), R.string.common_tip_sdcard_needed);
                break;
            case AudioRecorder.RESULT_BUSY:
                // Stops the recording that holds the shared recorder; the state stays idle, so a
                // later tap can try again.
                recorder.stop();
                break;
            // 没有权限
            default:
                // RESULT_FAILED lands here and is handled as missing permission: the dialog closes
                // and an explanation dialog opens, with the app name in its message.
                dismiss();
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), true, null);
                confirmDialog.show();
                String appName = getContext().getString(R.string.app_name);
                confirmDialog.setTitleText(R.string.common_tip_permission);
                confirmDialog.setConfirmText(R.string.common_text_known);
                confirmDialog.setMessage(getContext().getString(R.string.views_audio_record_permission_tip,
                        appName, appName));
                break;
        }

        // The listener is set only when recording actually started.
        if (state == STATE_RECORDING) {
            recorder.setListener(this);
        }
    }

    /**
     * 停止录音，或暂停录音回放
     */
    public void stopRecordOrPlayback() {
        // While recording, this stops the recorder and the timer; otherwise it pauses the playback
        // view if one exists.
        if (state == STATE_RECORDING) {
            // 停止录音
            recorder.stop();
            toggleTimer(false);
        } else if (null != recordView) {
            recordView.close();
        }
    }

    private void applyWindowStyle(Window window) {
        // 设置窗口尺寸及属性
        // 设置重力居底部
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.popupWindowAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onResult(int result) {
        toggleTimer(false);

        // AudioRecorder reports STATE_IDLE after a stop, which marks the recording done; any other
        // value returns to idle with an error toast.
        if (result == STATE_IDLE) {
            state = STATE_DONE;
        } else {
            state = STATE_IDLE2;
            ToastUtils.show(getContext(), R.string.views_audio_record_error);
        }

        updateViews();
    }

    private String buildFilePath(String fileName, int type) {
        // Joins the cache directory path, the UUID, the mode number and the .wav extension, so
        // mode 2 gives a name ending in 2.wav.
        return StringUtils.concat(AppEnvInitializer.getInstance().getCacheDirPath(),
                fileName, Integer.toString(type), ".wav");
    }

    private void toggleTimer(boolean start) {
        if (start) {
            // The first tick comes one second after starting, so the label reads zero for the
            // first second.
            handler.postDelayed(timer, 1000);
        } else {
            // Removes any pending tick, which ends the chain, since each tick schedules the next.
            handler.removeCallbacks(timer);
        }
    }

    /**
     * set on record listener
     *
     * @param listener record listener
     */
    public void setOnRecordListener(OnRecordSavedListener listener) {
        this.listener = listener;
    }

    public interface OnRecordSavedListener {
        /**
         * 操作状态回调接口
         *
         * @param mode 录音类型，可用来识别不同的操作
         * @param audioPath 音频文件地址
         */
        void onRecordSaved(int mode, String audioPath);
    }
}
