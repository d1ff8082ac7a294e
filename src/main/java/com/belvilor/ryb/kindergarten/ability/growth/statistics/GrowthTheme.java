/*
 * Holds one growth theme (id, name, begin date and end date) on top of the statistics group it
 * extends, and converts it to and from JSON. toJson and fromJson first call the superclass and
 * then write or read the four theme keys, so the theme fields travel in the same object as the
 * inherited data. getId and getName replace the group's identity with the theme id and a name that
 * embeds the raw date range. getDateRangeText builds a shorter, dotted date range for display.
 */
package com.belvilor.ryb.kindergarten.ability.growth.statistics;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;
import lib.common.base.util.time.DateFormatUtil;

/**
 * 成长主题实体类
 *
 */
public class GrowthTheme extends FamilyStatGroup {

    private static final String DATE_PATTERN_DASH = "yyyy-MM-dd";
    private static final String DATE_PATTERN_DOT = "yyyy.MM.dd";

    private String themeId;
    private String themeName;
    private String beginDate;
    private String endDate;

    @Override
    public JSONObject toJson() {
        // The JSON keys for the dates differ from the field names: they are themeBeginDate and
        // themeEndDate, the same keys fromJson reads. putOpt skips null values, so an unset field
        // is left out rather than written as null.
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.putOpt("themeId", getThemeId());
            jsonObject.putOpt("themeName", getThemeName());
            jsonObject.putOpt("themeBeginDate", getBeginDate());
            jsonObject.putOpt("themeEndDate", getEndDate());
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return jsonObject;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    @Override
    public String getId() {
        return getThemeId();
    }

    @Override
    public String getName() {
        // Unlike getDateRangeText, this does not shorten the dates, so any time part in the stored
        // strings appears in the name.
        return String.format(Locale.getDefault(), "%s(%s-%s)", getThemeName(), getBeginDate(), getEndDate());
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * 返回主题时间的简化显示
     *
     * @return  显示文本
     */
    public String getDateRangeText() {
        String barrelBegin = getBeginDate();
        // Keeps only the first 10 characters, the length of a yyyy-MM-dd date, so a value that
        // carries a time after the date still fits the dash pattern the conversion expects.
        if (barrelBegin != null && barrelBegin.length() > 10) {
            barrelBegin = barrelBegin.substring(0, 10);
        }
        barrelBegin = DateFormatUtil.convert(barrelBegin, DATE_PATTERN_DASH, DATE_PATTERN_DOT);

        String barrelEnd = getEndDate();
        if (barrelEnd != null && barrelEnd.length() > 10) {
            barrelEnd = barrelEnd.substring(0, 10);
        }
        barrelEnd = DateFormatUtil.convert(barrelEnd, DATE_PATTERN_DASH, DATE_PATTERN_DOT);

        // The result has the form "(yyyy.MM.dd - yyyy.MM.dd)", with spaces around the dash, unlike
        // getName.
        return String.format(Locale.getDefault(), "(%s - %s)", barrelBegin, barrelEnd);
    }

    public String getThemeId() {
        return themeId;
    }

    public String getThemeName() {
        return themeName;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        if (jsonObject != null) {
            // optString yields an empty string for a missing key, so a missing field becomes empty
            // rather than null. A null object leaves every field as it was.
            setThemeId(jsonObject.optString("themeId"));
            setThemeName(jsonObject.optString("themeName"));
            setBeginDate(jsonObject.optString("themeBeginDate"));
            setEndDate(jsonObject.optString("themeEndDate"));
        }
    }
}
