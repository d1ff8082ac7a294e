/*
 * Interface for a view that FocusManager closes when another view takes its place.
 */
package com.belvilor.app.common.focus;

/**
 * 可被关闭的视图（如音频播放），同一时间只有一个处于活动状态
 */
public interface ClosableView {

    void close();
}
