/*
 * Parses server time strings and reformats dates, calendars and durations for display. Text input
 * goes through parse(String), which tries INPUT_FORMATS in order with a strict, whole-string
 * SimpleDateFormat and yields null on failure. The public methods then fall back to the original
 * text, 0 or null. Each call builds its own SimpleDateFormat, so no formatter is shared between
 * threads. dayDifference maps both calendars onto UTC midnights, so time of day and daylight
 * saving do not shift the count.
 */
package lib.common.base.util.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import lib.common.base.util.StringUtils;

/**
 * 日期时间的解析与格式化。服务端时间串为 yyyy-MM-dd HH:mm:ss。
 */
public final class DateFormatUtil {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /** 可识别的输入格式：完整时间、日期、或只有时分(秒) */
    private static final String[] INPUT_FORMATS = {DEFAULT_FORMAT, "yyyy-MM-dd HH:mm", DATE_FORMAT, "HH:mm:ss", "HH:mm"};

    private DateFormatUtil() {
    }

    /** 默认格式 yyyy-MM-dd HH:mm:ss */
    public static String format(Date date) {
        return format(date, DEFAULT_FORMAT);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** 把服务端时间串按 pattern 重新格式化，无法解析时原样返回（null 为 ""） */
    public static String format(String dateText, String pattern) {
        Date date = parse(dateText);
        return date == null ? StringUtils.nullToEmpty(dateText) : format(date, pattern);
    }

    /** 按 printf 格式输出年、月(1 起)、日，如 "%d%02d%02d" */
    public static String format(Calendar c, String printfPattern) {
        // MONTH is zero-based in Calendar, hence the +1 before formatting.
        return String.format(Locale.getDefault(), printfPattern,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** 生日格式 yyyy.MM.dd，month 从 0 起 */
    public static String format(int year, int month, int day) {
        return String.format(Locale.getDefault(), "%d.%02d.%02d", year, month + 1, day);
    }

    /** 播放位置(毫秒) -> mm:ss */
    public static String format(int millis) {
        // Integer division truncates: 1999 ms shows as 00:01.
        return formatDuration(millis / 1000);
    }

    /** 秒 -> mm:ss，满一小时为 H:mm:ss */
    public static String formatDuration(int seconds) {
        // Negative input is clamped to 0 and shows as 00:00.
        int s = Math.max(seconds, 0);
        if (s >= 3600) {
            // 3725 s gives 1 hour, 62 % 60 = 2 minutes and 5 seconds, so "1:02:05"; below an hour,
            // 125 s gives "02:05".
            return String.format(Locale.getDefault(), "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", s / 60, s % 60);
    }

    public static String formatDate(Calendar c) {
        return format(c.getTime(), DATE_FORMAT);
    }

    public static String formatDate(Date date) {
        return format(date, DATE_FORMAT);
    }

    /** yyyy-MM-dd，month 从 0 起 */
    public static String formatDate(int year, int month, int day) {
        return String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month + 1, day);
    }

    /**
     * 按 Calendar 字段给出的精度格式化时间串：YEAR -> yyyy，MONTH -> yyyy-MM，DATE -> MM-dd，
     * DAY_OF_YEAR -> yyyy-MM-dd，HOUR/HOUR_OF_DAY -> HH，MINUTE -> HH:mm，SECOND -> HH:mm:ss，
     * 其他为完整格式。无法解析时原样返回（null 为 ""）。
     */
    public static String formatTime(String dateTime, int field) {
        String pattern;
        switch (field) {
            case Calendar.YEAR:
                pattern = "yyyy";
                break;
            case Calendar.MONTH:
                pattern = "yyyy-MM";
                break;
            // Calendar.DATE is the same constant as DAY_OF_MONTH, so both select month-day.
            case Calendar.DATE:
                pattern = "MM-dd";
                break;
            case Calendar.DAY_OF_YEAR:
                pattern = DATE_FORMAT;
                break;
            case Calendar.HOUR:
            case Calendar.HOUR_OF_DAY:
                pattern = "HH";
                break;
            case Calendar.MINUTE:
                pattern = "HH:mm";
                break;
            case Calendar.SECOND:
                pattern = "HH:mm:ss";
                break;
            default:
                pattern = DEFAULT_FORMAT;
                break;
        }
        return format(dateTime, pattern);
    }

    /** 从 fromPattern 转为 toPattern，整串须符合 fromPattern，否则原样返回（null 为 ""） */
    public static String convert(String text, String fromPattern, String toPattern) {
        Date date = parse(text, fromPattern);
        return date == null ? StringUtils.nullToEmpty(text) : format(date, toPattern);
    }

    /** 时间串转毫秒，失败为 0 */
    public static long toMillis(String dateTime) {
        Date date = parse(dateTime);
        return date == null ? 0 : date.getTime();
    }

    /** 时间串转 Calendar，无法解析时为 null */
    public static Calendar parseCalendar(String dateTime) {
        Date date = parse(dateTime);
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /** 是否为 yyyy-MM-dd 日期 */
    public static boolean isValidDate(String text) {
        // The length check requires zero-padded month and day, since SimpleDateFormat would
        // otherwise accept single-digit numeric fields.
        return text != null && text.length() == 10 && parse(text, DATE_FORMAT) != null;
    }

    /** 是否为 HH:mm 时间 */
    public static boolean isValidTime(String text) {
        return text != null && text.length() == 5 && parse(text, "HH:mm") != null;
    }

    /** 取 yyyy-MM-dd 的一段：1 年，2 月，0 日；缺少时为 "" */
    public static String getDatePart(String date, int part) {
        if (date == null) {
            return "";
        }
        // Only the first ten characters are split, so a time part after the date is ignored.
        String[] parts = date.substring(0, Math.min(10, date.length())).split("-");
        // Any part other than 1 or 2 selects the day; text with too few dashes gives "" for the
        // missing pieces.
        int index = part == 1 ? 0 : (part == 2 ? 1 : 2);
        return index < parts.length ? parts[index] : "";
    }

    /** day 与 now 相差的自然日数，今天为 0，过去为负 */
    public static int dayDifference(Calendar day, Calendar now) {
        // A day one calendar date after now gives 1 regardless of the hour in either calendar.
        return (int) (epochDay(day) - epochDay(now));
    }

    private static long epochDay(Calendar c) {
        // A fresh UTC calendar with cleared fields holds only the year, month and day, so the
        // millis are an exact multiple of a day and the division counts whole days.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / 86400000L;
    }

    /** 依次尝试可识别的输入格式 */
    private static Date parse(String text) {
        // Order matters only as preference; because each attempt must consume the whole text, an
        // hour-minute string fails the date patterns and matches HH:mm, landing on the epoch day.
        for (String pattern : INPUT_FORMATS) {
            Date date = parse(text, pattern);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    /** 严格解析：整串须符合 pattern */
    private static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        // Non-lenient, so out-of-range fields such as month 13 fail instead of rolling over.
        sdf.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date date = sdf.parse(text, pos);
        // parse stops at the first unmatched character; requiring the index to reach the end
        // rejects trailing text, and on failure the index stays at 0.
        return pos.getIndex() == text.length() ? date : null;
    }
}
