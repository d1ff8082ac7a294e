package com.belvilor.ryb.publish;

import com.belvilor.app.net.task.CancelableTask;
import com.belvilor.app.net.task.model.ListItem;
import com.belvilor.app.net.task.model.RequestParam;

/**
 * 发布内容获取
 * 
 */
public abstract class PublishedInfoPresenter<T extends ListItem> extends CancelableTask<T> {

    public PublishedInfoPresenter(String url, Class<T> dataCls) {
        super(url, dataCls);
    }

    /**
     * Only registers the contentId parameter. Nothing in this method starts the request.
     */
    public void loadByContentId(String id) {
        addParam(new RequestParam("contentId", id));
    }
}
