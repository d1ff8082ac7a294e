/*
 * Request/response message that reports an uploaded resource to the server under a fixed message
 * name and expects an acknowledgement. sendResource wraps a ResourceInfo in a payload and hands it
 * to the inherited send. The payload's toJson writes the resource's type, name, URL, preview URL
 * and optional description. For type-2 resources it also adds a transFlag: 0 when original is
 * true, 1 otherwise. The reply is typed as ResourceInfo and delivered to whatever callback the
 * caller set.
 */
package com.belvilor.ryb.d.p.media;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.util.Logger;
import lib.common.base.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app媒体资源同步消息通知
 */
public class ResNotifyMessage extends CancelableTask<ResourceInfo> {

    public static final String MESSAGE_NAME = "MSG_RES_NOTIFY";

    private static final int FLAG_OFF = 0;

    private static final int FLAG_ON = 1;

    /**
     * 构造函数
     */
    public ResNotifyMessage() {
        super(MESSAGE_NAME, ResourceInfo.class);
        this.setNeedsAck(true);
    }

    public void sendResource(ResourceInfo res) {
        // The single-argument form sends original as false, so a type-2 resource gets transFlag 1.
        sendResource(res, false);
    }

    public void sendResource(ResourceInfo res, boolean original) {
        NotifyPayload request = new NotifyPayload();
        request.resource = res;
        request.original = original;
        send(request);
    }

    private class NotifyPayload extends NoOpRequest {

        boolean original;

        ResourceInfo resource;

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();

            try {
                // transFlag is written only for type 2. With original=true it is FLAG_OFF (0),
                // with false FLAG_ON (1).
                if (resource.getType() == 2) {
                    json.put("transFlag", original ? FLAG_OFF : FLAG_ON);
                }

                json.put("resType", resource.getType());
                // putOpt skips null name, URL or preview URL instead of writing them.
                json.putOpt("resName", resource.getName());
                json.putOpt("resUrl", resource.getUrl());
                json.putOpt("resPreviewUrl", resource.getThumbUrl());
                // The description is sent only when it is non-empty, so an empty string is left
                // out as well as null.
                if (!StringUtils.isEmpty(resource.getDesc())) {
                    json.putOpt("resDesc", resource.getDesc());
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }

            return json;
        }
    }

}
