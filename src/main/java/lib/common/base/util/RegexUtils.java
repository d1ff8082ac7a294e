/*
 * Whole-string regular expression test that treats null input as no match.
 */
package lib.common.base.util;

/**
 * 正则匹配
 */
public final class RegexUtils {

    private RegexUtils() {
    }

    /** 整串匹配，null 不匹配 */
    public static boolean matches(String input, String regex) {
        return input != null && input.matches(regex);
    }
}
