/*
 * Posts a growth record for student s1001 as the parent and writes a functionId 61 record with
 * verifyStatus 0 straight into the server's store. It then opens the third tab and checks that the
 * posted record is listed and the unconfirmed one is not.
 */
package com.belvilor.ryb.kindergarten.module.discovery;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Discovery tab lists the class's growth records, not face-detect results still awaiting confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")   // room for what other tests post in the same second
public class DiscoveryTest {

    /**
     * The parent both posts the record and views the tab.
     */
    private static final String PARENT = "13800000004";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void discoveryTabShowsClassGrowthRecords() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), PARENT);
        // The same student list goes into both records, so both concern the same child.
        JSONArray child = new JSONArray().put(new JSONObject().put("studentId", "s1001"));
        // This record is posted through the server's request path, as the app itself would post
        // it.
        Server.get().answer("MSG_GROW_RECORD_POST", new JSONObject().put("growRecordDesc", "小明学会了系鞋带")
                .put("studentList", child), PARENT);
        // what face recognition would write: photos still awaiting the family's confirmation
        Server.get().getStore().table("growRecords", "growRecordId").put(new JSONObject()
                .put("growRecordId", "gDisc61").put("functionId", 61).put("growRecordDesc", "待确认的识别照片")
                .put("userId", "u10000011").put("s", child).put("verifyStatus", 0));

        ((ViewGroup) AppDriver.view(main, "screens_tab_bar")).getChildAt(2).performClick();
        // The whole window is searched, because the tab's list is not looked up by id.
        View root = main.getWindow().getDecorView();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(root, "小明学会了系鞋带") != null, 10000));
        // Checked only once, after the posted record has shown, so the list has loaded before the
        // absence counts.
        assertNull(AppDriver.withText(root, "待确认的识别照片"));
    }
}
