/*
 * Loads scene stats groups under list key "sceneResStatList" and orders them by scene type.
 * loadSceneStats narrows the query to one scene through a "sceneType" field and, optionally, a
 * date range.
 */
package com.belvilor.ryb.kindergarten.ability.growth.statistics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 标签成长数据请求
 */
public class SceneResStatRequest extends ResStatRequest<SceneResStat> {

    public static final String MSG_TYPE = "MSG_SCENE_RES_STAT";

    /**
     * 构造标签成长数据请求
     */
    public SceneResStatRequest() {
        super(MSG_TYPE, SceneResStat.class, "sceneResStatList");
    }

    /**
     * 加载班级下指定标签的统计数据
     *
     * @param classId 班级ID
     * @param sceneType 标签类型
     */
    public void loadSceneStats(String classId, String sceneType) {
        // Passes no date range, so the query carries no begin or end date.
        loadSceneStats(classId, sceneType, null);
    }

    /**
     * 加载标签统计数据
     *
     * @param classId 班级ID
     * @param sceneType 标签类型
     * @param dateRange 查询日期范围
     */
    public void loadSceneStats(String classId, String sceneType, String[] dateRange) {
        // The scene type is sent under "sceneType" as the given string; a null value is left out.
        QueryParams params = new QueryParams(classId, "sceneType");
        params.setDateRange(dateRange);
        params.setExtraValue(sceneType);
        sendRequest(params);
    }

    @Override
    protected void onDataLoaded(List<SceneResStat> items) {
        Collections.sort(items, new Comparator<SceneResStat>() {
            @Override
            public int compare(SceneResStat o1, SceneResStat o2) {
                // Ascending by scene type: groups of types 2, 0 and 1 come out as 0, 1, 2.
                return o1.getSceneType() - o2.getSceneType();
            }
        });
    }

}
