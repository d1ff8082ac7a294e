/*
 * Wraps the com.alivc.live AlivcLivePusher behind the app's BasePusher API. The constructor fills
 * a config through applyConfig, gets the SDK pusher from createPusher, initializes it and
 * registers one PushListener for error, info and network callbacks. That listener turns SDK events
 * into status, error and connection reports through the base class. Preview begins only once the
 * SurfaceView given to setPreview has its surface created. startPush then streams to a URL, and
 * compares its path without the query string to the previous URL to decide whether elapsed time is
 * reset. Many SDK calls are wrapped so their exceptions are logged and swallowed.
 */
package com.belvilor.ali.live;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.alivc.live.pusher.AlivcAudioAACProfileEnum;
import com.alivc.live.pusher.AlivcFpsEnum;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcPreviewDisplayMode;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.AlivcQualityModeEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.belvilor.app.push.AcLivePusher;
import com.belvilor.app.push.BasePusher;
import com.belvilor.app.push.PushStats;
import com.belvilor.app.util.Logger;

import lib.common.base.util.StringUtils;

/**
 * 阿里直播推流接口
 */
public class AliLivePusher extends BasePusher {
    /**
     * Last URL passed to startPush; isSameUrl compares the next URL against it, and it stays null
     * until the first push.
     */
    private String streamUrl;
    /**
     * Local record of the flash state, starting off; the SDK is only ever told the value held
     * here.
     */
    private boolean flashOn = false;
    /** applyConfig 默认用后置摄像头 */
    private boolean cameraFront = false;

    /**
     * SDK instance created in the constructor and used by every later call; if creation or init
     * throws, it may be null or uninitialized.
     */
    private AlivcLivePusher pusher;

