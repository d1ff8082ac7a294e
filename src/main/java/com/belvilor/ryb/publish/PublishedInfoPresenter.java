/*
 * Base task that fetches one published item by sending a single contentId key-value request to the
 * URL given at construction, with the reply typed by dataCls.
 */
package com.belvilor.ryb.publish;

import com.belvilor.app.common.task.CancelableTask;
import common.lib.base.model.ListItem;
import com.belvilor.app.common.ability.model.KeyValueRequest;

/**
 * 发布内容获取
 * 
 */
public abstract class PublishedInfoPresenter<T extends ListItem> extends CancelableTask<T> {

    public PublishedInfoPresenter(String url, Class<T> dataCls) {
        super(url, dataCls);
    }

    /**
     * Sends the request with the contentId parameter.
     */
    public void loadByContentId(String id) {
        send(new KeyValueRequest("contentId", id));
    }
}
