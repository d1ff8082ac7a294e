/*
 * Signs a parent in against the in-process server, seeds data through Server.answer, and checks
 * what the growth timeline and its clip history draw. openTimeline first gives student s1001 an
 * imported face photo, then starts the timeline for that student and returns the activity it
 * opened. openRecord and find are static so VideoDetectTest can reuse them to reach a record's
 * detail page. The screens load their data asynchronously, so each check polls the view tree with
 * AppDriver.waitUntil, allowing up to 10 seconds.
 */
package com.belvilor.ryb.kindergarten.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A child's growth timeline shows the smart-capture panel (face photos imported → latest clips) and the records. */
@RunWith(RobolectricTestRunner.class)
public class StudentGrowthTest {

    /**
     * Account used by both tests here and by VideoDetectTest; openTimeline looks up student s1001
     * in this account's info after signing in with it.
     */
    static final String PARENT = "13800000004";

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test in the class, so every request the app makes has a server to
        // answer it.
        Server.ensureStarted();
    }

    @Test
    public void timelineShowsClipsAndRecords() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), PARENT);
        // The record is posted as the parent before the timeline opens, so it is among the records
        // the timeline loads.
        Server.get().answer("MSG_GROW_RECORD_POST", new JSONObject().put("growRecordDesc", "小明第一次自己吃饭")
                .put("studentList", new JSONArray().put(new JSONObject().put("studentId", "s1001"))), PARENT);
        View root = openTimeline(main).getWindow().getDecorView();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(root, "小明第一次自己吃饭") != null, 10000));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(root, "共1段精彩片段") != null, 10000));   // the seeded activity's clip
    }

    /** The panel's "view" opens the child's clip history, and an activity there opens its clips. */
    @Test
    public void clipHistoryOpensTheActivityClips() throws Exception {
        Activity timeline = openTimeline(AppDriver.signIn(AppDriver.launch(), PARENT));
        // The result is not asserted; the wait only holds the click back until the panel has
        // loaded, and that is when the panel's button is there to open the history.
        AppDriver.waitUntil(() -> AppDriver.withText(timeline.getWindow().getDecorView(), "共1段精彩片段") != null, 10000);
        AppDriver.view(timeline, "btn_operate").performClick();
        Activity history = AppDriver.follow(timeline);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(history.getWindow().getDecorView(), "户外游戏") != null, 10000));
        ListView list = find(history.getWindow().getDecorView(), ListView.class, null);
        // With the row index equal to the header count, the click lands on the first data row; for
        // one header, getChildAt(1) is clicked at position 1 with id 1.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, row);
        Activity clips = AppDriver.follow(history);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(clips.getWindow().getDecorView(), "王老师 创建于") != null, 10000));
        assertEquals(View.VISIBLE, AppDriver.view(clips, "btn_add_growth").getVisibility());
    }

    /** Gives the child an imported face photo and opens the child's timeline as callers do. */
    static Activity openTimeline(Activity main) throws Exception {
        // The face photo has to be imported before the timeline starts, because the panel shows
        // its clips only once a face photo exists.
        Server.get().answer("MSG_FACE_INFO_NOTIFY", new JSONObject().put("studentId", "s1001").put("resList",
                new JSONArray().put(new JSONObject().put("resId", "rFace1").put("resUrl", "http://localhost/f1.jpg"))), PARENT);
        // The timeline is started from the student object in the account info, and follow(main)
        // then returns the activity that main started.
        StudentGrowthFragment.startWithStudent(InfoManager.getInstance().getAccountInfo().findStudentById("s1001"));
        return AppDriver.follow(main);
    }

    /** Opens, as a tap on its row does, the timeline record showing the text. */
    public static Activity openRecord(Activity timeline, String text) {
        View root = timeline.getWindow().getDecorView();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(root, text) != null, 10000));
        // The search starts only after the text has appeared. The loop below climbs from the
        // TextView to the RecyclerView's direct child, which is the row itself, and clicks it as a
        // tap would.
        View row = find(root, TextView.class, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        return AppDriver.follow(timeline);
    }

    /** The first view of the class (a TextView with the text when one is given). */
    static <V extends View> V find(View v, Class<V> cls, String text) {
        // The search is depth-first and checks a view before its children. With a non-null text
        // the view is cast to TextView, so a text match only works when cls is TextView or a
        // subclass. For example, find(root, ListView.class, null) returns the first ListView
        // reached, and the method returns null when nothing matches.
        if (cls.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) return cls.cast(v);
        // The instanceof test in the loop condition ends the loop at once for leaf views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), cls, text);
            if (found != null) return found;
        }
        return null;
    }
}
