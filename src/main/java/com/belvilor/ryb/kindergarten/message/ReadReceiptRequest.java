package com.belvilor.ryb.kindergarten.message;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.core.json.request.NoOpRequest;

public class ReadReceiptRequest extends DataHandler {

    public static final String EVENT_BEEN_READ = "MSG_PERSONAL_MESSAGES_BEEN_READED";

    public ReadReceiptRequest() {
        // Sends under the event name EVENT_BEEN_READ.
        super(EVENT_BEEN_READ);
    }

    /**
     * Marks a whole type as read. msgId stays null, so the "msgId" key is left out.
     */
    public void sendReceiptForType(int type) {
        sendReceipt(type, null);
    }

    public void sendReceipt(int type, String msgId) {
        ReadReceiptParams params = new ReadReceiptParams();
        params.type = type;
        params.msgId = msgId;

        send(params);
    }

    class ReadReceiptParams extends NoOpRequest {
        int    type;
        String msgId;

        @Override
        public JSONObject toJson() {
            JSONObject object = super.toJson();

            try {
                object.put("type", type);
                // putOpt skips a null value, so "msgId" is present only for a single-message
                // receipt.
                object.putOpt("msgId", msgId);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            return object;
        }
    }
}
