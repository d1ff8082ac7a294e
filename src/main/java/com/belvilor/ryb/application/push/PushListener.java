package com.belvilor.ryb.application.push;

/**
 * 经 IM 命令消息到达的推送
 */
public interface PushListener {

    /**
     * @param action  命令动作号（非数字时为 0）
     * @param message 推送内容
     */
    void onPush(int action, PushMessage message);
}
