/*
 * Holds the server's reply to a praise toggle, the praise record id and the updated count, and
 * converts it to and from JSON.
 */
package com.belvilor.ryb.praise;

import common.lib.base.model.ListItem;
import com.belvilor.app.util.Logger;

import lib.common.base.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞结果
 */
public class PraiseResult extends ListItem {

  private int praiseCount;
  private String praiseId;

  @Override
  public String getId() {
    // Never returns null, so toJson always writes a praiseId key.
    return StringUtils.nullToEmpty(praiseId);
  }

  public int getPraiseCount() {
    return praiseCount;
  }

  public void setPraiseCount(int praiseCount) {
    this.praiseCount = praiseCount;
  }

  public void setPraiseId(String praiseId) {
    this.praiseId = praiseId;
  }

  @Override
  public JSONObject toJson() {
    JSONObject json = super.toJson();

    try {
      json.putOpt("praiseId", getId());
      json.put("praiseCount", getPraiseCount());

    } catch (JSONException e) {
      Logger.logException(e);
    }

    return json;
  }

  @Override
  public void fromJson(JSONObject json) {
    super.fromJson(json);

    // Stops after the base has parsed when there is no JSON, which leaves the fields unchanged.
    if (null == json) {
      return;
    }

    // Missing keys yield an empty id and a count of 0.
    this.setPraiseId(json.optString("praiseId"));
    this.setPraiseCount(json.optInt("praiseCount"));
  }
}
