/*
 * Gives pinyin initials for Chinese names and orders names by a CHINA-locale Collator. Each Han
 * character is placed among the boundary characters by collation to pick its initial.
 */
package com.belvilor.app.text;

import java.text.Collator;
import java.util.Locale;

/**
 * 中文姓名的拼音首字母与排序
 */
public class NameUtils {

    /** 每个声母在GB2312拼音序中的第一个汉字 */
    private static final String BOUNDARIES = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";

    /**
     * Pairs by index with BOUNDARIES; both hold 23 characters, so charAt(i) stays in range, and
     * adding to one needs the same addition to the other.
     */
    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";

    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

    /**
     * 拼音首字母串（小写），例如"张三"为"zs"；字母转小写，数字保留，其他字符跳过
     */
    public static String getFirstLetters(String name) {
        StringBuilder letters = new StringBuilder();
        if (name == null) {
            return "";
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x80) {
                if (Character.isLetterOrDigit(c)) {
                    letters.append(Character.toLowerCase(c));
                }
            } else if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                char initial = initialOf(c);
                // 0 means the character sorts before the first boundary and adds nothing.
                if (initial != 0) {
                    letters.append(initial);
                }
            }
        }
        return letters.toString();
    }

    private static char initialOf(char c) {
        String s = String.valueOf(c);
        char initial = 0;
        // Locks on the shared static Collator so it is used from one thread at a time.
        synchronized (COLLATOR) {
            for (int i = 0; i < BOUNDARIES.length(); i++) {
                // Keeps the letter of the last boundary that does not sort after the character,
                // and stops at the first boundary that does.
                if (COLLATOR.compare(s, BOUNDARIES.substring(i, i + 1)) < 0) {
                    break;
                }
                initial = LETTERS.charAt(i);
            }
        }
        return initial;
    }

    /**
     * 按拼音顺序比较姓名，null排在最前
     */
    public static int compareNames(String a, String b) {
        if (a == null || b == null) {
            // Both null gives 0, a null a gives -1, and a null b gives 1.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        synchronized (COLLATOR) {
            return COLLATOR.compare(a, b);
        }
    }
}
