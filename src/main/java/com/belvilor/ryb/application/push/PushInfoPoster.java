/*
 * Sends the user id and push client id to the server as a silent DataHandler request. The result
 * comes back through the callback the caller sets, which PushCenter uses to mark the id as posted.
 */
package com.belvilor.ryb.application.push;

import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报个推CID信息
 *
 */
public class PushInfoPoster extends DataHandler {

    public static final String POST_MESSAGE_NAME = "MSG_PUSH_INFO_POST";

    public PushInfoPoster() {
        super(POST_MESSAGE_NAME);

        setSilent(true);
    }

    /**
     * 上报 CID
     *
     * @param account 用户标识
     * @param clientId 个推的clientId
     */
    public void postInfo(String account, String clientId) {
        PushInfoRequest request = new PushInfoRequest();
        request.userId = account;
        request.pushUserId = clientId;
        send(request);
    }

    /**
     * 上报信息请求
     *
     */
    private class PushInfoRequest extends NoOpRequest {
        // 用户标识
        String userId;

        // 个推的clientId
        String pushUserId;

        int pushType = 1;

        @Override
        public JSONObject toJson() {
            JSONObject req = super.toJson();

            try {
                // putOpt skips a null userId or pushUserId, while pushType is always written; a
                // JSONException is logged and the partly filled object is still returned.
                req.putOpt("userId", userId);
                req.put("pushType", pushType);
                req.putOpt("pushUserId", pushUserId);
            } catch (JSONException e) {
                Logger.logException(e);
            }

            return req;
        }
    }
}
