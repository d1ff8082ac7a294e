// Stand-in for the EaseMob IM SDK 2.x (com.easemob.*, not on Maven Central), written from the
// app's callers.
package com.easemob.util;

public class DateUtils {

    /** 两条消息相隔在此之内时不再显示时间 */
    private static final long CLOSE_ENOUGH_MS = 30 * 1000L;

    public static boolean isCloseEnough(long time1, long time2) {
        return Math.abs(time1 - time2) < CLOSE_ENOUGH_MS;
    }
}
