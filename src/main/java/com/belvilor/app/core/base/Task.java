/*
 * A unit of work with no arguments and no result, run by calling execute.
 */
package com.belvilor.app.core.base;

/**
 * 可执行的任务
 */
public interface Task {
    void execute();
}
