/*
 * Sends one praise or unpraise request per setPraise call under the MSG_PRAISE_SET message name
 * and parses the reply into a PraiseResult. The caller's callback receives the result.
 */
package com.belvilor.ryb.praise;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞
 */
public class PraiseSetTask extends CancelableTask<PraiseResult> {

  public static final String MSG_NAME = "MSG_PRAISE_SET";

  public PraiseSetTask() {
    super(MSG_NAME, PraiseResult.class);
  }

  /**
   * 互动点赞
   */
  public void setPraise(int funcId, String contentId, String userId, boolean praise) {
    PraiseSetRequest request = new PraiseSetRequest();

    // true maps to 0 (praise) and false to 1 (cancel).
    request.type = praise ? 0 : 1;
    request.functionId = funcId;
    request.contentId = contentId;
    request.userId = userId;

    send(request);
  }

  private class PraiseSetRequest extends NoOpRequest {

    /**
     * 0-点赞，1-取消
     */
    int type;
    int functionId;
    String contentId;
    String userId;

    @Override
    public JSONObject toJson() {
      JSONObject json = super.toJson();

      try {
        json.put("functionId", functionId);
        json.put("type", type);
        // The user id goes out under the pUserId key, and putOpt drops a null user id or content
        // id from the body.
        json.putOpt("pUserId", userId);
        json.putOpt("contentId", contentId);
      } catch (JSONException e) {
        Logger.logException(e);
      }

      return json;
    }
  }
}
