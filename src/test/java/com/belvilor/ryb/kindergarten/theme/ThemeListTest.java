/*
 * Robolectric tests cover a class's teaching themes, at a tall screen height so the feed's lower
 * cards are laid out. Each test first binds themes to class c201 straight through the server with
 * body(), then drives the UI. One test opens a theme's feed from the theme list and checks its
 * tagged moment and task card. The others use the theme and activity managers to delete, or rename
 * then delete, two rows one after the other. position() and shows() locate themes and text in the
 * view tree.
 */
package com.belvilor.ryb.kindergarten.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.dialog.InputDialog;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.theme.activity.ActivityItem;
import com.belvilor.ryb.kindergarten.growth.GrowRecordTest;
import com.belvilor.ryb.kindergarten.moment.MomentExtraInfo;
import com.belvilor.ryb.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** A teacher opens the class's themes from "Me", then a theme's feed with the moments tagged with its activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")   // room below the cover for the moment and the task
public class ThemeListTest {

    private static final String TEACHER = "13800000005";   // 刘老师, 中一班 c201

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void themeListOpensTheFeedOfTheTheme() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        // Binding library theme lib02 returns the class's own theme id, which the rest of the test
        // uses.
        String themeId = body("MSG_THEME_ADD", new JSONObject().put("classId", "c201")
                .put("themeList", new JSONArray().put(new JSONObject().put("themeId", "lib02"))))
                .getJSONArray("themeList").getJSONObject(0).getString("themeId");
        ActivityItem activity = new ActivityItem();
        // The activity created under the theme is read back into an ActivityItem, so it can label
        // both the moment and the task.
        activity.fromJson(body("MSG_THEME_ACTIVITY_SET", new JSONObject().put("type", 1)
                .put("themeId", themeId).put("activityName", "放风筝")));
        ClassInfo cls = new ClassInfo();
        cls.setClassId("c201");
        MomentExtraInfo moment = new MomentExtraInfo();   // as the publish form sends a moment with a theme activity
        moment.setTitle("风筝飞得好高" + themeId);
        moment.setClasses(Collections.singletonList(cls));
        // The moment carries the activity twice, as a label entity and as its activityId.
        moment.addLabel(activity.toEntity());
        moment.setActivityId(activity.getId());
        body("MSG_CLASS_DYNAMIC_POST", moment.toJson());
        // A task labelled with the same activity becomes a card in the feed; its one completion
        // gives the work count checked below.
        String taskId = body("MSG_PARENTAGE_TASK_POST", new JSONObject().put("taskDesc", "回家放风筝" + themeId)
                .put("classList", new JSONArray().put(cls.toJson()))
                .put("labelList", new JSONArray().put(activity.toEntity().toJson()))).getString("taskId");
        body("MSG_PARENTAGE_COMPLETION_POST", new JSONObject().put("taskId", taskId).put("completion", "风筝做好了"));   // a work on the task
        // A moment with no theme label is the negative case: the feed must not show it.
        body("MSG_CLASS_DYNAMIC_POST", new JSONObject().put("dynDesc", "没有主题的动态" + themeId)
                .put("classList", new JSONArray().put(cls.toJson())));

        PlaceHolderActivity.start(ThemeListFragment.class);
        Activity page = AppDriver.follow(main);
        ListView list = (ListView) AppDriver.view(page, "list_view");
        // The themeId in each title and id keeps these checks apart from data that earlier tests
        // left on the shared server.
        assertTrue(AppDriver.waitUntil(() -> position(list, themeId) >= 0, 10000));
        assertTrue(shows(page.getWindow().getDecorView(), "中班"));
        list.performItemClick(null, position(list, themeId), 0);

        Activity detail = AppDriver.follow(page);
        View root = detail.getWindow().getDecorView();
        assertTrue(AppDriver.waitUntil(() -> shows(root, "风筝飞得好高" + themeId), 10000));
        assertTrue(shows(root, "我爱我家"));
        assertFalse(shows(root, "没有主题的动态" + themeId));
        assertTrue(shows(root, "1份作品"));   // the task card counts the task's works

