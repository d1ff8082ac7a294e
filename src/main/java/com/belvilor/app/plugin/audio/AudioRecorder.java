/*
 * Process-wide microphone recorder, created lazily through a holder class. start() checks storage
 * and whether a MediaRecorder is already held, then configures and starts one and returns a RESULT
 * code. stop() releases the recorder and posts STATE_IDLE to the listener on the main thread. The
 * recorder field doubles as the busy flag: non-null means a recording owns the microphone.
 */
package com.belvilor.app.plugin.audio;

import android.media.MediaRecorder;

import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.util.FileUtils2;
import com.belvilor.app.util.Logger;

/**
 * 录音管理类
 */
public class AudioRecorder implements MediaRecorder.OnInfoListener {
    /** 成功，资源可用 */
    public final static int RESULT_SUCCESS = 1000;

    /** 没有sd卡 */
    public final static int RESULT_NO_STORAGE = 1001;

    /** 资源不可用 */
    public final static int RESULT_BUSY = 1002;

    /** 失败，无资源 */
    public final static int RESULT_FAILED = 1003;

    /** 录制最大时长：180s */
    private static final int MAX_DURATION_MS = 180000;

    private MediaRecorder recorder;

    private RecordResultListener listener = null;

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Logger.debug("what: ", Integer.toString(what));

        // Recording stops by itself once the 180 s limit set by setMaxDuration is reached, and the
        // listener is told just as for a manual stop.
        if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what) {
            // 达到最大录制时长时，停止录制
            stop();
        }
    }

    /**
     * 开始录音
     *
     * @param filePath 音频保存文件,绝对路径
     * @return 1000:启动成功;1001:sd卡异常;1002:资源不可用;1003:无资源
     */
    public int start(String filePath) {
        // 检查SD卡
        if (!FileUtils2.isExternalStorageMounted()) {
            return RESULT_NO_STORAGE;
        }

        // 检查资源
        boolean hasResource = (null == recorder);
        // Any held recorder counts as busy; only stop() clears it.
        if (!hasResource) {
            return RESULT_BUSY;
        }

        try {
            // MediaRecorder needs the audio source set before the output format, and the format
            // before the encoder, then prepare() before start().
            recorder = new MediaRecorder();
            // 1 指麦克风
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置输出格式为3gp
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            // 3 指定音频编码为AAC
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 录音文件保存路径
            recorder.setOutputFile(filePath);
            // 最大录制时间:180s
            recorder.setMaxDuration(MAX_DURATION_MS);

            // 设置音频通道数
            recorder.setAudioChannels(1);
            // 设置录音采样率
            recorder.setAudioSamplingRate(16000);
            // 设置音频编码比特率
            recorder.setAudioEncodingBitRate(64);
            recorder.setOnInfoListener(this);
            recorder.prepare();
            recorder.start();

            return RESULT_SUCCESS;
        } catch (Exception e) {
            // 停止逻辑处理
            Logger.logException(e);

            // Releases the partly set up recorder so the next start() is not reported as busy; the
            // listener also receives STATE_IDLE.
            stop();
            return RESULT_FAILED;
        }
    }

    /**
     * 停止录音，并把录音结果通知到录音监听器上
     */
    public void stop() {
        if (null != recorder) {
            try {
                // Detaching the info listener first keeps a late max-duration event from running a
                // second stop().
                recorder.setOnInfoListener(null);
                recorder.stop();
                recorder.release();
                recorder = null;
            } catch (Exception e) {
                Logger.logException(e);
                // 停止失败时也释放录音资源，避免之后一直处于占用状态
                recorder.release();
                recorder = null;
            }
        }

        // Posted even when no recorder was held, so a listener sees STATE_IDLE after every stop()
        // call.
        notifyResult(RecordResultListener.STATE_IDLE);
    }

    /**
     * 通知结果给监听器
     *
     * @param result 结果
     */
    private void notifyResult(final int result) {
        // The listener is read when the posted task runs, so clearing it before calling stop()
        // suppresses the callback.
        TaskExecutor.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * 设置录音结果监听器
     *
     * @param listener 结果监听器
     */
    public void setListener(RecordResultListener listener) {
        this.listener = listener;
    }

    public interface RecordResultListener {
        /** 空闲状态 */
        int STATE_IDLE = 0;

        /** 活跃状态 */
        int STATE_ACTIVE = 1;

        /**
         * 录音结果回调接口
         *
         * @param result 结果:0成功；其他失败
         */
        void onResult(int result);
    }

    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded, which happens on the first getInstance()
         * call.
         */
        static final AudioRecorder INSTANCE = new AudioRecorder();
    }
}
