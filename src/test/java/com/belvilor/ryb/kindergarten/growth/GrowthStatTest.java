/*
 * Checks the growth statistics list as a teacher. One grow record with a resource is posted for
 * child s1002, and the student list fragment is started in a placeholder activity. Once the
 * child's name shows, that row's teacher video count must not read "0".
 */
package com.belvilor.ryb.kindergarten.growth;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Growth statistics (no screen opens them; started as the missing growth main page would): the class list counts
 * each child's growth media.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthStatTest {

    private static final String TEACHER = "13800000001";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void classListCountsTeacherVideos() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        // Posted as the teacher, so the record counts toward the teacher-side figure the row
        // shows.
        Server.get().answer("MSG_GROW_RECORD_POST", new JSONObject().put("growRecordDesc", "小红的舞蹈")
                .put("studentList", new JSONArray().put(new JSONObject().put("studentId", "s1002")))
                .put("resList", new JSONArray().put(new JSONObject().put("resId", "r_rec01"))), TEACHER);
        PlaceHolderActivity.start(StudentGrowthListFragment.class);
        Activity page = AppDriver.follow(main);
        View root = page.getWindow().getDecorView();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(root, "李小红") != null, 10000));

        // Climbs from the name label through its parents until a view that holds
        // tv_video_count_tch is reached; that view is taken as the child's row.
        View row = StudentGrowthTest.find(root, TextView.class, "李小红");
        while (row.findViewById(R.id.tv_video_count_tch) == null) row = (View) row.getParent();
        // Compared as text, so any value other than exactly "0" passes.
        assertNotEquals("0", ((TextView) row.findViewById(R.id.tv_video_count_tch)).getText().toString());
    }
}