        ((View) AppDriver.withText(root, "回家放风筝" + themeId).getParent()).performClick();   // the task card opens its task
        // Robolectric records started intents instead of launching them, so the task id is read
        // from the x_id extra.
        assertEquals(taskId, Shadows.shadowOf(detail).getNextStartedActivity().getStringExtra("x_id"));
        GrowRecordTest.menu(detail, "写笔记");   // the theme's own menu: a note on it
        // The note page receives the theme in its NOTE_INFO extra; the test checks only that the
        // extra contains the theme id.
        assertTrue(Shadows.shadowOf(detail).getNextStartedActivity().getStringExtra("NOTE_INFO").contains(themeId));
    }

    @Test
    public void managerDeletesTwoThemesOneAfterTheOther() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        JSONArray added = body("MSG_THEME_ADD", new JSONObject().put("classId", "c201").put("themeList", new JSONArray()
                .put(new JSONObject().put("themeId", "lib01")).put(new JSONObject().put("themeId", "lib02"))))
                .getJSONArray("themeList");

        // The manager opens only once the theme page lists at least the two bound themes.
        ListView list = (ListView) AppDriver.view(openManager(main, 2), "list_view");
        int count = list.getAdapter().getCount();
        for (int i = 0; i < 2; i++) {   // the bound themes, one after the other
            int at = position(list, added.getJSONObject(i).getString("themeId"));
            // getChildAt takes an index among visible rows, so the adapter position is shifted by
            // the first visible position. For example, position 5 with first visible 3 is child 2.
            list.getChildAt(at - list.getFirstVisiblePosition()).findViewById(R.id.btn_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            // Expected rows after round i: count - 1 after the first round, count - 2 after the
            // second. The wait is not asserted; the final assertions check the outcome.
            int left = count - i - 1;
            AppDriver.waitUntil(() -> list.getAdapter().getCount() == left, 10000);
            // A short settle after each delete lets the list refresh before the next row is looked
            // up.
            AppDriver.settle(100);
        }
        assertEquals(count - 2, list.getAdapter().getCount());
        // Only the second theme's absence is checked by id; the count check covers the first.
        assertEquals(-1, position(list, added.getJSONObject(1).getString("themeId")));
    }

    @Test
    public void activityManagerRenamesThenDeletesTwoActivitiesOneAfterTheOther() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        String themeId = body("MSG_THEME_ADD", new JSONObject().put("classId", "c201").put("themeList", new JSONArray()
                .put(new JSONObject().put("themeId", "lib01")))).getJSONArray("themeList").getJSONObject(0).getString("themeId");

        Activity manager = openManager(main, 1);
        ListView themes = (ListView) AppDriver.view(manager, "list_view");
        themes.performItemClick(null, position(themes, themeId), 0);   // the theme's activities: 找春天, 种小花
        // The theme's activity list is on the page that the item click opened.
        ListView list = (ListView) AppDriver.view(AppDriver.follow(manager), "list_view");
        for (int i = 0; i < 2; i++) {   // both renamed, one after the other
            // Row i's edit button opens an InputDialog, where the new name is set and confirmed.
            list.getChildAt(i).findViewById(R.id.btn_edit).performClick();
            InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
            dialog.setInputText("新活动" + i);
            dialog.findViewById(R.id.confirm).performClick();
            String name = "新活动" + i;
            // The name goes into a local variable because the lambda cannot capture the changing
            // loop variable i.
            AppDriver.waitUntil(() -> AppDriver.withText(list, name) != null, 10000);
        }
        assertNotNull(AppDriver.withText(list, "新活动0"));
        assertNotNull(AppDriver.withText(list, "新活动1"));
        for (int i = 0; i < 2; i++) {   // then both deleted, one after the other
            // Always the top row: after each delete, the remaining activity moves up to index 0.
            list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            // Two activities, so 1 and then 0 rows should remain.
            int left = 1 - i;
            AppDriver.waitUntil(() -> list.getAdapter().getCount() == left, 10000);
            AppDriver.settle(100);
        }
        assertEquals(0, list.getAdapter().getCount());
    }

    /** The theme page once it lists the given number of themes, then its manager (绑定/添加). */
    private static Activity openManager(Activity main, int themes) {
        PlaceHolderActivity.start(ThemeManagerFragment.class);
        Activity page = AppDriver.follow(main);
        ViewGroup rows = (ViewGroup) AppDriver.view(page, "layout_theme");
        // Waits for at least the given number of theme rows in layout_theme before opening the
        // manager.
        assertTrue(AppDriver.waitUntil(() -> rows.getChildCount() >= themes, 10000));
        AppDriver.view(page, "btn_theme_manager").performClick();
        return AppDriver.follow(page);
    }

    private static JSONObject body(String msgType, JSONObject body) {
        // Sends as TEACHER and returns MsgBody, or null when the answer has none, through
        // optJSONObject.
        return Server.get().answer(msgType, body, TEACHER).optJSONObject("MsgBody");
    }

    private static int position(ListView list, String themeId) {
        // Scans every adapter position, headers included, so the result fits getItemAtPosition and
        // performItemClick. It returns -1 when the id is absent or no adapter is set.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ThemeInfo && themeId.equals(((ThemeInfo) item).getId())) return i;
        }
        return -1;
    }

    private static boolean shows(View v, String text) {
        // A depth-first substring match on any TextView, so a longer text that contains the string
        // also counts.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
