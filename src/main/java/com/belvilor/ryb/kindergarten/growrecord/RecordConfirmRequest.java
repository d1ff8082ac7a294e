/*
 * Sends the server a grow record id together with a list of resources, under one fixed message
 * type. The caller passes both values to submit, which wraps them in a body. The body's toJson
 * adds them to the base JSON as growRecordId and resList. The outcome is reported through the
 * callback set on this handler.
 */
package com.belvilor.ryb.kindergarten.growrecord;

import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.util.Logger;

import lib.common.base.data.json.JsonArrayUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to confirm the resources of a grow record.
 */
public class RecordConfirmRequest extends DataHandler {

    /**
     * The DataHandler constructor receives this as the message type.
     */
    public static final String MESSAGE_TYPE = "MSG_GROW_RECORD_RES_CONFIRM";

    public RecordConfirmRequest() {
        super(MESSAGE_TYPE);
    }

    public void submit(String recordId, List<ResourceInfo> recordList) {
        ConfirmBody body = new ConfirmBody();
        body.recordId = recordId;
        body.records = recordList;
        send(body);
    }

    private class ConfirmBody extends NoOpRequest {
        String recordId;
        List<ResourceInfo> records;

        @Override
        public JSONObject toJson() {
            // If building the JSON fails, the exception is logged and the body is returned with
            // whatever fields were already added. putOpt skips null values.
            JSONObject body = super.toJson();
            try {
                body.putOpt("growRecordId", recordId);
                body.putOpt("resList", JsonArrayUtils.toJsonArray(records));
            } catch (JSONException e) {
                Logger.logException(e);
            }
            return body;
        }
    }
}
