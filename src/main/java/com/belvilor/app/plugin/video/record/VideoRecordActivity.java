/*
 * Screen that records a video and returns it. onCreate reads optional settings from the bundle
 * extra, configures a MediaRecorderManager with this activity as listener, and asks for camera,
 * audio and storage permissions. When they are granted the preview surface is bound, which opens
 * the camera. Buttons toggle recording, switch the torch, give up through the back path and
 * finish; reaching the maximum duration finishes too. The VideoItem comes back through
 * onRecordFinished, which returns it as text in the "data" extra and closes the screen.
 */
package com.belvilor.app.plugin.video.record;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.common.permission.PermissionCallback;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.plugin.video.select.VideoItem;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.ToastUtils;

import lib.common.base.util.StringUtils;

/**
 * 视频录制界面
 */
public class VideoRecordActivity extends BaseActivity  
		implements MediaRecorderManager.RecordListener, View.OnClickListener, PermissionCallback {

    /**
     * 默认最小时长
     */
    private static final int D_MIN_DUR = 2000;

    /**
     * 默认最大时长
     */
    private static final int D_MAX_DUR = 60000;

    /**
     * 录像文件名
     */
    public static final String EXTRA_FILE_NAME = "file_name";

    /**
     * 最大录像时长
     */
    public static final String EXTRA_MAX_DURATION = "video_max_duration";

    /**
     * 最小录像时长
     */
    public static final String EXTRA_MIN_DURATION = "video_min_duration";

    /**
     * 录像临时文件存储路径
     */
    public static final String EXTRA_RECORD_TEMP_PATH = "record_temp_path";

    /**
     * 录像质量
     */
    public static final String EXTRA_RECORD_QUALITY = "record_quality";

    /**
     * 录像时长
     */
    private TextView timeText;

    /**
     * 开始/暂停录像
     */
    private ImageButton recordButton;

    /**
     * 录像时长进度条
     */
    private ProgressBar progressBar;

    /**
     * 录像控制器
     */
    private MediaRecorderManager recorderManager;

    /**
     * 录像参数Bundle名
     */
    public static final String EXTRA_BUNDLE = "bundle_name";

    @Override
    public void onCancel() {
        // do nothing
    }

    /**
     * Recording becomes possible only from here: binding the surface makes the manager open the
     * camera once the surface is created.
     */
    @Override
    public void onGranted() {

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.camera_surface);
        surfaceView.setVisibility(View.VISIBLE);

        recorderManager.bindSurface(surfaceView);
    }

    @Override
    public void onDenied() {
        this.finish();
    }

    @Override
    public void onBackPressed() {

        // With no segments there is nothing to lose, so the screen closes at once.
        if (!recorderManager.hasSegments()) {
            super.onBackPressed();

            return;
        }

        // Stops first so nothing more is recorded while the dialog is open; cancelling keeps the
        // segments and leaves recording stopped.
        recorderManager.stopRecording();

        createAlertDialog(R.string.video_capture_cancel_tip, new ConfirmListener() {

            @Override
            public void onConfirm(Dialog dialog) {
                // Segments are discarded and the screen left only after the user confirms.
                recorderManager.discardSegments();

                VideoRecordActivity.super.onBackPressed();
            }

            @Override
            public void onCancel(Dialog dialog) {
                // do nothing
            }
        });
    }

    /**
     * 页面点击
     *
     * @param v 点击事件
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_record) {

            recorderManager.toggleRecording();
        } else if (v.getId() == R.id.btn_flash) {

            TextView flashText = (TextView) v;

            // The selected state mirrors the torch: selected means the torch was switched on.
            if (flashText.isSelected( )) {
                flashText.setSelected( false);
                recorderManager.setFlashOn( false);
                flashText.setText(R.string.common_text_open);
            } else {
                flashText.setSelected( true);
                recorderManager.setFlashOn( true);
                flashText.setText(R.string.common_text_close);
            }
        } else if (v.getId() == R.id.btn_give_up) {

            // 放弃录制
            onBackPressed();
        } else if (v.getId() == R.id.btn_finish) {

            // Finishing without segments would produce no file, only a failed recording, so the
            // loading dialog is shown only when segments exist.
            if (recorderManager.hasSegments()) {

                showLoadingDialogRes(R.string.common_saving);

                // 完成录制
                recorderManager.finishRecording();
            } else {

                // 未产生视频内容，提示用户
                ToastUtils.show(this, R.string.video_capture_not_record);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setLayoutWithTitle(R.layout.activity_camera_record, 0);

        showSystemUi();

        // The bundle is optional; without it the defaults set below stay.
        Bundle bundle = getIntent().getBundleExtra(EXTRA_BUNDLE);

        if (bundle != null) {

            Logger.info(VideoRecordActivity.class.getSimpleName(),
                    " Bundle file name " + bundle.getString(EXTRA_FILE_NAME));
            Logger.info(VideoRecordActivity.class.getSimpleName(),
                    " Bundle max duration " + bundle.getInt(EXTRA_MAX_DURATION));
            Logger.info(VideoRecordActivity.class.getSimpleName(),
                    " Bundle min duration " + bundle.getInt(EXTRA_MIN_DURATION));
            Logger.info(VideoRecordActivity.class.getSimpleName(),
                    " Bundle record path " + bundle.getString(EXTRA_RECORD_TEMP_PATH));
            Logger.info(VideoRecordActivity.class.getSimpleName(),
                    " Bundle record quality " + bundle.getInt(EXTRA_RECORD_QUALITY));
        }

        recorderManager = new MediaRecorderManager();

        // Defaults are set first, so bundle values only override what they provide.
        recorderManager.setDurationRange(D_MIN_DUR, D_MAX_DUR);

        // 设置录制监听
        recorderManager.setListener(this);

      // 设置录像文件名称
        if ( bundle != null ) {

            if ( !StringUtils.isEmpty(bundle.getString(EXTRA_FILE_NAME)) )
            {
                recorderManager.setFileName(bundle.getString(EXTRA_FILE_NAME));
            }

            // Bundle.getInt returns 0 for a missing key, so durations apply only when both are
            // given; an invalid pair makes setDurationRange throw.
            if ( bundle.getInt(EXTRA_MAX_DURATION) != 0 && bundle.getInt(EXTRA_MIN_DURATION) != 0 ) {

                recorderManager.setDurationRange( bundle.getInt( EXTRA_MIN_DURATION), bundle.getInt( EXTRA_MAX_DURATION));
            }

            if ( !StringUtils.isEmpty( bundle.getString(EXTRA_RECORD_TEMP_PATH) ) ) {

                recorderManager.setTempDir(bundle.getString(EXTRA_RECORD_TEMP_PATH));
            }

            // 0 counts as unset and keeps the manager's 480p default.
            if ( bundle.getInt(EXTRA_RECORD_QUALITY) != 0)
            {
                recorderManager.setQuality( bundle.getInt(EXTRA_RECORD_QUALITY));
            }
        }

        recordButton = (ImageButton) findViewById(R.id.btn_record);
        recordButton.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.record_progress);
        // Read after the duration settings so the bar's maximum matches the limit in effect.
        progressBar.setMax(recorderManager.getMaxDuration());

        timeText = (TextView) findViewById(R.id.tv_time);

        // 设置闪光灯打开/关闭按钮
        findViewById(R.id.btn_flash).setOnClickListener(this);
        // 设置放弃按钮
        findViewById(R.id.btn_give_up).setOnClickListener(this);
        // 设置完成按钮
        findViewById(R.id.btn_finish).setOnClickListener(this);

        // This activity is passed as the callback for the permission result.
        requestPermissions(this, android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void onDestroy() {

        // Clearing the listener makes a late file report return early in the manager instead of
        // reaching this finished screen.
        recorderManager.setListener(null);
        recorderManager = null;

        super.onDestroy();
    }

    @Override
    public void onStateChanged(MediaRecorderManager.Status state) {

        if (state == MediaRecorderManager.Status.RECORDING) {
            recordButton.setImageResource(R.drawable.button_capture_pause);
        } else {
            recordButton.setImageResource(R.drawable.button_capture_start);

            // REACH_MAX arrives right after STOPPED from the tick; the button is disabled and the
            // session is merged without waiting for the user.
            if (state == MediaRecorderManager.Status.REACH_MAX) {

                // 达到时长上限，录制结束，更新页面按钮状态不可点击
                recordButton.setEnabled(false);

                showLoadingDialogRes(R.string.common_saving);

                recorderManager.finishRecording();
            }
        }
    }

    @Override
    public void onProgress(int ms) {

        // Example: 1500 ms shows 1.5; the progress bar takes milliseconds directly.
        float seconds = ((float) ms) / 1000;

        timeText.setText(String.format("%.1f", seconds));
        progressBar.setProgress(ms);
    }

    @Override
    public void onRecordFinished(VideoItem item) {

        dismissLoadingDialog();

        // null means no file was produced; the screen stays open so the user can try again.
        if (null == item) {

            ToastUtils.show(this, R.string.video_capture_finish_fail);

            return;
        }

        Intent data = new Intent();
        // The item is returned as its string form under the "data" key.
        data.putExtra("data", item.toString());
        setResult(RESULT_OK, data);

        finish();
    }
}
