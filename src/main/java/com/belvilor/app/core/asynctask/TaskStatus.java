/*
 * Maps task states to fixed integers and back.
 */
package com.belvilor.app.core.asynctask;

/**
 * 任务状态，value 为持久化的取值
 */
public enum TaskStatus {
    PREPARE(0), RUNNING(1), SUCCESS(2), FAILED(3), STOPPED(4);

    private final int value;

    TaskStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return 对应取值的状态，未知取值为 PREPARE
     */
    public static TaskStatus valueOf(int value) {
        // An overload beside the enum's own valueOf(String). Any unknown number, for example 7,
        // falls back to PREPARE instead of failing.
        for (TaskStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return PREPARE;
    }
}
