package com.belvilor.ryb.praise;

import com.belvilor.app.service.msg.AbilityListHandler;
import com.belvilor.app.service.msg.request.BaseRequest;
import com.belvilor.app.praise.Praise;
import com.belvilor.app.util.Logger;

import lib.app.base.util.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞列表加载
 */
public class PraiseListLoader extends AbilityListHandler<Praise> {

  public static final String MSG_NAME = "MSG_PRAISE_DETAIL";

  private int functionId;
  private String contentId;

  public PraiseListLoader() {
    super(MSG_NAME, Praise.class, "praiseList");
  }

  @Override
  protected BaseRequest createRequest(String requestTag) {
    BaseRequest request = new PraiseListRequest();
    request.setTag(requestTag);
    return request;
  }

  /**
   * Reversed arguments give newest first, as long as the time strings sort in time order.
   */
  @Override
  protected void sortList(List<Praise> list) {
    Collections.sort(list, new Comparator<Praise>() {

      @Override
      public int compare(Praise o1, Praise o2) {
        return StringUtils.compare(o2.getPraiseTime(), o1.getPraiseTime());
      }
    });
  }

  /**
   * Ids are stored before reload so the request built during reload carries them.
   */
  public void loadPraises(int funcId, String content) {
    this.functionId = funcId;
    this.contentId = content;

    super.reload();
  }

  /**
   * Reads the loader's fields when serialized, so it uses the latest loadPraises values.
   */
  private class PraiseListRequest extends BaseRequest {

    @Override
    public JSONObject toJson() {
      JSONObject json = super.toJson();

      try {
        json.put("functionId", functionId);
        // putOpt leaves the key out when contentId is null.
        json.putOpt("contentId", contentId);
      } catch (JSONException e) {
        Logger.logException(e);
      }

      return json;
    }
  }
}
