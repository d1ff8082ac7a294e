/*
 * Lists the live controls a pusher exposes: camera, flash, zoom, exposure, mirror, orientation,
 * encoding, resolution, fps, beauty, filters, watermark, volume, mute and background music.
 * BasePusher gives most of these defaults that do nothing, log or return false/0, leaving
 * toggleFlash, startBGM, stopBGM, switchCamera and isCameraFront to subclasses.
 */
package com.belvilor.app.push;

/**
 * 直播控制器-控制
 */
public interface PushController {

    int queryParam(String key);

    void setBitrateLevel(int level);

    boolean toggleFlash();

    boolean setZoom(float zoomLevel);

    boolean setResolution(int type, int encodeWidth);

    boolean setFlashEnabled(boolean isOn);

    void setBeautyLevel(float beautyLevel);

    void setFps(int fps);

    void setMuted(boolean muted);

    boolean isFlashOn();

    boolean setFilter(String filterName);

    void startCamera();

    void setVolume(int volume);

    void setWatermark(String sign);

    void setMirror(boolean mirror);

    boolean setExposure(float rate);

    void setOrientation(int orientation);

    void setTitle(String title);

    void setPreviewMode(int mode);

    void setEncoderMode(int acHardEnc);

    void startRecord();

    boolean pauseBGM();

    boolean resumeBGM();

    boolean startBGM(String path);

    boolean stopBGM();

    void switchCamera();

    /**
     * 是否为前置摄像头
     *
     * @return true-前置
     */
    boolean isCameraFront();


}
