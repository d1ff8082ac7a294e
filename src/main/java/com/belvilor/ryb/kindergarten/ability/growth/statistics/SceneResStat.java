/*
 * Stats group for one scene type, identified by that type. It adds "sceneType" to the group JSON
 * and uses the number as its id.
 */
package com.belvilor.ryb.kindergarten.ability.growth.statistics;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;

/**
 * 标签模块统计数据
 *
 */
public class SceneResStat extends FamilyStatGroup {

    private int sceneType;

    @Override
    public String getName() {
        // Always empty, so the group title that SceneResStatAdapter shows for a scene is blank.
        return "";
    }

    @Override
    public String getId() {
        // The id is the scene type as decimal text: type 3 gives "3". A missing "sceneType" reads
        // as 0, which gives the id "0".
        return Integer.toString(getSceneType());
    }

    @Override
    public JSONObject toJson() {
        JSONObject jObject = super.toJson();

        try {
            jObject.put("sceneType", getSceneType());
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return jObject;
    }

    public int getSceneType() {
        return sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    @Override
    public void fromJson(JSONObject jObject) {
        super.fromJson(jObject);
        if (jObject != null) {
            setSceneType(jObject.optInt("sceneType"));
        }
    }
}
