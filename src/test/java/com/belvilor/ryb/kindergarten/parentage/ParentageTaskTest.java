/*
 * Robolectric tests cover parentage tasks and the completions parents submit, against the shared
 * test server. Tests either drive the UI (publish form, detail menus, Messages tab) or set data up
 * directly with postTask and postCompletion. They then check the server's tasks and completions
 * tables through row(). open() reaches a detail through ActivityRouter, as a Home card or personal
 * message does, and waits until the expected text is shown. The UI steps that other suites share
 * come from GrowRecordTest and StudentGrowthTest.
 */
package com.belvilor.ryb.kindergarten.parentage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.ryb.account.LogoutManager;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.growth.GrowRecordTest;
import com.belvilor.ryb.kindergarten.growth.StudentGrowthTest;
import com.belvilor.ryb.kindergarten.list.ActivityRouter;
import com.belvilor.ryb.kindergarten.message.GameMessageCategory;
import com.belvilor.ryb.kindergarten.message.MessageTabFragment;
import com.belvilor.ryb.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Parentage tasks (publish, edit, delete, browse, view) and the completions parents submit for them. */
@RunWith(RobolectricTestRunner.class)
public class ParentageTaskTest {

    private static final String TEACHER = "13800000001", PARENT = "13800000004";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    /** The teacher publishes a task from the Home publish menu, edits it from its detail, then deletes it. */
    @Test
    public void teacherPublishesEditsAndDeletesATask() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        AppDriver.view(main, "fab_add").performClick();
        // The parenting entry of the publish menu dialog opens the task form.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_publish_parenting).performClick();
        Activity form = AppDriver.follow(main);
        AppDriver.type(form, "et_describe", "和爸爸妈妈一起包饺子");
        GrowRecordTest.tap(form, "发布");
        // The new task is found in the server's tasks table by its description; its taskId ties
        // the edit and delete steps to it.
        assertTrue(AppDriver.waitUntil(() -> row("tasks", "taskDesc", "和爸爸妈妈一起包饺子") != null, 10000));
        String id = row("tasks", "taskDesc", "和爸爸妈妈一起包饺子").getString("taskId");

        // Route type 30 is the type this file uses for every task detail.
        Activity detail = open(30, id, "和爸爸妈妈一起包饺子");
        GrowRecordTest.menu(detail, "编辑");
        Activity edit = AppDriver.follow(detail);
        assertEquals("和爸爸妈妈一起包饺子", ((TextView) AppDriver.view(edit, "et_describe")).getText().toString());
        AppDriver.type(edit, "et_describe", "和爸爸妈妈一起包馄饨");
        GrowRecordTest.tap(edit, "发布");
        assertTrue(AppDriver.waitUntil(() -> row("tasks", "taskDesc", "和爸爸妈妈一起包馄饨") != null, 10000));
        // The edit keeps the same taskId, so the stored task is updated rather than a second task
        // being created.
        assertEquals(id, row("tasks", "taskDesc", "和爸爸妈妈一起包馄饨").getString("taskId"));

        GrowRecordTest.menu(detail, "删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The delete counts as done once no tasks row has this id.
        assertTrue(AppDriver.waitUntil(() -> row("tasks", "taskId", id) == null, 10000));
    }

