/*
 * Defines a live-stream pusher: attach a preview, start pushing to a url with an int result,
 * pause, resume, stop and release, and read PushStats. Camera and encoder settings are reached
 * through getController. Listener receives connection, error, status and stats events.
 */
package com.belvilor.app.push;

import android.view.View;

/**
 * 推送接口定义
 */
public interface AcLivePusher {

    void setPreview(View preview);

    PushController getController();

    void stopPushAndPreview(boolean muted);

    int startPush(String url);

    PushStats getStats();

    void stop();

    boolean isPushing();

    void pause();

    void release();

    void resume();

    enum Status {
        NONE,
        PREPARE,
        RUNNING, // 推流中
        PAUSED,  // 暂停
        STOPPED, // 停止
        ERROR
    }

    enum Error {
        UNKNOWN,
        CAMERA_DOWN,
        MICROPHONE_DOWN,

        NETWORK_DOWN,
        NETWORK_BAD,
        HARDWARE_UNSUPPORT
    }

    enum Connection {
        START,
        CONNECTED,
        CLOSE;
    }

    interface Listener {
        void onConnection(Connection state);

        void onError(Error error);

        void onStatusChange(Status newStatus);

        void onStats(PushStats stats);
    }
}
