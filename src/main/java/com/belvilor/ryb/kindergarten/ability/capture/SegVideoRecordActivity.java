/*
 * Records a video as several press-and-hold segments and queues them for upload in the task
 * center. Holding the record button starts recording. On release a segment is finished only if the
 * recorder reports its minimum was reached, and a REACH_MAX status finishes one automatically.
 * Finishing disables the button and shows a saving dialog until onRecordFinished adds the clip to
 * segments, the list behind the thumbnail rows. The camera preview is bound only after permission
 * is granted, and both the finish button and the back key submit the segments and close the
 * screen.
 */
package com.belvilor.ryb.kindergarten.ability.capture;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvilor.app.activity.DialogButton;
import com.belvilor.app.common.permission.PermissionCallback;
import com.belvilor.app.core.asynctask.EditableTask;
import com.belvilor.app.core.asynctask.TaskManager;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.plugin.video.record.MediaRecorderManager;
import com.belvilor.app.plugin.video.record.MediaRecorderManager.RecordListener;
import com.belvilor.app.plugin.video.record.MediaRecorderManager.Status;
import com.belvilor.app.plugin.video.select.VideoItem;
import com.belvilor.app.util.FileUtils2;
import com.belvilor.app.util.Logger;
import com.belvilor.app.util.UrlUtils;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.view.widget.ListScroller;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.d.p.media.UploadTask;
import com.belvilor.ryb.d.p.media.VideoResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 拍视频
 *
 */
public class SegVideoRecordActivity extends BaseActivity implements RecordListener, OnClickListener, PermissionCallback {

    /**
     * 最小时长，单位ms
     */
    private static final int MIN_DURATION = 5000;
    /**
     * 最大时长，单位ms
     */
    private static final int MAX_DURATION = 60000;

    /**
     * Created in onCreate with the 5000 to 60000 ms range; onDestroy detaches this activity as
     * listener before dropping the reference.
     */
    private MediaRecorderManager recorder;

    /**
     * 录像进度条
     */
    private ProgressBar progressBar;

    /**
     * 录像计时
     */
    private TextView timeText;

    private ListView listView;

    /**
     * Started in onCreate, stopped on each press of the record button, and given update after
     * every new segment.
     */
    private ListScroller listScroller;

    private ImageButton recordButton;

    /**
     * 适配器
     */
    private BaseAdapter adapter;
    /**
     * 录制视频数据列表
     */
    private List<VideoItem> segments = new ArrayList<VideoItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setLayoutWithTitle(R.layout.activity_video_seg_record, 0);
        showSystemUi();

        recorder = new MediaRecorderManager();
        recorder.setDurationRange(MIN_DURATION, MAX_DURATION);
        recorder.setListener(this);

        listView = (ListView) findViewById(R.id.list_view);
        // The adapter reads segments directly, so every change to that list must be followed by
        // notifyDataSetChanged or the rows go stale.
        listView.setAdapter(adapter = new SegmentAdapter());

        // Touching the list asks the recorder to autofocus; the listener returns false, so the
        // list's own touch handling still runs.
        listView.setOnTouchListener(new PreviewTouchListener());

        listScroller = new ListScroller(listView);
        listScroller.start();

        recordButton = (ImageButton) findViewById(R.id.btn_record);
        recordButton.setOnTouchListener(new RecordTouchListener());

        progressBar = (ProgressBar) findViewById(R.id.record_progress);
        // The bar's max equals MAX_DURATION, so onProgress can pass elapsed milliseconds straight
        // to setProgress; 30000 ms fills half the bar.
        progressBar.setMax(MAX_DURATION);

        timeText = (TextView) findViewById(R.id.tv_time);

        findViewById(R.id.btn_finish).setOnClickListener(this);

