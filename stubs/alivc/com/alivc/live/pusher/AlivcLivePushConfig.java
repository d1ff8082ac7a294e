// Stand-in for the Aliyun live-push SDK 3.x (com.alivc.live.pusher.*, not on Maven Central), written
// from the app's callers: the pusher's state machine and listeners, no camera or stream behind it.
package com.alivc.live.pusher;

/** 推流参数，init 时交给推流器 */
public class AlivcLivePushConfig {

    AlivcLivePushCameraTypeEnum cameraType = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT;
    AlivcResolutionEnum resolution;
    AlivcFpsEnum fps;
    boolean enableBitrateControl;
    AlivcPreviewOrientationEnum previewOrientation;
    AlivcAudioAACProfileEnum audioProfile;
    AlivcQualityModeEnum qualityMode;
    AlivcPreviewDisplayMode previewDisplayMode;

    public void setCameraType(AlivcLivePushCameraTypeEnum cameraType) {
        this.cameraType = cameraType;
    }

    public void setResolution(AlivcResolutionEnum resolution) {
        this.resolution = resolution;
    }

    public void setFps(AlivcFpsEnum fps) {
        this.fps = fps;
    }

    public void setEnableBitrateControl(boolean enable) {
        this.enableBitrateControl = enable;
    }

    public void setPreviewOrientation(AlivcPreviewOrientationEnum orientation) {
        this.previewOrientation = orientation;
    }

    public void setAudioProfile(AlivcAudioAACProfileEnum profile) {
        this.audioProfile = profile;
    }

    public void setQualityMode(AlivcQualityModeEnum mode) {
        this.qualityMode = mode;
    }

    public void setPreviewDisplayMode(AlivcPreviewDisplayMode mode) {
        this.previewDisplayMode = mode;
    }
}
