/*
 * Signs a teacher in and posts two moments to different classes and a parent-child task to class
 * c101. It then refreshes the Home feed and checks that only class c101's content is shown, along
 * with the task card and the publish button. The HomeFragment is taken from the activity's
 * fragment manager so that scrollToTop can be called on it after the first load has finished.
 */
package com.belvilor.ryb.kindergarten.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.server.Server;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Home tab shows the feed of the class chosen in its title, and staff get the publish button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")   // room for what other tests post in the same second
public class HomeFeedTest {

    /**
     * A staff account that can post to both classes; the publish button is expected to be visible
     * for it.
     */
    private static final String TEACHER = "13800000001";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void homeShowsTheChosenClassFeed() throws Exception {
        FragmentActivity main = (FragmentActivity) AppDriver.signIn(AppDriver.launch(), TEACHER);
        // Two moments go to different classes, and only the one for c101 should show in the feed.
        post("小一班今天画画", "c101");
        post("中一班今天唱歌", "c201");
        // The task for class c101 shows in the feed as a card with its works count, "0份作品".
        Server.get().answer("MSG_PARENTAGE_TASK_POST", new JSONObject().put("taskDesc", "和爸爸一起种花")
                .put("classList", new JSONArray().put(new JSONObject().put("classId", "c101"))), TEACHER);

        HomeFragment home = null;
        // Keeps the last HomeFragment found; if there were none, home would stay null and
        // scrollToTop would throw.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        PtrFrameLayout frame = (PtrFrameLayout) AppDriver.view(main, "layout_ptr_frame");
        // The result is not asserted; the wait only keeps the scroll from starting while the first
        // load is still running.
        AppDriver.waitUntil(() -> !frame.isRefreshing(), 5000);   // the first load, before the posts
        // scrollToTop brings in a fresh load, which picks up the posts made above.
        home.scrollToTop();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(main.getWindow().getDecorView(), "小一班今天画画") != null, 10000));
        // This absence check runs only once, right after the c101 moment has appeared, so by then
        // the feed has been reloaded.
        assertNull(AppDriver.withText(main.getWindow().getDecorView(), "中一班今天唱歌"));
        assertNotNull(AppDriver.withText(main.getWindow().getDecorView(), "0份作品"));   // the task card
        assertEquals(View.VISIBLE, AppDriver.view(main, "fab_add").getVisibility());
    }

    private static void post(String text, String classId) throws Exception {
        // Posts as the teacher a moment with this text to the single class given.
        Server.get().answer("MSG_CLASS_DYNAMIC_POST", new JSONObject().put("dynDesc", text)
                .put("classList", new JSONArray().put(new JSONObject().put("classId", classId))), TEACHER);
    }
}
