/*
 * Saves a list of photo entries into a Bundle as two parallel string lists, class names and JSON
 * text, and rebuilds the entries by reflection. restore expects the two lists written by save
 * under the same keys.
 */
package lib.base.common.photo;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import lib.common.base.model.PhotoInfo;

/**
 * 把图片列表存入 Bundle 并还原（保存状态、选择结果）
 */
public class PhotoListStore {

    private static final String KEY_TYPES = "photo_list_types";

    private static final String KEY_ITEMS = "photo_list_items";

    /**
     * 每项保存类名和 writeToJson()，还原时按类名重建
     */
    public static void save(List<? extends PhotoInfo> list, Bundle out) {
        ArrayList<String> types = new ArrayList<>();
        ArrayList<String> items = new ArrayList<>();
        if (list != null) {
            for (PhotoInfo photo : list) {
                types.add(photo.getClass().getName());
                items.add(photo.writeToJson().toString());
            }
        }
        // Both lists are written even when empty, so a null input restores as an empty list.
        out.putStringArrayList(KEY_TYPES, types);
        out.putStringArrayList(KEY_ITEMS, items);
    }

    /**
     * null 或没有保存过时返回空列表
     */
    public static List<PhotoInfo> restore(Bundle in) {
        List<PhotoInfo> list = new ArrayList<>();
        if (in == null) {
            return list;
        }
        ArrayList<String> types = in.getStringArrayList(KEY_TYPES);
        ArrayList<String> items = in.getStringArrayList(KEY_ITEMS);
        if (types == null || items == null) {
            return list;
        }
        // The loop stops at the shorter list, so lists of different lengths lose the extra
        // trailing entries.
        for (int i = 0; i < types.size() && i < items.size(); i++) {
            try {
                // Needs a no-argument constructor. A class that cannot be loaded, constructed or
                // cast, or an entry with bad JSON, is skipped with a warning, so the result can be
                // shorter than what was saved.
                PhotoInfo photo = (PhotoInfo) Class.forName(types.get(i)).getDeclaredConstructor().newInstance();
                photo.readFromJson(new JSONObject(items.get(i)));
                list.add(photo);
            } catch (ReflectiveOperationException | JSONException | ClassCastException e) {
                Log.w("PhotoListStore", "skip item " + types.get(i), e);
            }
        }
        return list;
    }
}
