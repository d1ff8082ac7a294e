/*
 * Cancelable task that asks the server, through the "MSG_FACE_INFO_QUERY" message, for a student's
 * stored face resources. The reply is parsed as a PublishedResourceList and goes to the callback
 * set by the caller. query builds the parameters and sends them.
 */
package com.belvilor.ryb.kindergarten.b.faceimport;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.publish.PublishedResourceList;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceInfoQuery extends CancelableTask<PublishedResourceList> {
    private static final String messageName = "MSG_FACE_INFO_QUERY";

    public FaceInfoQuery() {
        super(messageName, PublishedResourceList.class);
    }

    public void query(String studentId) {
        FaceInfoQueryParams queryParams = new FaceInfoQueryParams();
        // The id is set before send, so the serialised request carries it. A null id is left out
        // by putOpt.
        queryParams.studentId = studentId;

        send(queryParams);
    }

    /**
     * Adds only the student id to what NoOpRequest serialises.
     */
    private class FaceInfoQueryParams extends NoOpRequest {
        String studentId;

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                json.putOpt("studentId", studentId);
            } catch (JSONException e) {
                Logger.logException(e);
            }
            return json;
        }
    }
}
