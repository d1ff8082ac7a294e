/*
 * Loads pages of Praise records for one piece of content through the AbilityListHandler base.
 * loadPraises records the function and content ids and then restarts from the first page. The base
 * builds each request through createRequest, and the inner request reads the stored ids when it is
 * serialized. Each loaded list is sorted in onDataLoaded.
 */
package com.belvilor.ryb.praise;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.component.message.request.BaseRequest;
import com.belvilor.app.praise.Praise;
import com.belvilor.app.util.Logger;

import lib.common.base.util.StringUtils;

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
    // The tag supplied by the base becomes the request key.
    BaseRequest request = new PraiseListRequest();
    request.setKey(requestTag);
    return request;
  }

  @Override
  protected void onDataLoaded(List<Praise> list) {
    Collections.sort(list, new Comparator<Praise>() {

      @Override
      public int compare(Praise o1, Praise o2) {
        // The arguments are swapped so that later praise times sort first.
        return StringUtils.compare(o2.getPraiseTime(), o1.getPraiseTime());
      }
    });
  }

  /**
   * Ids are stored before refresh so the request built during refresh carries them.
   */
  public void loadPraises(int funcId, String content) {
    this.functionId = funcId;
    this.contentId = content;

    super.refresh();
  }

  private class PraiseListRequest extends BaseRequest {

    @Override
    public JSONObject toJson() {
      JSONObject json = super.toJson();

      try {
        // functionId is always written, while putOpt leaves contentId out when it is null.
        json.put("functionId", functionId);
        json.putOpt("contentId", contentId);
      } catch (JSONException e) {
        Logger.logException(e);
      }

      return json;
    }
  }
}
