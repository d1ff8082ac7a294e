/*
 * Pages articles through BaseListDataSource, building each request with an optional tag filter.
 * Setting a filter refreshes the list at once. The request reads the loader's current filter only
 * when it is serialized, so a refresh after setLabelFilter carries the new tag.
 */
package com.belvilor.ryb.kindergarten.feature.tag;

import com.belvilor.app.util.Logger;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.component.message.request.BaseRequest;
import com.belvilor.ryb.widget.BaseListDataSource;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListLoader extends BaseListDataSource<ArticleInfo> {
    // 标签过滤
    private TagItem labelFilter;

    public ArticleListLoader() {
        super("MSG_TAG_ARTICLE_FILTER", ArticleInfo.class, "articleList");
    }

    @Override
    protected BaseRequest createRequest(String action) {
        ArticleListRequest req = new ArticleListRequest();
        // The action passed in by the base class becomes the request key.
        req.setKey(action);
        return req;
    }

    public void setLabelFilter(TagItem labelFilter) {
        this.labelFilter = labelFilter;
        refresh();
    }

    /**
     * 按标签查询文章列表的请求对象
     */
    public class ArticleListRequest extends BaseRequest {
        @Override
        public JSONObject toJson() {
            JSONObject obj = super.toJson();
            try {
                // With no filter set, the labelInfo key is omitted.
                if (labelFilter != null) {
                    obj.put("labelInfo", labelFilter.toJson());
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }

            return obj;
        }
    }

    @Override
    public void onDataChanged() {

    }
}
