/*
 * Base list entry that adds a string id on top of the JSON data object, reading and writing it as
 * the "id" key alongside the superclass fields. copyFrom reuses the same JSON round trip to update
 * one item from another.
 */
package common.lib.base.model;

import org.json.JSONObject;

import java.util.List;

import lib.common.base.data.json.JsonArrayUtils;

/**
 * 列表条目：带 id 的 JSON 数据对象。id 用于去重、分页游标与缓存。
 * 以其他字段为 id 的子类覆盖 getId()。
 */
public class ListItem extends JsonArrayUtils {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 用另一个对象的内容更新本对象（经 JSON 复制；other 不是 JSON 数据对象时不变）
     */
    public void copyFrom(Object other) {
        // Copying from itself, or from an object that is not a JSON data object, is ignored.
        if (other instanceof JsonArrayUtils && other != this) {
            fromJson(((JsonArrayUtils) other).toJson());
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // putOpt skips a null id, so the key is then absent.
            json.putOpt("id", id);
        } catch (org.json.JSONException e) {
            // putOpt 对字符串值不会失败
        }
        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        // The id changes only when the key exists, so JSON without "id" keeps the current id.
        if (null != json && json.has("id")) {
            id = json.optString("id");
        }
    }

    /**
     * @return 列表中是否有该 id 的条目
     */
    public static boolean containsId(List<? extends ListItem> list, String id) {
        // A null list or null id gives false, and null entries are skipped.
        if (null == list || null == id) {
            return false;
        }
        for (ListItem item : list) {
            if (null != item && id.equals(item.getId())) {
                return true;
            }
        }
        return false;
    }
}
