/*
 * Request bean holding resources that it merges by id and writes to JSON. addResources takes the
 * caller's list as it is when none is held yet. Otherwise it merges each entry through
 * addResource, which updates the item with a matching id or appends a new copy. toJson writes each
 * resource as resId, resSeq and resDesc under resList. toJsonWithResources replaces that array
 * with the full serialization, and fromJson reads resList back.
 */
package com.belvilor.ryb.publish;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.util.Logger;
import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

/**
 * 发布详情资源列表基类
 * 
 */
public class PublishedResourceList extends NoOpRequest {

    // 资源列表
    private List<ResourceInfo> resources;

    /**
     * @param resources
     *            要设置的 resources
     */
    public void addResources(List<ResourceInfo> resources) {

        // A null list is ignored.
        if (resources == null) {
            return;
        }

        if (this.resources == null) {
            // The caller's list becomes the stored list with no duplicate check; later addResource
            // calls append to it.
            setResources(resources);
            return;
        }

        for (ResourceInfo item : resources) {
            addResource(item);
        }

        return;
    }

    /**
     * @param resources
     *            要设置的 resources
     */
    public void setResources(List<ResourceInfo> resources) {
        this.resources = resources;
    }

    /**
     * @return 返回 resources。
     */
    public List<ResourceInfo> getResources() {
        return resources;
    }

    @Override
    public JSONObject toJson() {

        JSONObject json = super.toJson();
        try {
            // resList is written only for a non-empty list, so both null and empty leave the key
            // out.
            if (CollectionUtils.size(getResources()) > 0) {
                JSONArray ja = new JSONArray();
                List<ResourceInfo> items = getResources();
                for (int i = 0; i < items.size(); i++) {

                    ResourceInfo resource = items.get(i);

                    JSONObject element = new JSONObject();
                    // putOpt omits resId and resDesc when null; resSeq is always written.
                    element.putOpt("resId", resource.getId());
                    element.put("resSeq", resource.getSeq());
                    element.putOpt("resDesc", resource.getDesc());
                    ja.put(element);
                }
                json.put("resList", ja);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return json;
    }

    /**
     * 序列化 含资源列表
     */
    public JSONObject toJsonWithResources() {

        JSONObject json = toJson();
        try {
            // The short resList from toJson is removed first, so the key stays absent when the
            // list is empty.
            json.remove("resList");
            if (CollectionUtils.size(getResources()) > 0) {
                json.put("resList", JsonArrayUtils.toJsonArray((Collection<?>) getResources()));
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (json == null) {
            return;
        }

        // Only a present resList key replaces the list; a missing key keeps the current one.
        if (json.has("resList")) {
            setResources(
                    JsonArrayUtils.parseList(ResourceInfo.class, json.optJSONArray("resList")));
        }
    }

    /**
     * @param resource
     *            要设置的资源
     */
    public void addResource(ResourceInfo resource) {

        if (resource == null) {
            return;
        }

        if (resources == null) {
            resources = new ArrayList<>();
        }

        // Example: with ids [a, b] held, adding b overwrites the second entry through copyFrom and
        // adds nothing, while adding c appends a third.
        for (ResourceInfo item : resources) {
            if (StringUtils.isEqual(item.getId(), resource.getId())) {
                item.copyFrom(resource);
                return;
            }
        }

        // The appended entry is a new ResourceInfo filled by copyFrom, not the argument itself.
        ResourceInfo target = new ResourceInfo();
        target.copyFrom(resource);

        resources.add(target);
    }

}
