// Stand-in for the Aliyun live-push SDK 3.x (com.alivc.live.pusher.*, not on Maven Central), written
// from the app's callers: the pusher's state machine and listeners, no camera or stream behind it.
package com.alivc.live.pusher;

import android.content.Context;
import android.view.SurfaceView;

import java.io.File;

/**
 * 推流器的状态机：init → 预览 → 推流 ⇄ 暂停 → 停推 → 停预览 → destroy。不合状态的调用抛
 * IllegalStateException，参数不对抛 IllegalArgumentException；状态变化同步通知信息监听。
 * 美颜、背景音乐、闪光灯、静音、摄像头只记状态；背景音乐文件打不开时报给错误监听。
 */
public class AlivcLivePusher {

    private enum State {
        IDLE, INITIALIZED, PREVIEWED, PUSHED, PAUSED, DESTROYED
    }

    private State state = State.IDLE;
    /**
     * Of this config only cameraType is read, at init; resolution, fps, bitrate control,
     * orientation, audio profile, quality mode and display mode are kept but never used, whereas
     * the SDK encodes and previews with them.
     */
    private AlivcLivePushConfig config;
    private AlivcLivePushErrorListener errorListener;
    private AlivcLivePushInfoListener infoListener;
    /**
     * Only stored and cleared by destroy; no stub method calls it, nor the info listener's
     * onPushRestarted, onDropFrame, onAdjustBitRate or onAdjustFps, which the SDK calls on network
     * and encoder changes.
     */
    private AlivcLivePushNetworkListener networkListener;
    private SurfaceView preview;
    private String pushUrl;
    private AlivcLivePushCameraTypeEnum camera;
    private boolean autoFocus, flash, mute, beautyOn;
    private int beautyBuffing, beautyWhite;
    private String bgm;
    private boolean bgmPaused;
    private int bgmVolume = 50;

    public void init(Context context, AlivcLivePushConfig config) {
        require(State.IDLE);
        if (context == null || config == null) {
            throw new IllegalArgumentException("context and config are required");
        }
        this.config = config;
        this.camera = config.cameraType;
        state = State.INITIALIZED;
    }

    public void setLivePushErrorListener(AlivcLivePushErrorListener listener) {
        errorListener = listener;
    }

    public void setLivePushInfoListener(AlivcLivePushInfoListener listener) {
        infoListener = listener;
    }

    public void setLivePushNetworkListener(AlivcLivePushNetworkListener listener) {
        networkListener = listener;
    }

    public void startPreviewAysnc(SurfaceView view) {
        require(State.INITIALIZED);
        if (view == null) {
            throw new IllegalArgumentException("preview view is null");
        }
        preview = view;
        state = State.PREVIEWED;
        // Both callbacks run before this method returns, with no frame ever drawn; the SDK starts
        // the camera asynchronously and reports the first frame once one is shown.
        if (infoListener != null) {
            infoListener.onPreviewStarted(this);
            infoListener.onFirstFramePreviewed(this);
        }
    }

    public void stopPreview() {
        require(State.PREVIEWED);
        preview = null;
        state = State.INITIALIZED;
        if (infoListener != null) {
            infoListener.onPreviewStoped(this);
        }
    }

    /** 开始推流：须在预览中，地址须为 rtmp://主机/路径 */
    public void startPush(String url) {
        require(State.PREVIEWED);
        if (url == null || !url.matches("rtmp://[^/\\s]+/\\S+")) {
            throw new IllegalArgumentException("invalid push url: " + url);
        }
        pushUrl = url;
        state = State.PUSHED;
        if (infoListener != null) {
            infoListener.onPushStarted(this);
            infoListener.onFirstAVFramePushed(this);
        }
    }

    public void pause() {
        require(State.PUSHED);
        state = State.PAUSED;
        if (infoListener != null) {
            infoListener.onPushPauesed(this);
        }
    }

    public void resume() {
        require(State.PAUSED);
        state = State.PUSHED;
        if (infoListener != null) {
            infoListener.onPushResumed(this);
        }
    }

    public void stopPush() {
        require(State.PUSHED, State.PAUSED);
        pushUrl = null;
        bgm = null;
        state = State.PREVIEWED;
        if (infoListener != null) {
            infoListener.onPushStoped(this);
        }
    }

    public boolean isPushing() {
        return state == State.PUSHED || state == State.PAUSED;
    }

    /** 释放：之后本实例不能再用 */
    public void destroy() {
        require(State.IDLE, State.INITIALIZED, State.PREVIEWED, State.PUSHED, State.PAUSED);
        state = State.DESTROYED;
        preview = null;
        pushUrl = null;
        bgm = null;
        errorListener = null;
        infoListener = null;
        networkListener = null;
    }

    // ---- 摄像头（预览或推流中） ----

    public void setAutoFocus(boolean on) {
        require(State.PREVIEWED, State.PUSHED, State.PAUSED);
        autoFocus = on;
    }

    public void setFlash(boolean on) {
        require(State.PREVIEWED, State.PUSHED, State.PAUSED);
        flash = on && camera == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK;
    }

    public void switchCamera() {
        require(State.PREVIEWED, State.PUSHED, State.PAUSED);
        camera = camera == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK
                ? AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT : AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK;
        flash = false;
    }

    public void setMute(boolean mute) {
        require(State.INITIALIZED, State.PREVIEWED, State.PUSHED, State.PAUSED);
        this.mute = mute;
    }

    // ---- 美颜（0..100） ----

    public void setBeautyOn(boolean on) {
        beautyOn = on;
    }

    public void setBeautyBuffing(int value) {
        beautyBuffing = clamp(value);
    }

    public void setBeautyWhite(int value) {
        beautyWhite = clamp(value);
    }

    // ---- 背景音乐 ----

    public void startBGMAsync(String path) {
        if (path == null || !new File(path).isFile()) {
            if (errorListener != null) {
                errorListener.onSDKError(this,
                        new AlivcLivePushError(AlivcLivePushError.BGM_FILE_INVALID, "背景音乐文件无效：" + path));
            }
            return;
        }
        bgm = path;
        bgmPaused = false;
    }

    public void stopBGMAsync() {
        bgm = null;
        bgmPaused = false;
    }

    public void pauseBGM() {
        bgmPaused = bgm != null;
    }

    public void resumeBGM() {
        bgmPaused = false;
    }

    public void setBGMVolume(int volume) {
        bgmVolume = clamp(volume);
    }

    private void require(State... allowed) {
        for (State s : allowed) {
            if (state == s) {
                return;
            }
        }
        throw new IllegalStateException("not allowed in state " + state);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }
}
