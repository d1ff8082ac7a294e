/*
 * Holds one snapshot of push statistics: duration in seconds, bytes sent and bitrate. Each getter
 * clamps a negative value to 0, so a stored -5 reads back as 0.
 */
package com.belvilor.app.push;

/**
 * 直播状态信息
 */
public class PushStats {

    // 播放时长，单位：秒
    private int durationSeconds;
    private long bytesSent;
    private long bitrate;


    public void setDurationSeconds(int elapsedSeconds) {
        this.durationSeconds = elapsedSeconds;
    }

    public long getBytesSent() {
        return bytesSent < 0 ? 0 : bytesSent;
    }

    public int getDurationSeconds() {
        return durationSeconds < 0 ? 0 : durationSeconds;
    }

    public long getBitrate() {
        return bitrate < 0 ? 0 : bitrate;
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }
}
