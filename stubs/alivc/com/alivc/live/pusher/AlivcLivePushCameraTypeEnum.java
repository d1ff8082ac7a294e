// Stand-in for the Aliyun live-push SDK 3.x (com.alivc.live.pusher.*, not on Maven Central), written
// from the app's callers: the pusher's state machine and listeners, no camera or stream behind it.
package com.alivc.live.pusher;

public enum AlivcLivePushCameraTypeEnum {
    CAMERA_TYPE_BACK, CAMERA_TYPE_FRONT
}
