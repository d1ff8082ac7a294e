/*
 * Records camera video in segments and joins them into one MP4. surfaceCreated opens the camera,
 * starts preview and creates the MediaRecorder; each start writes a new segment file named from
 * the session id and segment index, and each stop closes it, with stops before 2000 ms deferred
 * through the Handler. A 100 ms tick on that Handler sums progress across segments and stops at
 * maxDuration. finishRecording merges on TaskExecutor and posts the path back to the Handler,
 * where onFileSaved reports a VideoItem and starts a new session. A finish or discard requested
 * while recording waits until setState leaves RECORDING.
 */
package com.belvilor.app.plugin.video.record;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belvilor.app.core.base.BaseManager;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.plugin.video.select.VideoItem;
import com.belvilor.app.util.FileUtils2;
import com.belvilor.app.util.Logger;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import lib.common.base.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * 相机录像控制器
 *
 */
public class MediaRecorderManager extends BaseManager
        implements SurfaceHolder.Callback, MediaRecorder.OnInfoListener,
        MediaRecorder.OnErrorListener {

    /**
     * 录制时长最小值
     */
    private static final int DEFAULT_MIN_DURATION = 2000;

    /**
     * 录制时长最大值
     */
    private static final int DEFAULT_MAX_DURATION = 60000;

    /**
     * Handler message codes: periodic progress tick, the retried stop of a too-short segment, and
     * the merged file path sent back from the worker.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_STOP_TOO_SHORT = 2;
    private static final int MSG_FINISH_FILE = 3;

    // 16:9
    public static final float ASPECT_RATIO = 1.77f;

    public static final String VIDEO_SUFFIX = ".mp4";

    /**
     * Each tick adds this amount to recordedTime, so progress counts ticks rather than wall time.
     */
    private static final int PROGRESS_INTERVAL_MS = 100;

    /**
     * Default target directory for the merged file when no temp directory was set; computed once
     * when the class loads.
     */
    public static final String RECORD_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/acme/record/";

    /**
     * 录制状态
     */
    public enum Status {
        NONE, RECORDING, STOPPED, ERROR, REACH_MAX
    }

    /**
     * 录制监听器
     */
    public interface RecordListener {

        void onProgress(int ms);

        void onStateChanged(Status state);

        void onRecordFinished(VideoItem item);
    }


    private Camera camera;

    private MediaRecorder recorder;

    private RecordListener listener;

    /**
     * Sum of ticks over all segments of the session; reset only in onFileSaved.
     */
    private int recordedTime = 0;

    /**
     * Wall-clock start of the current segment, used only for the too-short check in stopRecording.
     */
    private long startTime = 0;

    private Status state = Status.NONE;

    /**
     * These two flags are set when discard or finish is asked for while recording; setState queues
     * them once the state leaves RECORDING.
     */
    private boolean pendingDiscard = false;

    private boolean pendingFinish = false;

    /**
     * Any positive value rotates preview and recording by 90 degrees; zero or negative applies no
     * rotation.
     */
    private int orientation = 90;

    private int quality = CamcorderProfile.QUALITY_480P;

    /**
     * 0 means the frame rate from the CamcorderProfile is used.
     */
    private int frameRate = 0;

    /**
     * The 32 hex digits of a random UUID plus an underscore; prefixes segment names and, without a
     * file name, the merged file.
     */
    private String sessionId;

    private int minDuration;

    private int maxDuration;

    /**
     * Segment paths in recording order; locked on itself because merge and discard run on worker
     * threads.
     */
    private List<String> segments;

    private String saveDir;

    /**
     * 临时目录，录制完成后合并文件保存到此目录
     */
    private String tempDir;

    /**
     * 录制消息处理Handler
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the Looper of the thread that built this manager, so ticks, deferred stops
            // and file reports are handled one at a time there.
            switch (msg.what) {
                case MSG_PROGRESS:
                    onTick();
                    break;

                case MSG_STOP_TOO_SHORT:
                    stopRecording();
                    break;

                case MSG_FINISH_FILE:
                    // The worker always sends a string, empty when no file was produced.
                    onFileSaved(msg.obj == null ? null : msg.obj.toString());
                    break;

                default:
                    break;
            }
            return true;
        }
    });

    private String fileName;

    private String videoSize;

    public MediaRecorderManager() {

        sessionId = UUID.randomUUID().toString();
        sessionId = sessionId.replaceAll("-", "").concat("_");

        segments = new ArrayList<String>();

        setDurationRange(DEFAULT_MIN_DURATION, DEFAULT_MAX_DURATION);
    }

    /**
     * 设置录制文件参数
     */
    private void configureRecorder() {

        // Does nothing without a recorder; startRecording then fails at prepare and reports ERROR.
        if (null != recorder) {

            // The camera must be unlocked before MediaRecorder can take it; releaseResources calls
            // reconnect to take it back.
            camera.unlock();

            recorder.setCamera(camera);

            // 设置回调接口
            recorder.setOnInfoListener(this);
            recorder.setOnErrorListener(this);

            if (orientation > 0) {
                recorder.setOrientationHint(90);
            }

            // MediaRecorder needs this order: sources, then output format, then encoders and
            // encoding parameters, and the output file before prepare.
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            // All encoding values come from the profile for the chosen quality id; only the frame
            // rate can be overridden.
            CamcorderProfile profile = CamcorderProfile.get(quality);

            if (frameRate > 0) {
                recorder.setVideoFrameRate(frameRate);
            } else {
                recorder.setVideoFrameRate(profile.videoFrameRate);
            }

            recorder.setAudioSamplingRate(profile.audioSampleRate);
            recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            recorder.setAudioChannels(profile.audioChannels);
            recorder.setVideoEncodingBitRate(profile.videoBitRate);
            recorder.setAudioEncodingBitRate(profile.audioBitRate);

            // Adds the new segment to the list even if prepare later fails; startRecording removes
            // it in that case.
            recorder.setOutputFile(nextSegmentPath());

            // Example: a profile of width 720 and height 480 gives "720x480", later stored as the
            // VideoItem resolution.
            videoSize = profile.videoFrameWidth + "x" + profile.videoFrameHeight;
        }
    }

    /**
     * 生成分片文件
     *
     * @return 分片存储路径
     */
    private String nextSegmentPath() {

        // An empty save directory falls back to the app file directory and is kept for later
        // segments.
        if (StringUtils.isEmpty(saveDir)) {

            saveDir = AppEnvInitializer.getInstance().getFileDirPath();
        }

        String path;
        synchronized (segments) {
            // The index is the current list size, so names run 0, 1, 2 after the session prefix;
            // when a failed start removes the last entry its index is reused.
            String name = sessionId + segments.size();
            path = StringUtils.concat(saveDir, name, VIDEO_SUFFIX);

            FileUtils2.createParentDirectories(path);

            segments.add(path);
        }

        return path;
    }

    private void onTick() {

        recordedTime += PROGRESS_INTERVAL_MS;

        if (null != listener) {
            listener.onProgress(recordedTime);
        }

        // Example: with max 60000 the 600th tick reaches the limit, stops the segment, and reports
        // REACH_MAX after STOPPED.
        if (recordedTime < maxDuration) {
            handler.sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_INTERVAL_MS);
        } else {
            stopRecording();
            setState(Status.REACH_MAX);
        }
    }

    /**
     * 执行挂起的动作，包括取消录制和完成录制
     */
    private void runPendingActions() {

        // Finish is handled before discard, and each flag is cleared before its action so a later
        // state change does not repeat it.
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                if (pendingFinish) {
                    pendingFinish = false;
                    finishRecording();
                }

                if (pendingDiscard) {
                    pendingDiscard = false;
                    discardSegments();
                }
            }
        });
    }

    /**
     * 根据分片文件生成录制文件，在onRecordFinished中提供录制文件路径
     *
     * @return 录制文件路径
     * @throws Exception 异常
     */
    private String mergeSegments() throws Exception {

        // Works on a snapshot, so segments added meanwhile are neither merged nor removed.
        List<String> merging;
        synchronized (segments) {
            merging = new ArrayList<String>(segments);
        }

        if (merging.isEmpty()) {
            return null;
        }

        String dir;

        if (StringUtils.isEmpty(tempDir)) {
            dir = RECORD_DIR;
        } else {
            dir = tempDir;
        }

        String fullPath;
        // Without a file name the merged file takes the session id, so its name ends in an
        // underscore before .mp4.
        if (StringUtils.isEmpty(fileName)) {
            fullPath = StringUtils.concat(dir, sessionId, VIDEO_SUFFIX);
        } else {
            fullPath = StringUtils.concat(dir, fileName, VIDEO_SUFFIX);
        }

        FileUtils2.createDirectory(dir);

        if (merging.size() == 1) {
            // A single segment is moved as it is; renameTo returns false when the move fails,
            // which becomes an IOException and leaves the segment listed.
            boolean ok = new File(merging.get(0)).renameTo(new File(fullPath));

            if (!ok) {
                throw new IOException("Rename file fail.");
            }
        } else {
            List<Track> videoTracks = new LinkedList<Track>();
            List<Track> audioTracks = new LinkedList<Track>();

            for (String path : merging) {

                Movie m = MovieCreator.build(path);

                for (Track track : m.getTracks()) {

                    // Tracks are sorted by their MP4 handler type, sound or video; tracks of any
                    // other type are dropped.
                    if (StringUtils.isEqual(track.getHandler(), "soun")) {
                        audioTracks.add(track);
                    } else if (StringUtils.isEqual(track.getHandler(), "vide")) {
                        videoTracks.add(track);
                    }
                }
            }

            Movie result = new Movie();

            if (audioTracks.size() > 0) {
                // AppendTrack joins the tracks in segment order into one continuous track of each
                // kind.
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            if (videoTracks.size() > 0) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }

            // The channel and file are closed even when building fails, and segment files are
            // deleted only after the write completes.
            RandomAccessFile raf = new RandomAccessFile(fullPath, "rw");
            FileChannel fc = raf.getChannel();

            try {
                new DefaultMp4Builder().build(result).writeContainer(fc);
            } finally {
                fc.close();
                raf.close();
            }

            for (String path : merging) {
                FileUtils2.deleteFile(path);
            }
        }

        // The merged segments are removed from the list only after success. On an exception the
        // segments stay in place and can be merged or discarded later.
        synchronized (segments) {
            segments.removeAll(merging);
        }

        return fullPath;
    }

    /**
     * 初始化录制器
     */
    private void initRecorder() {

        Logger.callerInfo();

        // Called only from surfaceCreated, after preview has started; each call creates a new
        // MediaRecorder.
        super.init(AppEnvInitializer.getInstance().getContext());

        recorder = new MediaRecorder();
    }

    /**
     * 释放资源
     */
    private void releaseResources() {

        Logger.callerInfo();

        // Stops a running segment before the recorder is released; a segment under 2000 ms is only
        // scheduled to stop.
        stopRecording();

        if (null != recorder) {
            recorder.release();
            recorder = null;
        }

        if (null != camera) {
            try {
                // reconnect takes back the lock given up in configureRecorder before preview is
                // stopped; release happens in finally even if these steps throw.
                camera.reconnect();
                camera.stopPreview();
                camera.setPreviewDisplay(null);
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                camera.release();
                camera = null;
            }
        }

        super.release();
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    /**
     * 是否存在分片
     *
     * @return true:存在 false:不存在
     */
    public boolean hasSegments() {
        return !segments.isEmpty();
    }

    /**
     * 开始录像
     */
    public void startRecording() {

        Logger.callerInfo();

        if (!inited) {
            Logger.error("not init");
            return;
        }

        // Cancels a deferred too-short stop, so pressing start during that delay keeps the current
        // segment recording.
        handler.removeMessages(MSG_STOP_TOO_SHORT);

        if (state != Status.RECORDING) {

            // Remembered so a segment added by a failed configure or prepare can be dropped and
            // its file deleted.
            int segmentCount = segments.size();

            try {
                configureRecorder();
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {

                Logger.logException(e);

                if (null != recorder) {
                    recorder.reset();
                }

                synchronized (segments) {
                    if (segments.size() > segmentCount) {
                        FileUtils2.deleteFile(segments.remove(segments.size() - 1));
                    }
                }

                setState(Status.ERROR);
                return;
            }

            setState(Status.RECORDING);
            // The first tick comes 100 ms after the start.
            handler.sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_INTERVAL_MS);

            startTime = System.currentTimeMillis();
        }
    }

    /**
     * 停止录像
     */
    public void stopRecording() {

        Logger.callerInfo();

        if (!inited) {
            Logger.error("not init");
            return;
        }

        if (state == Status.RECORDING) {

            // Measured per segment from startTime, unlike recordedTime, which spans the whole
            // session.
            int recordTime = (int) (System.currentTimeMillis() - startTime);

            if (recordTime < DEFAULT_MIN_DURATION) {
                // Example: stopping at 500 ms schedules a retry after 2000 + 100 - 500 = 1600 ms,
                // at about 2100 ms, when the check passes; state stays RECORDING and ticks keep
                // counting meanwhile.
                Logger.warn("stop warning: record time too short");

                // 录制时长不足时，延时到最短时长后再停止
                handler.sendEmptyMessageDelayed(MSG_STOP_TOO_SHORT,
                        DEFAULT_MIN_DURATION + PROGRESS_INTERVAL_MS - recordTime);
            } else {
                // The state is set first, which is where a pending finish or discard gets queued.
                setState(Status.STOPPED);
                handler.removeMessages(MSG_PROGRESS);

                try {
                    recorder.stop();
                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    // reset returns the recorder to its initial state so configureRecorder can set
                    // it up for the next segment.
                    recorder.reset();
                }
            }
        }
    }

    /**
     * 开始或停止录制
     */
    public void toggleRecording() {

        if (state == Status.RECORDING) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Logger.debug("what is: " + what, " extra is: " + extra);

        // Stops the ticks and resets the recorder; the failed segment stays in the list.
        handler.removeMessages(MSG_PROGRESS);
        mr.reset();

        setState(Status.ERROR);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Only logged; no duration or size limit is set on the recorder, because limits come from
        // onTick.
        Logger.debug("what is: " + what, " extra is: " + extra);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        Logger.callerInfo();

        // important: override for interface implementation
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        Logger.callerInfo();

        try {
            // The camera is opened once; a repeated surface creation keeps the existing one.
            if (null == camera) {

                camera = Camera.open();

                if (orientation > 0) {
                    camera.setDisplayOrientation(90);
                }
                
                // set the camera parameters for recording
                Camera.Parameters p = camera.getParameters();

                // Tells the camera it will be used for recording.
                p.setRecordingHint(true);
                camera.setParameters(p);

                camera.setPreviewDisplay(holder);
                camera.startPreview();

                initRecorder();

                holder.setKeepScreenOn(true);
            }

        } catch (Exception e) {

            Logger.logException(e);

            // 预览建立信息可能发生失败，在此处释放资源
            releaseResources();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        Logger.callerInfo();

        // Releases recorder and camera whenever the preview surface goes away.
        releaseResources();

        holder.setKeepScreenOn(false);
    }

    /**
     * 设置临时存储目录
     *
     * @param tempDir 存储目录
     */
    public void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }

    /**
     * 删除分片文件
     */
    public void discardSegments() {

        Logger.callerInfo();

        if (state == Status.RECORDING) {

            Logger.debug("waiting to stop");

            // The discard then runs from setState after the stop, which may be the deferred
            // too-short stop.
            pendingDiscard = true;

            stopRecording();

            return;
        }

        // Runs on the executor when queued by runPendingActions, so the list is locked as in
        // nextSegmentPath and mergeSegments.
        synchronized (segments) {
            for (String path : segments) {
                FileUtils2.deleteFile(path);
            }

            segments.clear();
        }
    }

    /**
     * 完成录像
     */
    public void finishRecording() {

        Logger.callerInfo();

        if (state == Status.RECORDING) {

            Logger.debug("waiting to stop");

            // As with discard, finishing waits for the state to leave RECORDING.
            pendingFinish = true;

            stopRecording();

            return;
        }

        // Merging runs on the TaskExecutor handler thread; the result goes back to this manager's
        // Handler.
        TaskExecutor.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {

                String path = null;

                try {
                    path = mergeSegments();

                    Logger.debug("recordFileId is: ", path);
                } catch (Exception e) {
                    Logger.logException(e);
                }

                // A null path or a failed merge is sent as an empty string.
                Message msg = handler.obtainMessage(MSG_FINISH_FILE, StringUtils.nullToEmpty(path));
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 设置录制文件名称
     *
     * @param fileName 文件名称
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 是否达到最小录制时长
     *
     * @return true: 达到 false:未达到
     */
    public boolean isMinReached() {
        // Compares the tick count, which resets to 0 only when a finished recording is reported.
        return recordedTime >= minDuration;
    }

    public void setDurationRange(int min, int max) {

        // Example: (1000, 5000) keeps max 5000 and raises min to 2000, while (3000, 3000) and
        // (1000, 2000) throw.
        if (min >= max) {
            throw new IllegalArgumentException("min must less than max.");
        }

        if (max <= DEFAULT_MIN_DURATION) {
            throw new IllegalArgumentException("max too small.");
        }

        // The minimum never goes below 2000 ms, the per-segment floor used in stopRecording.
        minDuration = min > DEFAULT_MIN_DURATION ? min : DEFAULT_MIN_DURATION;
        maxDuration = max;
    }

    public void setQualityAndFrameRate(int quality, int frameRate) {
        // Takes effect at the next configureRecorder, that is, with the next segment.
        this.quality = quality;
        this.frameRate = frameRate;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void triggerAutoFocus() {

        if (null != camera) {
            Logger.debug("begin auto focus.");

            try {
                camera.cancelAutoFocus();
                // Cancels a running focus and starts a new one with no callback, so its result is
                // not observed.
                camera.autoFocus(null);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * 设置屏幕方向
     */
    public void setOrientation(int orientation) {
        // 设置视频方向
        this.orientation = orientation;
    }

    /**
     * 设置存储目录，录像之间的分片文件均存储在此目录
     *
     * @param saveDir 存储目录
     */
    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    /**
     * 绑定预览
     *
     * @param view 相机预览View
     */
    public void bindSurface(SurfaceView view) {

        // The holder callbacks drive camera open and release; ACTION_DOWN is consumed to focus,
        // and other touch events pass through.
        view.getHolder().addCallback(this);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {

                    triggerAutoFocus();

                    return true;
                }

                return false;
            }
        });
    }

    private void onFileSaved(String path) {

        // With no listener the state and session are left unchanged. An empty path (nothing
        // merged, or the merge failed) names no file, so it is reported as a failed recording.
        if (null == listener) {
            return;
        }

        VideoItem item = null;

        File file = new File(path);

        if (file.exists()) {

            // The duration is the summed tick time, not a value read from the file.
            item = new VideoItem(path);

            // 存储录像文件时长、大小等基础信息
            item.setDuration(recordedTime);
            item.setSize(file.length());
            item.setMimeType("video/mp4");
            item.setResolution(videoSize);
            item.setDateAdded(System.currentTimeMillis());

            listener.onRecordFinished(item);
        } else {
            listener.onRecordFinished(null);
        }

        // State is reset directly instead of through setState, so no pending action runs; a new
        // session id prefixes later segments and the merged name.
        recordedTime = 0;
        startTime = 0;
        this.state = Status.NONE;
        this.pendingDiscard = false;
        this.pendingFinish = false;

        sessionId = UUID.randomUUID().toString();
        sessionId = sessionId.replaceAll("-", "").concat("_");

        // The listener sees progress 0 and NONE after the finished report.
        listener.onProgress(recordedTime);
        listener.onStateChanged(state);
    }

    /**
     * 打开闪光灯
     *
     * @param on true: 打开 false: 关闭
     */
    public void setFlashOn(boolean on) {

        if (null != camera) {
            try {
                Camera.Parameters p = camera.getParameters();
                // Torch mode keeps the light on for video; false turns it off.
                p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);

                camera.setParameters(p);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private void setState(Status state) {

        this.state = state;

        if (null != listener) {
            listener.onStateChanged(state);
        }

        // Any state but RECORDING, including ERROR and REACH_MAX, starts a waiting finish or
        // discard.
        if (state != Status.RECORDING && (pendingFinish || pendingDiscard)) {
            runPendingActions();
        }
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }
}
