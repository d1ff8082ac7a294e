/*
 * Display helpers for lists and detail pages. Avatars are loaded through ImageLoaderUtil with one
 * shared set of options that uses the default avatar for the loading, empty and failed states.
 * Server time strings are turned into relative or absolute text with DateFormatUtil; a parse
 * result of 0 gives an empty string. There are also a localized weekday date format and web-link
 * spans for body text.
 */
package com.belvilor.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.base.bean.abs.DeviceChannel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lib.common.base.util.time.DateFormatUtil;

/**
 * 列表与详情的显示辅助：头像加载和时间显示
 */
public class ImageLoader {

    private static final long MINUTE = 60 * 1000L;

    /**
     * MINUTE and HOUR are in milliseconds; formatRelative and dayIndex use them.
     */
    private static final long HOUR = 60 * MINUTE;

    /** 头像：默认头像占位，内存与磁盘缓存 */
    private static final DisplayImageOptions AVATAR_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_avatar_default)
            .showImageForEmptyUri(R.drawable.icon_avatar_default)
            .showImageOnFail(R.drawable.icon_avatar_default)
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(200))
            .build();

    /**
     * 加载头像或图片地址，地址为空时显示默认头像
     */
    public static void load(ImageView view, String url) {
        if (view != null) {
            ImageLoaderUtil.displayRawImage(view, url, AVATAR_OPTIONS);
        }
    }

    /**
     * 显示头像，名字框保持原有文字
     */
    public static void loadAvatar(ImageView avatarView, TextView nameView, String url) {
        // nameView is accepted but left as it is.
        load(avatarView, url);
    }

    /**
     * 显示人员的头像和名字；人员为空时显示默认头像并清空名字
     */
    public static void loadAvatar(ImageView avatarView, TextView nameView, DeviceChannel person) {
        if (nameView != null) {
            nameView.setText(person == null ? "" : person.getName());
        }
        // A null person loads a null URL, which shows the default avatar.
        load(avatarView, person == null ? null : person.getAvatarUrl());
    }

    /**
     * 服务器时间串的相对显示：刚刚、N分钟前、今天HH:mm、昨天 HH:mm、MM-dd HH:mm、yyyy-MM-dd；
     * 无法解析时为空串
     */
    public static String formatTime(String time) {
        return formatTime(time, false);
    }

    /**
     * @param absolute true时显示绝对时间：当年为MM-dd HH:mm，否则yyyy-MM-dd HH:mm
     */
    public static String formatTime(String time, boolean absolute) {
        long millis = DateFormatUtil.toMillis(time);
        if (millis == 0) {
            return "";
        }
        if (!absolute) {
            return formatRelative(millis);
        }
        // Compares calendar years in the default time zone, so a time in the current year drops
        // the year.
        boolean sameYear = get(millis, Calendar.YEAR) == get(System.currentTimeMillis(), Calendar.YEAR);
        return DateFormatUtil.format(new Date(millis), sameYear ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
    }

    public static String formatTime(Date date) {
        return date == null ? "" : formatRelative(date.getTime());
    }

    /**
     * yyyy-MM-dd日期显示为带星期的中文日期，如“2024年5月3日 星期五”；无法解析时原样返回
     */
    public static String formatDate(Context context, String date) {
        long millis = DateFormatUtil.toMillis(date);
        if (millis == 0) {
            // Returns the input unchanged, or an empty string for null, when it cannot be parsed.
            return date == null ? "" : date;
        }
        // The pattern comes from a string resource and is formatted with Locale.CHINA.
        return new SimpleDateFormat(context.getString(R.string.widgets_date_format), Locale.CHINA).format(new Date(millis));
    }

    /**
     * 正文中的网址变成链接
     */
    public static CharSequence formatContent(String content) {
        SpannableString text = new SpannableString(content == null ? "" : content);
        Linkify.addLinks(text, Linkify.WEB_URLS);
        return text;
    }

    private static String formatRelative(long millis) {
        long now = System.currentTimeMillis();
        long diff = now - millis;
        // Future times (diff < 0) skip both this branch and the minutes branch and go to the day
        // comparison.
        if (diff >= 0 && diff < MINUTE) {
            return "刚刚";
        }
        if (diff >= 0 && diff < HOUR) {
            // Integer division floors the value; for example, 150,000 ms / 60,000 = 2 gives
            // "2分钟前".
            return String.format(Locale.CHINA, "%d分钟前", diff / MINUTE);
        }
        Date date = new Date(millis);
        // The hour check runs first, so a time 40 minutes before midnight still reads as minutes
        // ago; at 2 hours across midnight the difference is 1 and gives the "昨天" form. A future
        // day gives a negative value and falls through to the year check.
        int days = dayIndex(now) - dayIndex(millis);
        if (days == 0) {
            return DateFormatUtil.format(date, "HH:mm");
        }
        if (days == 1) {
            return "昨天 " + DateFormatUtil.format(date, "HH:mm");
        }
        if (get(millis, Calendar.YEAR) == get(now, Calendar.YEAR)) {
            return DateFormatUtil.format(date, "MM-dd HH:mm");
        }
        return DateFormatUtil.format(date, "yyyy-MM-dd");
    }

    private static int get(long millis, int field) {
        // Uses the default time zone, matching dayIndex.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(field);
    }

    /** 本地时区的天序号，用于判断今天、昨天 */
    private static int dayIndex(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Shifting UTC millis by the zone and DST offsets before dividing by 86,400,000 gives a
        // local day count. For example, at +8h a time of 57,600,000 becomes 86,400,000, which is
        // day 1 (local midnight).
        return (int) ((millis + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / (24 * HOUR));
    }
}
