/*
 * Loads theme stats groups under list key "themeResStatList" and orders them by begin date.
 * loadThemeStats narrows the query to one theme through a "themeId" field and, optionally, a date
 * range.
 */
package com.belvilor.ryb.kindergarten.ability.growth.statistics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lib.common.base.util.StringUtils;

/**
 * 主题成长数据请求
 */
public class ThemeResStatRequest extends ResStatRequest<GrowthTheme> {

    public static final String MSG_TYPE = "MSG_THEME_RES_STAT";

    /**
     * 构造主题成长数据请求
     */
    public ThemeResStatRequest() {
        super(MSG_TYPE, GrowthTheme.class, "themeResStatList");
    }

    /**
     * 加载主题下面的统计数据
     *
     * @param classId 班级ID
     * @param themeId 主题ID
     */
    public void loadThemeStats(String classId, String themeId) {
        // Passes no date range, so no begin or end date is sent.
        loadThemeStats(classId, themeId, null);
    }

    /**
     * 加载主题统计数据
     *
     * @param classId 班级ID
     * @param themeId 主题ID
     * @param dateRange 查询日期范围
     */
    public void loadThemeStats(String classId, String themeId, String[] dateRange) {
        // The theme id is sent under "themeId"; a null id is left out.
        QueryParams params = new QueryParams(classId, "themeId");
        params.setDateRange(dateRange);
        params.setExtraValue(themeId);
        sendRequest(params);
    }

    @Override
    protected void onDataLoaded(List<GrowthTheme> items) {
        Collections.sort(items, new Comparator<GrowthTheme>() {
            @Override
            public int compare(GrowthTheme lh, GrowthTheme rh) {
                // The arguments are passed as (rh, lh), so the groups sort in the reverse of
                // StringUtils.compare's order on their begin dates.
                return StringUtils.compare(rh.getBeginDate(), lh.getBeginDate());
            }
        });
    }

}
