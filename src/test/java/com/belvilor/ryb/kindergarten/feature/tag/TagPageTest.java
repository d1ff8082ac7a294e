/*
 * Tests tags as a teacher. The first test seeds three posts through the server: a task and a
 * moment share one tag, and a second moment has another. It opens the tag page, clicks the shared
 * tag, and checks that the list shows only items with that tag. It also checks that tapping the
 * task row starts an activity carrying the task's id. The second test opens the task form, records
 * the picker request before following into it, picks a recommended tag and confirms. It then hands
 * the picker's result back to the form through the shadow, since Robolectric does not deliver
 * activity results on its own.
 */
package com.belvilor.ryb.kindergarten.feature.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.parentage.task.TaskPublishFragment;
import com.belvilor.ryb.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Tags: the tag page from "Me" (function 1001: a tag lists what is labelled with it) and the tag picker of a post form. */
@RunWith(RobolectricTestRunner.class)
public class TagPageTest {

    /**
     * The account used to sign in and as the sender of every post.
     */
    private static final String TEACHER = "13800000001";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void pickedTagListsWhatIsLabelledWithIt() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        // The id from the task post's MsgBody is kept to compare with the extra of the detail
        // intent at the end.
        String taskId = post("MSG_PARENTAGE_TASK_POST", "taskDesc", "种一盆小葱", "户外活动")
                .getString("taskId");
        post("MSG_CLASS_DYNAMIC_POST", "dynDesc", "操场上放风筝", "户外活动");
        post("MSG_CLASS_DYNAMIC_POST", "dynDesc", "用树叶做书签", "手工制作");

        PlaceHolderActivity.start(TagFragment.class);
        Activity page = AppDriver.follow(main);
        View history = AppDriver.view(page, "layout_tag_history");
        // The wait on the history section shows the page has loaded. The click then targets the
        // recommend section, which is a separate view that can hold the same text.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(history, "户外活动") != null, 10000));   // my tags
        AppDriver.withText(AppDriver.view(page, "layout_tag_recommend"), "户外活动").performClick();

        Activity list = AppDriver.follow(page);
        View root = list.getWindow().getDecorView();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(root, "操场上放风筝") != null, 10000));
        // The moment under the other tag must be absent; this is checked only after the wait
        // above, so the list is already filled.
        assertNull(AppDriver.withText(root, "用树叶做书签"));
        // The task card is found by its works-count text, and its parent row is what receives the
        // click.
        View task = AppDriver.withText(root, "0份作品");
        assertNotNull(task);
        assertNotNull(AppDriver.withText(root, "种一盆小葱"));   // the task card shows the task
        ((View) task.getParent()).performClick();   // the task row opens the task by its id
        // The shadow's recorded intent is popped and inspected, so the detail activity itself is
        // never followed.
        Intent detail = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(taskId, detail.getStringExtra("x_id"));
    }

    /** The label row of the task form opens the tag picker; the picked tag comes back to the form. */
    @Test
    public void pickedTagComesBackToThePostForm() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        PlaceHolderActivity.start(TaskPublishFragment.class);   // as the home publish dialog does
        Activity form = AppDriver.follow(main);
        AppDriver.view(form, "piv_label").performClick();
        // The request is peeked, not consumed, so follow() can still open the picker. Its intent
        // is kept as the request passed to receiveResult later.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(form).peekNextStartedActivityForResult();
        Activity picker = AppDriver.follow(form);
        View recommend = AppDriver.view(picker, "layout_tag_recommend");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(recommend, "亲子阅读") != null, 10000));
        AppDriver.withText(recommend, "亲子阅读").performClick();
        AppDriver.withText(picker.getWindow().getDecorView(), "确定").performClick();

        ShadowActivity done = Shadows.shadowOf(picker);
        // Confirming must finish the picker. Its result code and intent are read from the shadow
        // and passed to the form.
        assertTrue(picker.isFinishing());
        Shadows.shadowOf(form).receiveResult(request.intent, done.getResultCode(), done.getResultIntent());
        assertNotNull(AppDriver.withText(AppDriver.view(form, "piv_label"), "亲子阅读"));
    }

    /**
     * Builds a body with the text under the given key, class c101 and one label of type 0 named by
     * tag. It sends the body as the teacher and returns MsgBody; getJSONObject throws if the
     * answer has none.
     */
    private static JSONObject post(String type, String textKey, String text, String tag) throws Exception {
        JSONObject body = new JSONObject().put(textKey, text)
                .put("classList", new JSONArray().put(new JSONObject().put("classId", "c101")))
                .put("labelList", new JSONArray().put(new JSONObject().put("name", tag).put("type", 0)));
        return Server.get().answer(type, body, TEACHER).getJSONObject("MsgBody");
    }
}
