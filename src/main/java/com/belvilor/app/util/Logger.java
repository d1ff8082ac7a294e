/*
 * Logcat wrapper that is silent until enable is called. Each message is prefixed with the calling
 * thread, file, line and method, found by walking the current stack trace. Convenience methods use
 * a fixed tag, and the WithTag variants take their own tag. Exceptions are reduced to their
 * message, or to their string form when the message is empty.
 */
package com.belvilor.app.util;

import android.util.Log;

import lib.common.base.util.StringUtils;

import java.util.Locale;

/**
 * @ClassName: Logger
 * @Description: 日志输出工具类。
 */
public class Logger {
    /**
     * Static and unsynchronised; enable is one-way, since no method turns logging off again.
     */
    private static boolean enabled = false;

    private final static String TAG = "BelviLorUI";

    public static boolean isEnabled() {
        return enabled;
    }

    public static void enable() {
        enabled = true;
    }

    public static void logClassName(Class c) {
        // A null class still logs the caller prefix with an empty message.
        debug(c != null ? c.getSimpleName() : "");
    }

    public static void debug(String... messages) {
        debugWithTag(TAG, messages);
    }

    public static void info(String... messages) {
        infoWithTag(TAG, messages);
    }

    public static void warn(String... messages) {
        warnWithTag(TAG, messages);
    }

    public static void error(String... messages) {
        errorWithTag(TAG, messages);
    }

    public static void debugFormat(String format, Object... args) {
        // Checked before String.format so that disabled logging does not pay for formatting.
        if (enabled) {
            debugWithTag(TAG, String.format(Locale.getDefault(), format, args));
        }
    }

    public static void infoFormat(String format, Object... args) {
        if (enabled) {
            infoWithTag(TAG, String.format(Locale.getDefault(), format, args));
        }
    }

    public static void warnFormat(String format, Object... args) {
        if (enabled) {
            warnWithTag(TAG, String.format(Locale.getDefault(), format, args));
        }
    }

    public static void errorFormat(String format, Object... args) {
        if (enabled) {
            errorWithTag(TAG, String.format(Locale.getDefault(), format, args));
        }
    }

    public static void debugWithTag(String tag, String... messages) {
        // A null tag suppresses the message just as disabled logging does.
        if (enabled && tag != null) {
            String message = callerInfo() + StringUtils.concat(messages);
            Log.d(tag, message);
        }
    }

    public static void infoWithTag(String tag, String... messages) {
        if (enabled && tag != null) {
            String message = callerInfo() + StringUtils.concat(messages);
            Log.i(tag, message);
        }
    }

    public static void warnWithTag(String tag, String... messages) {
        if (enabled && tag != null) {
            String message = callerInfo() + StringUtils.concat(messages);
            Log.w(tag, message);
        }
    }

    public static void errorWithTag(String tag, String... messages) {
        if (enabled && tag != null) {
            String message = callerInfo() + StringUtils.concat(messages);
            Log.e(tag, message);
        }
    }

    public static String callerInfo() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack == null) {
            return "";
        }

        // Native frames, Thread frames (such as getStackTrace itself) and Logger's own frames are
        // skipped, so the first remaining frame is the code that called Logger. The result looks
        // like "[main: Foo.java(42)]: bar() ".
        for (StackTraceElement element : stack) {
            if (element != null && !element.isNativeMethod() && !StringUtils.isEqual(element.getClassName(), Thread.class.getName())
                    && !StringUtils.isEqual(element.getClassName(), Logger.class.getName())) {
                return StringUtils.concat("[", Thread.currentThread().getName(), ": ", element.getFileName(),
                        "(" + element.getLineNumber(), ")]: ", element.getMethodName(), "() ");
            }
        }

        return "";
    }

    public static void logException(Throwable throwable) {
        logExceptionWithTag(TAG, throwable);
    }

    public static void logExceptionWithTag(String tag, Throwable throwable) {
        String message = null;
        if (throwable != null) {
            message = throwable.getMessage();
            if (StringUtils.isEmpty(message)) {
                message = throwable.toString();
            }
            // The stack trace is printed even when logging is disabled. Only the logcat line
            // depends on enabled.
            throwable.printStackTrace();
        }
        // A null throwable is logged as "unknown exception".
        errorWithTag(tag, message == null ? "unknown exception" : message);
    }
}
