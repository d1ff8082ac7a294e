/*
 * Possible states of a media player, including an error state.
 */
package com.belvilor.app.media;

/**
 * 播放器状态
 */
public enum MediaStatus {
    NONE, PREPARED, PLAYING, PAUSE, STOPPED, ERROR
}
