/*
 * Base for objects that map themselves to and from JSON, plus static helpers that convert
 * collections of them. Subclasses override toJson and fromJson. parseJson, toString, clone and the
 * list parsers all go through those two methods, so a field missing from either is lost in every
 * conversion. Instances for parsing and cloning come from newInstance, which needs a no-argument
 * constructor but accepts a private one. Malformed JSON text is logged and leaves the object
 * unchanged or yields an empty list.
 */
package lib.common.base.data.json;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 数据对象基类，另带列表的转换方法。
 * 子类覆盖 toJson()（先调 super）和 fromJson(JSONObject)（先调 super）。
 */
public class JsonArrayUtils {

    private static final String TAG = "JsonArrayUtils";

    public JsonArrayUtils() {
    }

    /**
     * 转为 JSON 对象，不返回 null
     */
    public JSONObject toJson() {
        return new JSONObject();
    }

    /**
     * 从 JSON 对象读取字段，json 可为 null
     */
    public void fromJson(JSONObject json) {
    }

    /**
     * 从 JSON 文本读取；null、空或无效文本不改变对象
     */
    public void parseJson(String json) {
        if (json == null || json.isEmpty()) {
            return;
        }
        try {
            // Only JSONException is caught; any other exception thrown by a subclass's fromJson
            // propagates to the caller.
            fromJson(new JSONObject(json));
        } catch (JSONException e) {
            Log.w(TAG, "invalid json: " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * 每个元素的 toJson() 放入数组；null 返回 null（putOpt 时不写该键）
     */
    public static JSONArray toJsonArray(Collection<?> beans) {
        if (beans == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (Object bean : beans) {
            // Beans become their toJson() object; anything else, such as strings or numbers, is
            // put as it is.
            array.put(bean instanceof JsonArrayUtils ? ((JsonArrayUtils) bean).toJson() : bean);
        }
        return array;
    }

    /**
     * 列表转 JSON 文本
     */
    public static String toJson(Collection<?> beans) {
        JSONArray array = toJsonArray(beans);
        return array == null ? null : array.toString();
    }

    /**
     * 数组中每个对象生成一个 cls 实例；null 返回空列表
     */
    public static <T extends JsonArrayUtils> List<T> parseList(Class<T> cls, JSONArray array) {
        List<T> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject yields null for entries that are not objects, so strings, numbers and
            // nested arrays are skipped and the list can be shorter than the array.
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                // Throws IllegalArgumentException when cls has no no-argument constructor; the
                // text overload below catches only JSONException, so this still propagates.
                T bean = newInstance(cls);
                bean.fromJson(json);
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * 从 JSON 数组文本读取列表；null、空或无效文本返回空列表
     */
    public static <T extends JsonArrayUtils> List<T> parseList(Class<T> cls, String json) {
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            return parseList(cls, new JSONArray(json));
        } catch (JSONException e) {
            Log.w(TAG, "invalid json array: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * 复制列表（元素不复制）；null 返回空列表
     */
    public static <T> List<T> copyList(List<T> src) {
        return src == null ? new ArrayList<T>() : new ArrayList<>(src);
    }

    /**
     * 生成 [{key: v1}, {key: v2}, ...]；null 返回 null
     */
    public static JSONArray toKeyedArray(String key, Collection<String> values) {
        if (values == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String value : values) {
            JSONObject json = new JSONObject();
            try {
                json.put(key, value);
            } catch (JSONException e) {
                Log.w(TAG, e.getMessage());
            }
            // A failed put still appends the empty object, so the array always has one entry per
            // value.
            array.put(json);
        }
        return array;
    }

    /**
     * 经 toJson / fromJson 复制一个对象；null 返回 null
     */
    @SuppressWarnings("unchecked")
    public static <T extends JsonArrayUtils> T clone(T bean) {
        if (bean == null) {
            return null;
        }
        // Uses the runtime class, so a subclass instance is cloned as that subclass; only what its
        // toJson writes is carried over.
        T copy = newInstance((Class<T>) bean.getClass());
        copy.fromJson(bean.toJson());
        return copy;
    }

    private static <T> T newInstance(Class<T> cls) {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            // Allows private no-argument constructors, where CollectionUtils.newInstance would
            // return null.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no default constructor: " + cls.getName(), e);
        }
    }
}
