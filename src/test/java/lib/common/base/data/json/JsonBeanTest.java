/*
 * Checks the JSON bean helpers mainly by round trips. A bean written by toString and read back by
 * parseJson must keep its fields, and JsonArrayUtils clones, parses and writes lists. Null, empty
 * or malformed input is expected to give an unchanged bean, an empty list or null rather than an
 * exception. Also checks MsgJsonBody's key and nested-list lookups, and that PhotoListStore
 * rebuilds selectable photo items from a Bundle. The plain Application config runs these tests
 * without the app's own application class.
 */
package lib.common.base.data.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.belvilor.app.plugin.image.select.browse.SelectPhotoItem;
import com.belvilor.base.bean.json.MsgJsonBody;
import com.belvilor.ryb.kindergarten.ability.entrance.EntranceRecord;
import com.belvilor.ryb.support.point.SignInResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lib.base.common.photo.PhotoListStore;
import lib.common.base.model.PhotoInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * JSON 数据对象：往返、列表解析、通用应答、图片列表保存
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonBeanTest {

    @Test
    public void beanRoundTripAndClone() {
        SignInResult result = new SignInResult();
        result.setDate("2024-09-02");
        result.setPoints(120);
        result.setContinueDays(3);

        SignInResult back = new SignInResult();
        // toString produces the JSON text that parseJson reads, so the two form a round trip.
        back.parseJson(result.toString());
        assertEquals("2024-09-02", back.getDate());
        assertEquals(120, back.getPoints());
        assertEquals(3, back.getContinueDays());

        // clone gives a distinct object with the same values, and a null bean in gives null out.
        SignInResult copy = JsonArrayUtils.clone(result);
        assertNotSame(result, copy);
        assertEquals(120, copy.getPoints());
        assertNull(JsonArrayUtils.clone((SignInResult) null));
    }

    @Test
    public void badTextLeavesBeanUnchanged() {
        SignInResult result = new SignInResult();
        result.setPoints(7);
        // Null, empty and malformed text each leave the points set earlier in place.
        result.parseJson(null);
        result.parseJson("");
        result.parseJson("{not json");
        assertEquals(7, result.getPoints());
    }

    @Test
    public void listParsing() throws Exception {
        // The string element in the middle is not an object and is skipped, so three elements
        // yield two records.
        JSONArray array = new JSONArray("[{\"cardId\":\"c1\",\"receiveType\":1},\"x\",{\"cardId\":\"c2\"}]");
        List<EntranceRecord> records = JsonArrayUtils.parseList(EntranceRecord.class, array);
        assertEquals(2, records.size());
        // A receiveType of 1 is expected to map to TYPE_ENTER.
        assertEquals(EntranceRecord.TYPE_ENTER, records.get(0).getType());

        // Writing the records out and parsing them again keeps their order and cardId.
        List<EntranceRecord> back = JsonArrayUtils.parseList(EntranceRecord.class, JsonArrayUtils.toJson(records));
        assertEquals("c2", back.get(1).getCardId());

        // Both overloads return an empty list, not null, for null, empty or malformed input.
        assertTrue(JsonArrayUtils.parseList(EntranceRecord.class, (JSONArray) null).isEmpty());
        assertTrue(JsonArrayUtils.parseList(EntranceRecord.class, "").isEmpty());
        assertTrue(JsonArrayUtils.parseList(EntranceRecord.class, "[oops").isEmpty());
        assertNull(JsonArrayUtils.toJsonArray(null));
        // toKeyedArray wraps each value in an object under the given key, keeping list order.
        assertEquals("[{\"themeId\":\"a\"},{\"themeId\":\"b\"}]",
                JsonArrayUtils.toKeyedArray("themeId", Arrays.asList("a", "b")).toString());
    }

    @Test
    public void msgBodyLookups() throws Exception {
        MsgJsonBody body = new MsgJsonBody();
        // A body that has read nothing returns null for any key.
        assertNull(body.getString("dynId"));

        body.fromJson(new JSONObject("{\"dynId\":\"d9\",\"growRecordList\":["
                + "{\"studentId\":\"s1\",\"growRecordId\":\"g1\"},{\"studentId\":\"s2\",\"growRecordId\":\"g2\"}]}"));
        assertEquals("d9", body.getString("dynId"));
        // Searches growRecordList for the item whose studentId is s2 and returns its growRecordId;
        // with no match the result is null.
        assertEquals("g2", body.findListItemValue("growRecordId", "growRecordList", "studentId", "s2"));
        assertNull(body.findListItemValue("growRecordId", "growRecordList", "studentId", "s3"));
    }

    @Test
    public void photoListStoreRebuildsItems() {
        SelectPhotoItem item = new SelectPhotoItem();
        item.setUrl("http://host/a.jpg");
        item.setSelected(true);

        Bundle bundle = new Bundle();
        // save writes the items into the bundle; restore rebuilds them as PhotoInfo, keeping the
        // concrete SelectPhotoItem type and its selected flag.
        PhotoListStore.save(Collections.singletonList(item), bundle);
        List<PhotoInfo> back = PhotoListStore.restore(bundle);
        assertEquals(1, back.size());
        SelectPhotoItem restored = (SelectPhotoItem) back.get(0);
        assertTrue(restored.isSelected());
        // 没有缩略图时预览取大图
        assertEquals("http://host/a.jpg", restored.getPreviewUrl());
        // A null bundle restores to an empty list.
        assertTrue(PhotoListStore.restore(null).isEmpty());
    }
}