    /**
     * applyConfig and createPusher are called here, before any subclass constructor body runs, so
     * overrides must not depend on subclass fields.
     */
    public AliLivePusher(Context context, AcLivePusher.Listener listener) {
        super(listener);

        AlivcLivePushConfig cfg = new AlivcLivePushConfig();
        applyConfig(cfg);

        // Any failure while creating, initializing or registering listeners is logged only, and
        // the constructor still completes.
        try {
            pusher = createPusher();
            pusher.init(context, cfg);

            // One object serves all three listener roles, so every SDK callback arrives in
            // PushListener.
            PushListener list = new PushListener();
            pusher.setLivePushErrorListener(list);
            pusher.setLivePushInfoListener(list);
            pusher.setLivePushNetworkListener(list);
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 设置推流参数
     * 
     * @param cfg 参数实例
     */
    protected void applyConfig(AlivcLivePushConfig cfg) {
        // Starts on the back camera, which matches the initial false value of cameraFront.
        cfg.setCameraType(AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK);
        cfg.setResolution(AlivcResolutionEnum.RESOLUTION_540P);
        cfg.setFps(AlivcFpsEnum.FPS_20);
        cfg.setEnableBitrateControl(true);
        cfg.setPreviewOrientation(AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT);
        cfg.setAudioProfile(AlivcAudioAACProfileEnum.AAC_LC);
        cfg.setEnableBitrateControl(true);
        cfg.setQualityMode(AlivcQualityModeEnum.QM_FLUENCY_FIRST);
        cfg.setPreviewDisplayMode(AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL);
    }

    /**
     * 创建推流器
     * 
     * @return 推流实例
     */
    protected AlivcLivePusher createPusher() {
        // Overridable factory, called once from the constructor before init.
        return new AlivcLivePusher();
    }

    /**
     * Maps SDK callbacks to base class reports: preview start gives PREPARE, push start, resume
     * and restart give RUNNING, pause gives PAUSED, and both preview stop and push stop give
     * STOPPED.
     */
    private class PushListener implements AlivcLivePushErrorListener, AlivcLivePushInfoListener,
            AlivcLivePushNetworkListener {

        @Override
        public void onSystemError(AlivcLivePusher pusher, AlivcLivePushError error) {
            Logger.debug("error: " + error);
            // A null error is logged but not reported; any non-null SDK error is reported as
            // UNKNOWN.
            if (null != error) {
                onError(AcLivePusher.Error.UNKNOWN);
            }
        }

        @Override
        public void onSDKError(AlivcLivePusher pusher, AlivcLivePushError error) {
            Logger.debug("error: " + error);
            if (null != error) {
                onError(AcLivePusher.Error.UNKNOWN);
            }
        }

        @Override
        public void onPreviewStarted(AlivcLivePusher pusher) {
            Logger.callerInfo();
            // Auto focus is turned on each time preview starts, before the PREPARE status is set.
            pusher.setAutoFocus(true);
            setStatus(AcLivePusher.Status.PREPARE);
        }

        @Override
        public void onPreviewStoped(AlivcLivePusher pusher) {
            Logger.callerInfo();
            setStatus(AcLivePusher.Status.STOPPED);
        }

        @Override
        public void onFirstFramePreviewed(AlivcLivePusher pusher) {
            Logger.callerInfo();
        }

        @Override
        public void onPushStarted(AlivcLivePusher pusher) {
            Logger.callerInfo();
            setStatus(AcLivePusher.Status.RUNNING);
        }

        @Override
        public void onPushPauesed(AlivcLivePusher pusher) {
            Logger.callerInfo();
            setStatus(AcLivePusher.Status.PAUSED);
        }

        @Override
        public void onPushResumed(AlivcLivePusher pusher) {
            Logger.callerInfo();
            setStatus(AcLivePusher.Status.RUNNING);
        }

        @Override
        public void onPushStoped(AlivcLivePusher pusher) {
            Logger.callerInfo();
            setStatus(AcLivePusher.Status.STOPPED);
        }

        @Override
        public void onPushRestarted(AlivcLivePusher pusher) {
            Logger.callerInfo();
            setStatus(AcLivePusher.Status.RUNNING);
        }

        @Override
        public void onFirstAVFramePushed(AlivcLivePusher pusher) {
            Logger.callerInfo();
        }

        @Override
        public void onDropFrame(AlivcLivePusher pusher, int countBef, int countAfter) {
            Logger.callerInfo();
        }

        @Override
        public void onAdjustBitRate(AlivcLivePusher pusher, int curBr, int targetBr) {
            Logger.callerInfo();
        }

        @Override
        public void onAdjustFps(AlivcLivePusher pusher, int curFps, int targetFps) {
            Logger.callerInfo();
        }

        @Override
        public void onReconnectStart(AlivcLivePusher pusher) {
            Logger.callerInfo();
            // A reconnect attempt is reported as a connection START, with no error.
            onConnection(AcLivePusher.Connection.START);
        }

        @Override
        public void onConnectFail(AlivcLivePusher pusher) {
            Logger.callerInfo();
            // The NETWORK_DOWN error is reported before the connection CLOSE, in that order;
            // onReconnectFail below does the same.
            onError(AcLivePusher.Error.NETWORK_DOWN);
            onConnection(AcLivePusher.Connection.CLOSE);
        }

        @Override
        public void onReconnectSucceed(AlivcLivePusher pusher) {
            Logger.callerInfo();
            onConnection(AcLivePusher.Connection.CONNECTED);
        }

        @Override
        public void onReconnectFail(AlivcLivePusher pusher) {
            Logger.callerInfo();
            onError(AcLivePusher.Error.NETWORK_DOWN);
            onConnection(AcLivePusher.Connection.CLOSE);
        }

        @Override
        public String onPushURLAuthenticationOverdue(AlivcLivePusher pusher) {
            return null;
        }

        @Override
        public void onSendDataTimeout(AlivcLivePusher pusher) {
            Logger.callerInfo();
        }

        @Override
        public void onNetworkPoor(AlivcLivePusher pusher) {
            Logger.callerInfo();
            // Poor network is reported as NETWORK_BAD with no connection change, and
            // onNetworkRecovery only logs.
            onError(AcLivePusher.Error.NETWORK_BAD);
        }

        @Override
        public void onNetworkRecovery(AlivcLivePusher pusher) {
            Logger.callerInfo();
        }

        @Override
        public void onSendMessage(AlivcLivePusher pusher) {
            Logger.callerInfo();
        }
    }

    /**
     * 比较推流地址是否相同（忽略查询参数）
     */
    private boolean isSameUrl(String url) {
        // An empty new URL or no previous URL counts as different, so startPush resets elapsed
        // time.
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        String orig = streamUrl;
        if (StringUtils.isEmpty(orig)) {
            return false;
        }
        int spos = orig.indexOf('?');
        // The query is cut only when '?' is after index 0. Example: a/b?x=1 against a/b?x=2 both
        // become a/b, so they match and elapsed time keeps running.
        if (spos > 0) {
            orig = orig.substring(0, spos);
        }
        spos = url.indexOf('?');
        if (spos > 0) {
            url = url.substring(0, spos);
        }
        return orig.equals(url);
    }

    @Override
    public int startPush(String url) {
        // The comparison runs before streamUrl is overwritten, because isSameUrl reads the old
        // value.
        if (!isSameUrl(url)) {
            this.resetElapsed();
        }
        try {
            // The URL is stored before the SDK call, so it is kept even if startPush throws; the
            // method returns 0 either way.
            streamUrl = url;
            pusher.startPush(url);
        }
        catch (Exception e) {
            Logger.logException(e);
        }
        return 0;
    }

    @Override
    public void stop() {
        try {
            pusher.stopPush();
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public boolean isFlashOn() {
        return flashOn;
    }

    @Override
    public boolean toggleFlash() {
        // The flag flips before the SDK call, so isFlashOn reports the new value even if setFlash
        // throws; the method always returns true.
        flashOn = !flashOn;
        try {
            pusher.setFlash(flashOn);
        }
        catch (Exception e) {
            Logger.logException(e);
        }
        return true;
    }

    @Override
    public void setPreview(View view) {
        // The view must be a SurfaceView, or this cast throws ClassCastException.
        SurfaceView surface = (SurfaceView) view;
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.debug("AliLivePusher surfaceCreated -->");
                // The screen is kept on for as long as the surface exists and released when it is
                // destroyed.
                holder.setKeepScreenOn(true);
                try {
                    // Preview can only start once the surface exists, so it is started here and
                    // not in setPreview.
                    pusher.startPreviewAysnc(surface);
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Logger.debug("AliLivePusher surfaceChanged ---");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.debug("AliLivePusher surfaceDestroyed <--");
                holder.setKeepScreenOn(false);

                // Push and preview are stopped together only when the SDK reports an active push.
                if (pusher.isPushing()) {
                    stopPushAndPreview(true);
                }
            }
        });
    }

    @Override
    public void setMirror(boolean mirror) {
        try {
            pusher.setMute(mirror);
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public boolean setResolution(int perf, int skin) {
        pusher.setBeautyOn(perf > 0);
        pusher.setBeautyBuffing(perf);
        pusher.setBeautyWhite(skin);
        return true;
    }

    @Override
    public boolean resumeBGM() {
        pusher.resumeBGM();
        return true;
    }

    @Override
    public boolean setZoom(float zoom) {
        pusher.setBGMVolume((int) zoom);
        return true;
    }

    @Override
    public PushStats getStats() {
        return super.getStats();
    }

    @Override
    public boolean stopBGM() {
        pusher.stopBGMAsync();
        return true;
    }

    @Override
    public boolean pauseBGM() {
        pusher.pauseBGM();
        return true;
    }

    @Override
    public boolean startBGM(String path) {
        // Playback starts asynchronously and true is returned without waiting for the result.
        pusher.startBGMAsync(path);
        return true;
    }

    @Override
    public void switchCamera() {
        try {
            pusher.switchCamera();
            // The flag flips only after switchCamera returns normally, so a failed switch leaves
            // it unchanged.
            cameraFront = !cameraFront;
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public boolean isCameraFront() {
        return cameraFront;
    }

    @Override
    public void stopPushAndPreview(boolean muted) {
        // An active push is stopped before the preview, using the base class isPushing check.
        if (isPushing()) {
            this.stop();
        }

        try {
            pusher.stopPreview();
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void release() {
        // Base class cleanup runs first, then the SDK pusher is destroyed, and its failure is only
        // logged.
        super.release();
        try {
            pusher.destroy();
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }
}