    /** A task that has completions is not deleted. */
    @Test
    public void taskWithCompletionsIsNotDeleted() throws Exception {
        // PARENT signs in first and TEACHER second, leaving the teacher signed in to attempt the
        // delete.
        signIn(PARENT, TEACHER);
        String id = postTask("画一张全家福");
        postCompletion(id, "我们家的全家福");
        Activity detail = open(30, id, "画一张全家福");
        GrowRecordTest.menu(detail, "删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The delete is refused: the latest dialog must be showing and contain the failure text.
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除失败") != null, 5000));
        // Gives any late delete request time to land before checking that the task is still
        // stored.
        AppDriver.settle(1000);
        assertNotNull(row("tasks", "taskId", id));
    }

    /** The Messages tab's task row lists the class's tasks; a task opens with the completions submitted for it. */
    @Test
    public void parentBrowsesTasksAndSeesCompletions() throws Exception {
        // The teacher signs in first and the parent last, so the parent browses tasks that were
        // posted directly as TEACHER.
        FragmentActivity main = (FragmentActivity) signIn(TEACHER, PARENT);
        String id = postTask("周末去公园找春天");
        postCompletion(id, "我们找到了迎春花");

        ((ViewGroup) AppDriver.view(main, "screens_tab_bar")).getChildAt(1).performClick();
        AppDriver.settle(500);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof MessageTabFragment)) continue;
            ListView rows = (ListView) f.getView().findViewById(R.id.list_view);
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                // The GameMessageCategory row is the tab's task entry, and clicking it opens the
                // class's task list.
                if (rows.getAdapter().getItem(i) instanceof GameMessageCategory) rows.performItemClick(null, i, i);
            }
        }
        // openRecord picks the task by its text on that list and returns its detail, where the
        // completion must appear.
        Activity detail = StudentGrowthTest.openRecord(AppDriver.follow(main), "周末去公园找春天");
        GrowRecordTest.shows(detail, "我们找到了迎春花");
    }

    /** A parent submits their child's work with a photo, edits it from its detail, then deletes it. */
    @Test
    public void parentSubmitsEditsAndDeletesACompletion() throws Exception {
        signIn(TEACHER, PARENT);
        String taskId = postTask("画一画我的家");
        Activity task = open(30, taskId, "画一画我的家");
        // For the signed-in parent, a task detail shows the submit button.
        assertEquals(View.VISIBLE, AppDriver.view(task, "btn_work_commit").getVisibility());
        AppDriver.view(task, "btn_work_commit").performClick();
        Activity form = AppDriver.follow(task);
        AppDriver.type(form, "input_describe", "我家有三口人");
        ((ViewGroup) AppDriver.view(form, "btn_res_add")).getChildAt(1).performClick();   // the photo button
        GrowRecordTest.pickPhoto(form);
        GrowRecordTest.tap(form, "发布");
        // The completion text and its single photo resource must both be stored before the test
        // goes on.
        assertTrue(AppDriver.waitUntil(() -> row("completions", "completion", "我家有三口人") != null
                && row("completions", "completion", "我家有三口人").optJSONArray("resList").length() == 1, 15000));
        JSONObject work = row("completions", "completion", "我家有三口人");
        // The completion is stored against student s1001 and against this task.
        assertEquals("s1001", work.getString("studentId"));
        assertEquals(taskId, work.getString("taskId"));

        // The completion detail is reached from the task detail by its text.
        Activity detail = StudentGrowthTest.openRecord(open(30, taskId, "画一画我的家"), "我家有三口人");
        GrowRecordTest.shows(detail, "我家有三口人");
        GrowRecordTest.menu(detail, "编辑");
        Activity edit = AppDriver.follow(detail);
        assertEquals("我家有三口人", ((TextView) AppDriver.view(edit, "input_describe")).getText().toString());
        AppDriver.type(edit, "input_describe", "我家有四口人");
        GrowRecordTest.tap(edit, "发布");
        assertTrue(AppDriver.waitUntil(() -> row("completions", "completion", "我家有四口人") != null, 10000));
        JSONObject edited = row("completions", "completion", "我家有四口人");
        // Editing keeps the completeId and keeps the one photo.
        assertEquals(work.getString("completeId"), edited.getString("completeId"));
        assertEquals(1, edited.getJSONArray("resList").length());

        // The delete uses the menu of the completion detail opened earlier, which stays open
        // beneath the edit page.
        GrowRecordTest.menu(detail, "删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // optString is used because getString throws a checked JSONException, which a lambda body
        // here cannot throw.
        assertTrue(AppDriver.waitUntil(() -> row("completions", "completeId", work.optString("completeId")) == null, 10000));
    }

    /** Signs in the first phone (so the test can post as it), signs out, and signs in the second. */
    private static Activity signIn(String first, String then) {
        Activity main = AppDriver.signIn(AppDriver.launch(), first);
        // Logout leads to the sign-in page, which follow() returns for the second account.
        LogoutManager.getInstance().logout();
        return AppDriver.signIn(AppDriver.follow(main), then);
    }

    /** Opens, as a Home card or a personal message does, the detail of route type and id, once it shows the text. */
    private static Activity open(int routeType, String id, String text) {
        // The current top activity is taken before routing, so follow() can find the page launched
        // from it.
        Activity top = ActivityStack.getInstance().getTop();
        ActivityRouter.launch(routeType, id);
        Activity detail = AppDriver.follow(top);
        GrowRecordTest.shows(detail, text);
        return detail;
    }

    private static String postTask(String text) throws Exception {
        // Posts as TEACHER to class c101, whoever is signed in to the app, and returns the new
        // taskId from MsgBody.
        return Server.get().answer("MSG_PARENTAGE_TASK_POST", new JSONObject().put("taskDesc", text)
                .put("classList", new JSONArray().put(new JSONObject().put("classId", "c101"))), TEACHER)
                .getJSONObject("MsgBody").getString("taskId");
    }

    private static void postCompletion(String taskId, String text) throws Exception {
        // The completion is sent as PARENT, whoever is signed in to the app.
        Server.get().answer("MSG_PARENTAGE_COMPLETION_POST", new JSONObject().put("taskId", taskId)
                .put("completion", text), PARENT);
    }

    private static JSONObject row(String table, String key, String value) {
        // Reads the server store directly: the second argument is the key column, taskId for tasks
        // and completeId for any other table. optString turns a missing field into an empty
        // string, which never equals a non-empty value.
        for (JSONObject r : Server.get().getStore().table(table, table.equals("tasks") ? "taskId" : "completeId").rows()) {
            if (value.equals(r.optString(key))) return r;
        }
        return null;
    }
}
