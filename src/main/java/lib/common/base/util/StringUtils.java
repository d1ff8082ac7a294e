/*
 * Null-tolerant string helpers for comparison, joining and display. It also provides random
 * tokens, a colon-joined digest source, and stable cache file names built from HashUtils.md5.
 */
package lib.common.base.util;

import java.security.SecureRandom;
import java.util.Random;

import sdk.client.core.util.HashUtils;

/**
 * 字符串工具类（null 安全）
 */
public final class StringUtils {

    private static final String RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static final Random RANDOM = new SecureRandom();

    private StringUtils() {
    }

    /** null 或 "" 为空 */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** 两个都为 null 也视为相等 */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqualIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** 按字典序比较，null 排在最前 */
    public static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static int length(String s) {
        return s == null ? 0 : s.length();
    }

    /** 依次拼接，null 片段跳过 */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                if (part != null) {
                    sb.append(part);
                }
            }
        }
        return sb.toString();
    }

    /** 计数显示：一万及以上显示为 "1.2万"（小数截断） */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // Hundreds and below are dropped, not rounded: 12345 gives tenth 2 and "1.2万", 19999 gives
        // "1.9万", and 10050 gives tenth 0 and just "1万".
        int tenth = count % 10000 / 1000;
        return count / 10000 + (tenth == 0 ? "" : "." + tenth) + "万";
    }

    public static String randomString() {
        return randomString(16);
    }

    /** 随机字母数字串 */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn from the 62 letters and digits with SecureRandom; a negative
            // length makes the StringBuilder constructor throw.
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /** HTTP Digest 摘要原文：nonce:user:password:method:uri */
    public static String buildDigestSource(String nonce, String user, String password, String method, String uri) {
        // Null pieces become empty, so the four colons are always present.
        return nullToEmpty(nonce) + ":" + nullToEmpty(user) + ":" + nullToEmpty(password) + ":"
                + nullToEmpty(method) + ":" + nullToEmpty(uri);
    }

    /** 由 url 得到固定的本地文件名：url 的 md5 加原扩展名 */
    public static String toFileName(String url) {
        String name = nullToEmpty(url);
        // The query and path are stripped only to find the extension; the hash itself covers the
        // full url, query included.
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // An extension is kept only when at most five characters follow the dot: "pic.jpg" keeps
        // ".jpg", while a name with no dot or a longer suffix gets none.
        String ext = dot >= 0 && name.length() - dot <= 6 ? name.substring(dot) : "";
        return HashUtils.md5(nullToEmpty(url)) + ext;
    }
}
