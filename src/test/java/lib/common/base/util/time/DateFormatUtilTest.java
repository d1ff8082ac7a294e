/*
 * Pins DateFormatUtil's rules. The Calendar field passed to formatTime picks the output precision,
 * and parsing is strict, so extra or impossible parts fail. On failure the result falls back to
 * the input, an empty string, zero or null. Also covers date parts, durations from seconds and
 * from milliseconds, day differences counted in calendar days, and LunarDate's term boundaries at
 * the Spring Festival.
 */
package lib.common.base.util.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import library.core.basic.utils.time.LunarDate;
import org.junit.Test;

/** 日期解析/格式化的规则：Calendar 字段决定精度，严格解析，失败时的回退 */
public class DateFormatUtilTest {

    @Test
    public void formatTimeTakesPrecisionFromCalendarField() {
        String t = "2024-03-05 08:09:10";
        // DAY_OF_YEAR gives the full date, DATE gives month and day, MINUTE gives hour and minute,
        // and SECOND gives the full time.
        assertEquals("2024-03-05", DateFormatUtil.formatTime(t, Calendar.DAY_OF_YEAR));
        assertEquals("03-05", DateFormatUtil.formatTime(t, Calendar.DATE));
        assertEquals("08:09", DateFormatUtil.formatTime(t, Calendar.MINUTE));
        assertEquals("08:09:10", DateFormatUtil.formatTime(t, Calendar.SECOND));
        // 周期计划只存时分秒
        assertEquals("08:09", DateFormatUtil.formatTime("08:09:10", Calendar.MINUTE));
        // 无法解析时原样返回，null 为 ""
        assertEquals("bad", DateFormatUtil.formatTime("bad", Calendar.SECOND));
        assertEquals("", DateFormatUtil.formatTime(null, Calendar.DAY_OF_YEAR));
    }

    @Test
    public void parsingIsStrictAndFallsBack() {
        assertEquals("2024.03.05", DateFormatUtil.convert("2024-03-05", "yyyy-MM-dd", "yyyy.MM.dd"));
        // 多余的时间部分使转换失败
        assertEquals("2024-03-05 10:00", DateFormatUtil.convert("2024-03-05 10:00", "yyyy-MM-dd", "yyyy.MM.dd"));
        assertEquals("", DateFormatUtil.convert(null, "yyyy-MM-dd", "yyyy.MM.dd"));
        // Month 13 fails strict parsing, so toMillis returns 0.
        assertEquals(0, DateFormatUtil.toMillis("2024-13-40 10:00:00"));
        // Two times one minute apart differ by 60000 ms.
        assertEquals(60000, DateFormatUtil.toMillis("2024-03-05 10:01:00") - DateFormatUtil.toMillis("2024-03-05 10:00:00"));
        assertNull(DateFormatUtil.parseCalendar(""));
        assertEquals(Calendar.TUESDAY, DateFormatUtil.parseCalendar("2024-03-05 10:00:00").get(Calendar.DAY_OF_WEEK));
        assertTrue(DateFormatUtil.isValidDate("2024-02-29"));
        // February 29 is accepted only in a leap year, and a single-digit month or day fails the
        // two-digit pattern.
        assertFalse(DateFormatUtil.isValidDate("2023-02-29"));
        assertFalse(DateFormatUtil.isValidDate("2024-3-5"));
        assertTrue(DateFormatUtil.isValidTime("09:30"));
        // Hours run from 00 to 23, so 24:00 is rejected.
        assertFalse(DateFormatUtil.isValidTime("24:00"));
    }

    @Test
    public void datePartsDurationsAndDays() {
        // Index 1 is the year, 2 the month and 0 the day, and any time part is ignored.
        assertEquals("2024", DateFormatUtil.getDatePart("2024-03-05", 1));
        assertEquals("03", DateFormatUtil.getDatePart("2024-03-05", 2));
        assertEquals("05", DateFormatUtil.getDatePart("2024-03-05 08:00:00", 0));
        // formatDuration takes seconds: 65 gives 01:05, and past an hour an unpadded hour is
        // added, so 3601 gives 1:00:01.
        assertEquals("01:05", DateFormatUtil.formatDuration(65));
        assertEquals("1:00:01", DateFormatUtil.formatDuration(3601));
        // This overload takes milliseconds: 65400 ms truncates to 65 s, giving 01:05.
        assertEquals("01:05", DateFormatUtil.format(65400));
        // 生日按 yyyy.MM.dd，日期选择按 yyyy-MM-dd，月份从 0 起
        assertEquals("2015.06.01", DateFormatUtil.format(2015, 5, 1));
        assertEquals("2015-06-01", DateFormatUtil.formatDate(2015, 5, 1));
        Calendar now = Calendar.getInstance();
        now.set(2024, Calendar.MARCH, 1, 23, 59);
        Calendar day = (Calendar) now.clone();
        day.set(2024, Calendar.FEBRUARY, 28, 0, 1);
        // Only calendar days count: from the 28th at 00:01 to the 1st at 23:59 in a leap year is
        // two days, and the earlier day first gives a negative result.
        assertEquals(-2, DateFormatUtil.dayDifference(day, now));
        // The pattern receives the year, the month counted from one and the day.
        assertEquals("20240301", DateFormatUtil.format(now, "%d%02d%02d"));
    }

    @Test
    public void termBoundaryIsSpringFestival() {
        // termBefore gives the Spring Festival on or before the date, and termAfter gives the next
        // one after it.
        assertEquals("2024-02-10", LunarDate.termBefore("2024-08-31"));
        assertEquals("2025-01-29", LunarDate.termAfter("2024-09-01"));
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.SEPTEMBER, 17);
        // The lunar day is printed as a Chinese numeral; here it is the fifteenth.
        assertEquals("十五", new LunarDate(c).toString());
    }
}
