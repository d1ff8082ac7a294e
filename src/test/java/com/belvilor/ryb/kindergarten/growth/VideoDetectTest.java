/*
 * Writes a functionId 62 growth record straight into the server's store, with one full video and
 * one clip at 5 to 20 seconds, and opens it through StudentGrowthTest's timeline helpers. The test
 * picks Edit from the detail page's more menu and waits for VideoDetectSelectDialog. It then
 * deletes the clip cell and checks that the record object now has verifyStatus 1 and no clips, and
 * that the full video remains. withId gathers every view carrying an id, and video builds the
 * resource JSON for both entries.
 */
package com.belvilor.ryb.kindergarten.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.growrecord.VideoDetectSelectDialog;
import com.belvilor.ryb.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A video-detect record shows its detected clips; editing drops the clips marked for removal. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetectTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void editingDropsTheMarkedClip() throws Exception {
        // what the smart camera box writes: the full recording and the clip it found the child in
        JSONObject record = Server.get().getStore().table("growRecords", "growRecordId").put(new JSONObject()
                .put("growRecordId", Server.get().getStore().newId("g")).put("functionId", 62)
                .put("growRecordDesc", "小明在滑滑梯").put("userId", "u10000011").put("recordTime", "2024-05-22 10:00:00")
                .put("s", new JSONArray().put(new JSONObject().put("studentId", "s1001")))
                .put("videoList", new JSONArray().put(video("rE6full")))
                .put("clipList", new JSONArray().put(video("rE6clip").put("clipStartTime", 5).put("clipEndTime", 20))));
        // openRecord taps the timeline row with this description and returns the detail activity
        // it started.
        Activity detail = StudentGrowthTest.openRecord(StudentGrowthTest.openTimeline(AppDriver.signIn(AppDriver.launch(),
                StudentGrowthTest.PARENT)), "小明在滑滑梯");
        View root = detail.getWindow().getDecorView();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(root, "精彩片段") != null, 10000));
        // The clip runs from 5 to 20, so its length shows as 20 − 5 = 15 seconds, "00:15".
        assertNotNull(AppDriver.withText(root, "00:15"));

        // The first ImageButton's parent is taken as the toolbar. Each of its children is cast to
        // ImageButton, so every child there has to be one.
        ViewGroup buttons = (ViewGroup) StudentGrowthTest.find(root, ImageButton.class, null).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Picks the button whose drawable was made from ic_btn_more_nor; Robolectric's
            // drawable shadow records the resource id it was created from.
            if (Shadows.shadowOf(((ImageButton) buttons.getChildAt(i)).getDrawable()).getCreatedFromResId()
                    == R.mipmap.ic_btn_more_nor) buttons.getChildAt(i).performClick();
        }
        // The menu is a PopupWindow, so it is read through the application shadow's latest popup
        // rather than from the activity's views.
        View menu = Shadows.shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView();
        StudentGrowthTest.find(menu, TextView.class, "编辑").performClick();
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VideoDetectSelectDialog, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives the dialog time to lay out its cells before they are searched.
        AppDriver.settle(500);
        // withId walks the tree depth-first, so the cells come back in their order in the view
        // tree.
        List<View> cells = withId(dialog.getWindow().getDecorView(), R.id.btn_delete, new ArrayList<>());
        assertEquals(2, cells.size());   // the full video and the clip, once each
        cells.get(1).performClick();   // the clip
        dialog.findViewById(R.id.btn_finish).performClick();

        // Polls the record object built above for up to 10 seconds until verifyStatus becomes 1;
        // optInt returns 0 while the key is absent.
        assertTrue(AppDriver.waitUntil(() -> record.optInt("verifyStatus") == 1, 10000));
        assertEquals(0, record.getJSONArray("clipList").length());
        assertEquals("rE6full", record.getJSONArray("videoList").getJSONObject(0).getString("resId"));
    }

    private static List<View> withId(View v, int id, List<View> found) {
        // Each view is checked before its children, and the same list passed in is filled and
        // returned.
        if (v.getId() == id) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            withId(((ViewGroup) v).getChildAt(i), id, found);
        }
        return found;
    }

    private static JSONObject video(String id) throws Exception {
        return new JSONObject().put("resId", id).put("resType", 2).put("resUrl", "http://localhost/" + id + ".mp4");
    }
}
