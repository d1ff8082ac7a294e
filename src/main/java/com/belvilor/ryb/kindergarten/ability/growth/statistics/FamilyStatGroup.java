/*
 * Holds one named group of per-student resource stats and keeps that list ordered by score.
 * fromJson reads "familyResStatList" through setStats, so a parsed list comes out sorted, and
 * toJson writes the list back under the same key. Subclasses supply the name and any extra fields
 * of their own.
 */
package com.belvilor.ryb.kindergarten.ability.growth.statistics;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import common.lib.base.model.ListItem;
import com.belvilor.app.util.Logger;

import lib.common.base.data.json.JsonArrayUtils;

/**
 * 班级学生成长数据分组
 *
 */
public abstract class FamilyStatGroup extends ListItem {

    /**
     * Null until set, or when the JSON had no list; setStats sorts the given list in place rather
     * than copying it.
     */
    private List<StudentResStat> stats;

    public abstract String getName();

    @Override
    public JSONObject toJson() {
        JSONObject jObject = super.toJson();
        try {
            jObject.put("familyResStatList", JsonArrayUtils.toJsonArray(getStats()));
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return jObject;
    }

    /**
     * 设置分组下的学生列表
     *
     * @param stats 学生列表
     */
    public void setStats(List<StudentResStat> stats) {
        this.stats = stats;
        // Sorts the caller's list in place, lowest score first; a null list is left as it is.
        StudentResStat.sortByScore(this.stats);
    }

    /**
     * 获取分组下的学生列表
     *
     * @return 学生列表
     */
    public List<StudentResStat> getStats() {
        return stats;
    }

    @Override
    public void fromJson(JSONObject jObject) {
        super.fromJson(jObject);
        if (jObject != null) {
            setStats(JsonArrayUtils.parseList(StudentResStat.class, jObject.optJSONArray("familyResStatList")));
        }
    }
}