        // The preview surface stays hidden and unbound until onGranted; if the request is
        // cancelled, onCancel closes the screen.
        requestPermissions(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void onDestroy() {
        // Detaching first stops the recorder from calling back into this activity after its views
        // are gone.
        recorder.setListener(null);
        recorder = null;

        super.onDestroy();
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                submitSegments();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close: recorded segments are first queued for upload exactly as
        // with the finish button.
        submitSegments();
    }

    @Override
    public void onStateChanged(Status status) {

        // REACH_MAX ends the segment just as a release past the minimum would; every other status
        // is ignored here.
        if (status == Status.REACH_MAX) {
            finishSegment();
        }
    }

    @Override
    public void onGranted() {

        SurfaceView preview = (SurfaceView) findViewById(R.id.camera_surface);
        preview.setVisibility(View.VISIBLE);
        recorder.bindSurface(preview);
    }

    @Override
    public void onProgress(int duration) {

        // Converts milliseconds to seconds with one decimal, so 12345 ms shows as 12.3, formatted
        // for the default locale.
        timeText.setText(String.format(Locale.getDefault(), "%.1f", duration / 1000.0f));

        progressBar.setProgress(duration);
    }

    public void onRecordCleared() {
        // nothing to do
    }

    @Override
    public void onRecordFinished(VideoItem record) {

        // A failed save reports null and adds no segment.
        if (null != record) {
            segments.add(record);
        }

        dismissLoadingDialog();
        // Re-enables the button that finishSegment disabled. The loading dialog it opened is
        // dismissed above.
        recordButton.setEnabled(true);

        adapter.notifyDataSetChanged();
        // With no segments the list has no rows and the scroll does nothing.
        listView.smoothScrollToPosition(adapter.getCount() - 1);

        listScroller.update();
    }

    /**
     * Disables recording and shows the saving dialog. Both stay until onRecordFinished delivers
     * the segment or reports that saving it failed.
     */
    private void finishSegment() {

        // Disabling first makes RecordTouchListener's isEnabled check ignore touches while the
        // segment is saving.
        recordButton.setEnabled(false);
        recorder.finishRecording();
        showLoadingDialogRes(R.string.common_saving);
    }

    private void submitSegments() {

        // With no segments no task is created, but the screen still closes.
        if (!segments.isEmpty()) {
            // 添加到任务中心
            EditableTask task = new EditableTask(409);

            // 封面
            task.setContent(UrlUtils.drawableUrl(R.mipmap.icon_publish_seg_video));
            task.setDescription(getString(R.string.module_video_set_tip));
            task.setTitle(getString(R.string.module_video_upload));

            for (VideoItem record : segments) {
                // Each segment becomes its own upload subtask under one parent task, added in
                // recording order.
                VideoResource video = new VideoResource(record.getPath(), true);
                task.addSubTask(new UploadTask(video, true));
            }

            TaskManager.getInstance().startTask(task);
        }
        finish();
    }

    /**
     * @desc: 按住录制，松开停止
     */
    private class RecordTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            Logger.callerInfo();
            // While a segment is saving, touches are dropped here, so a press cannot start a new
            // recording.
            if (!v.isEnabled()) {
                return false;
            }

            switch (event.getActionMasked()) {

                case MotionEvent.ACTION_DOWN:
                    listScroller.stop();
                    recorder.startRecording();
                    break;

                case MotionEvent.ACTION_UP:
                // CANCEL is treated like UP, so a gesture taken over by a parent view still stops
                // recording.
                case MotionEvent.ACTION_CANCEL:
                    recorder.stopRecording();
                    // Below the minimum, finishSegment is not called: the button stays enabled, no
                    // saving dialog appears and no segment is added.
                    if (recorder.isMinReached()) {
                        finishSegment();
                    }
                    break;

                default:
                    break;
            }
            // Returning false leaves the button's normal press handling in place.
            return false;
        }
    }

    /**
     * @desc: 预览动作
     */
    private class PreviewTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getActionMasked()) {

                case MotionEvent.ACTION_DOWN:
                    recorder.triggerAutoFocus();
                    break;

                default:
                    break;
            }

            return false;
        }
    }

    /**
     * One row per entry in segments, showing a cover loaded from the clip path and a delete
     * button.
     */
    private class SegmentAdapter extends BaseAdapter {

        /**
         * inflater
         */
        private LayoutInflater inflater;

        SegmentAdapter() {
            inflater = LayoutInflater.from(SegVideoRecordActivity.this);
        }

        @Override
        public int getCount() {
            return segments.size();
        }

        @Override
        public VideoItem getItem(int position) {
            return segments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they shift when a segment is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, and the delete listener is set again on every bind so it
            // always refers to the row's current item.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_video_seg_record, parent, false);
            }

            final VideoItem item = getItem(position);

            ImageLoaderUtil.displayUrl((ImageView) convertView.findViewById(R.id.iv_cover), item.getPath());

            convertView.findViewById(R.id.btn_delete).setOnClickListener(
                    new DialogButton(R.string.common_btn_delete_tip, new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // 从列表删除
                            segments.remove(item);

                            // 删除文件
                            FileUtils2.deleteFile(item.getPath());
                            // Removal is by object rather than index, so deleting needs no
                            // position, which may have shifted since the row was bound.
                            notifyDataSetChanged();
                        }
                    }));

            return convertView;
        }
    }
}
