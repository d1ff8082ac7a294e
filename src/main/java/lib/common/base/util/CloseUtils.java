/*
 * Closes a Closeable, skipping null and swallowing IOException, for use in finally blocks.
 */
package lib.common.base.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 安静关闭
 */
public final class CloseUtils {

    private CloseUtils() {
    }

    /** null 安全，忽略关闭异常 */
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
