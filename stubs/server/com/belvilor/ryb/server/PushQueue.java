/*
 * Backend stand-in (stubs/server), not part of the app: the push queue that the Getui stand-in
 * (stubs/igexin) polls. Server features queue a push for a user with enqueue(); it goes to the
 * push client id the user registered (MSG_PUSH_INFO_POST) and waits there until that client
 * fetches it (PUSH_FETCH with its clientId).
 */
package com.belvilor.ryb.server;

import com.belvilor.ryb.server.Server.Call;
import com.belvilor.ryb.server.Server.Fail;
import com.belvilor.ryb.server.Server.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public final class PushQueue {

    private PushQueue() {
    }

    static void register(Map<String, Handler> h) {
        h.put("PUSH_FETCH", PushQueue::fetch);
    }

    /**
     * 给用户排一条推送：message 为推送 JSON（fid、cid、uid、title、content、type……），按端上的
     * 约定以 Base64 文本作为透传内容。用户没有登记推送 clientId 时不排，返回 false。
     */
    public static boolean enqueue(Store store, String userId, JSONObject message) throws JSONException {
        JSONObject client = store.table("pushClients", "userId").get(userId);
        if (client == null) {
            return false;
        }
        String clientId = client.optString("pushUserId");
        Store.Table queue = store.table("pushQueue", "clientId");
        JSONObject box = queue.get(clientId);
        if (box == null) {
            box = queue.put(new JSONObject().put("clientId", clientId).put("payloads", new JSONArray()));
        }
        box.getJSONArray("payloads").put(Base64.getEncoder()
                .encodeToString(message.toString().getBytes(StandardCharsets.UTF_8)));
        return true;
    }

    /** 取走该 clientId 待收的透传内容 */
    private static JSONObject fetch(Call c) throws Fail, JSONException {
        Store.Table queue = c.store.table("pushQueue", "clientId");
        JSONObject box = queue.get(c.need("clientId"));
        queue.remove(c.str("clientId"));
        return new JSONObject().put("payloads", box == null ? new JSONArray() : box.getJSONArray("payloads"));
    }
}
