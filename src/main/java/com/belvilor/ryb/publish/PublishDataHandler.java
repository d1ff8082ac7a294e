/*
 * Sends each payload as a PayloadRequest that pairs it with the task id given at construction,
 * using the URL passed to the base handler.
 */
package com.belvilor.ryb.publish;

import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.component.http.request.PayloadRequest;

/**
 * 提交数据时附带构造时传入的任务ID
 */
public class PublishDataHandler extends DataHandler {

    private String taskId;

    public PublishDataHandler(String url, String taskId) {
        super(url);
        this.taskId = taskId;
    }

    @Override
    public void request(String payloadData) {
        send(new PayloadRequest(taskId, payloadData));
    }
}
