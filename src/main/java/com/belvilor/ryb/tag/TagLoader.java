/*
 * Builds list loaders for tag items and sends requests that add a custom tag. Each factory creates
 * a loader for one of the three message tags and attaches the caller's callback before returning
 * it. The superclass is given the TagItem type and the "labelList" key. addTag wraps the name in a
 * TagAddRequest. That request serializes itself through toJson and is sent with the inherited
 * sendRequest.
 */
package com.belvilor.ryb.tag;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.function.request.AbilityListHandler.MessageCallback;
import com.belvilor.app.core.json.request.NoOpRequest;

/**
 * 标签加载
 */
public class TagLoader extends AbilityListHandler<TagItem> {

    /**
     * 获取推荐标签
     */
    public static final String RECOMMEND_TAG = "MSG_TAG_RECOMMEND";

    /**
     * 获取用户历史标签
     */
    public static final String PERSONAL_TAG = "MSG_TAG_PERSONAL";

    /**
     * 联想获取标签
     */
    public static final String FILTER_TAG = "MSG_TAG_FILTER";

    /**
     * 构造器
     */
    private TagLoader(String tag) {
        // All three loaders share this private constructor and the "labelList" key with TagItem
        // items; they differ only in the message tag, which is always one of the three constants.
        super(tag, TagItem.class, "labelList");
    }

    /**
     * 加载联想标签
     */
    public static TagLoader createFilter(MessageCallback<TagItem> callback) {
        TagLoader loader = new TagLoader(FILTER_TAG);
        // The callback is attached right after construction, so every factory returns a loader
        // that already reports to the caller.
        loader.setCallback(callback);
        return loader;
    }

    /**
     * 加载个人标签
     */
    public static TagLoader createPersonal(MessageCallback<TagItem> callback) {
        TagLoader loader = new TagLoader(PERSONAL_TAG);
        loader.setCallback(callback);
        return loader;
    }

    /**
     * 加载推荐标签
     */
    public static TagLoader createRecommend(MessageCallback<TagItem> callback) {
        TagLoader loader = new TagLoader(RECOMMEND_TAG);
        loader.setCallback(callback);
        return loader;
    }

    /**
     * 添加标签
     */
    public void addTag(String tagName) {

        TagAddRequest request = new TagAddRequest();
        // When tagName is null, putOpt in toJson leaves the "content" key out rather than writing
        // a null.
        request.content = tagName;

        sendRequest(request);
    }

    @Override
    protected void onDataLoaded(List<TagItem> data) {

    }

    /**
     * 添加标签 请求
     */
    private class TagAddRequest extends NoOpRequest {
        String content;

        @Override
        public JSONObject toJson() {
            // Starts from the parent request's parameters and adds only the tag name on top of
            // them.
            JSONObject param = super.toJson();
            try {
                param.putOpt("content", content);
            } catch (JSONException e) {
                // On a JSONException the error is logged, and the parameters are still returned
                // without "content".
                Logger.logException(e);
            }
            return param;
        }
    }
}
