/*
 * Pins the fallback rules of the number and string helpers. parseInt returns the given default for
 * null, empty, non-numeric or out-of-range text, ratio gives zero for a zero denominator, and the
 * string helpers accept null.
 */
package lib.common.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 数字解析的默认值与字符串工具的 null 安全 */
public class UtilRulesTest {

    @Test
    public void parseIntFallsBackToDefault() {
        assertEquals(12, CollectionUtils.parseInt("12", -1));
        assertEquals(-1, CollectionUtils.parseInt(null, -1));
        assertEquals(-1, CollectionUtils.parseInt("", -1));
        assertEquals(7, CollectionUtils.parseInt("abc", 7));
        // Eleven digits exceed the int range, so the default 0 is returned.
        assertEquals(0, CollectionUtils.parseInt("99999999999", 0));
        // ratio(50, 100) must be 50 for 0.9 × 50 + 9 to equal 54, so the ratio comes back as a
        // percentage, not a fraction.
        assertEquals(54.0, 0.9 * CollectionUtils.ratio(50, 100) + 9, 1e-9);
        assertEquals(0.0, CollectionUtils.ratio(5, 0), 0);
        assertEquals(0, CollectionUtils.size(null));
    }

    @Test
    public void stringHelpersAreNullSafe() {
        assertTrue(StringUtils.isEqual(null, null));
        assertFalse(StringUtils.isEqual("a", null));
        // null sorts before any string, and same-format date strings compare in date order.
        assertTrue(StringUtils.compare(null, "2024-01-01") < 0);
        assertTrue(StringUtils.compare("2024-01-02", "2024-01-10") < 0);
        assertEquals("abc2", StringUtils.nullToEmpty("abc").concat("2"));
        assertEquals("", StringUtils.nullToEmpty(null));
        assertEquals("a·b", StringUtils.concat("a", null, "·", "b"));
        assertEquals("9999", StringUtils.formatCount(9999));
        // 9999 stays as plain digits, while 12345 becomes 1.2 followed by the ten-thousand unit.
        assertEquals("1.2万", StringUtils.formatCount(12345));
        assertEquals(5, StringUtils.randomString(5).length());
        assertEquals("5d41402abc4b2a76b9719d911017c592", sdk.client.core.util.HashUtils.md5("hello"));
        // The URL becomes 32 hex digits plus the path's extension, with the query dropped.
        assertTrue(StringUtils.toFileName("http://h/a/b.jpg?x=1").matches("[0-9a-f]{32}\\.jpg"));
    }
}
