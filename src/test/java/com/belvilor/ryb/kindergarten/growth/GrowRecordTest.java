/*
 * Tests growth records end to end against the in-process server, signing in as a parent or a
 * teacher and driving screens through AppDriver. Data is seeded either through server answers or
 * by writing rows straight into the store tables. The tests then walk the UI and check the
 * growRecords table with record(). The public helpers pickPhoto, shows, tap and menu rely on
 * StudentGrowthTest to find views, open the timeline and open a record. Each screen is reached by
 * following the one before, so steps within a test must keep their order.
 */
package com.belvilor.ryb.kindergarten.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.core.asynctask.TaskManager;
import com.belvilor.app.core.asynctask.TaskStatus;
import com.belvilor.app.plugin.image.select.MediaScanner;
import com.belvilor.ryb.account.LogoutManager;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.growth.publish.GrowDetailFragment;
import com.belvilor.ryb.kindergarten.list.ActivityRouter;
import com.belvilor.ryb.server.Server;

import lib.base.common.photo.PhotoListStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** Publishing growth records (the form with a photo; a moment's photos, with the form's text and children), a record's edit and delete, a public record's detail. */
@RunWith(RobolectricTestRunner.class)
public class GrowRecordTest {

    /**
     * PARENT takes its value from StudentGrowthTest, so both classes sign in as the same parent
     * account.
     */
    private static final String PARENT = StudentGrowthTest.PARENT, TEACHER = "13800000001";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    /** The timeline's "+" form posts the text, the picked photo and the child. */
    @Test
    public void publishFormPostsTextPhotoAndChild() throws Exception {
        Activity timeline = StudentGrowthTest.openTimeline(AppDriver.signIn(AppDriver.launch(), PARENT));
        // The "+" is found by its drawable resource among the title bar's image buttons, not by
        // text.
        titleButton(timeline, R.drawable.btn_add).performClick();
        Activity form = AppDriver.follow(timeline);
        AppDriver.type(form, "et_describe", "小明学会了骑车");
        AppDriver.view(form, "tool_bar_image").performClick();
        // Tapping the image tool opens the photo source dialog that pickPhoto answers.
        pickPhoto(form);
        tap(form, "发布");

        // The record alone is not enough: its resList must also hold exactly one entry, the picked
        // photo. Both checks rerun on each poll for up to 15 s.
        assertTrue(AppDriver.waitUntil(() -> record("小明学会了骑车") != null
                && record("小明学会了骑车").optJSONArray("resList").length() == 1, 15000));
        // The child comes from the first entry of the record's "s" array.
        assertEquals("s1001", record("小明学会了骑车").getJSONArray("s").getJSONObject(0).getString("studentId"));
        // the app takes the answer: its task list (one per process) is free for the next publish
        assertTrue(AppDriver.waitUntil(() -> !TaskManager.getInstance().isInStatus(TaskStatus.RUNNING), 5000));
    }

    /** The publisher edits the record from its detail, then deletes it. */
    @Test
    public void detailEditsAndDeletesTheRecord() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), PARENT);
        // The record is posted straight to the server as the parent with one uploaded photo, so
        // the edit can later be checked to keep it.
        Server.get().answer("MSG_GROW_RECORD_POST", new JSONObject().put("growRecordDesc", "小明在画画")
                .put("studentList", new JSONArray().put(new JSONObject().put("studentId", "s1001")))
                .put("resList", uploaded("rE4")), PARENT);
        // The id is kept to prove the edit updates this record rather than adding a new one.
        String id = record("小明在画画").getString("growRecordId");
        Activity detail = StudentGrowthTest.openRecord(StudentGrowthTest.openTimeline(main), "小明在画画");
        shows(detail, "小明在画画");

        menu(detail, "编辑");
        Activity form = AppDriver.follow(detail);
        TextView text = (TextView) AppDriver.view(form, "et_describe");
        assertEquals("小明在画画", text.getText().toString());
        text.setText("小明在画大象");
        tap(form, "发布");
        assertTrue(AppDriver.waitUntil(() -> record("小明在画大象") != null, 10000));
        assertEquals(id, record("小明在画大象").getString("growRecordId"));
        // One resource proves the edit kept the original photo.
        assertEquals(1, record("小明在画大象").getJSONArray("resList").length());
        // returnResult passes the form's result to the detail, and the detail is then expected to
        // show the new text.
        AppDriver.returnResult(form, detail);
        shows(detail, "小明在画大象");   // the open detail follows the edit

        menu(detail, "删除");
        // Delete asks for confirmation in a dialog, whose confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The store is polled until no row has the edited text.
        assertTrue(AppDriver.waitUntil(() -> record("小明在画大象") == null, 10000));
    }

    /** A moment's "add to growth" posts its photos for the parent's own child. */
    @Test
    public void momentPhotosGoToTheChildsGrowth() throws Exception {
        Activity teacherMain = AppDriver.signIn(AppDriver.launch(), TEACHER);
        // After the teacher sign-in, logging out opens a new activity, which is followed and
        // signed into as the parent.
        LogoutManager.getInstance().logout();
        Activity main = AppDriver.signIn(AppDriver.follow(teacherMain), PARENT);
        // The moment is posted as the teacher in class c101 with one uploaded photo. Its contentId
        // is what opens it.
        String momentId = Server.get().answer("MSG_CLASS_DYNAMIC_POST", new JSONObject().put("dynDesc", "小一班做手工")
                .put("classList", new JSONArray().put(new JSONObject().put("classId", "c101")))
                .put("resList", uploaded("rE3")), TEACHER).getJSONObject("MsgBody").getString("contentId");
        Activity add = addToGrowth(main, momentId);
        tap(add, "完成");

        // No text is typed here, so the record is found by the photo's resource id, which record()
        // matches inside resList.
        assertTrue(AppDriver.waitUntil(() -> record("rE3") != null, 10000));
        assertEquals("s1001", record("rE3").getJSONArray("s").getJSONObject(0).getString("studentId"));
    }

    /** "Add to growth" as the teacher: the record takes the text she types and the child she adds, not the moment's. */
    @Test
    public void momentToGrowthKeepsTheFormsTextAndChildren() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        // Unlike the moment above, this one names child s1001 itself, so the test can tell the
        // form's children apart from the moment's.
        String momentId = Server.get().answer("MSG_CLASS_DYNAMIC_POST", new JSONObject().put("dynDesc", "小一班画树叶")
                .put("classList", new JSONArray().put(new JSONObject().put("classId", "c101")))
                .put("studentList", new JSONArray().put(new JSONObject().put("studentId", "s1001")))
                .put("resList", uploaded("rE3t")), TEACHER).getJSONObject("MsgBody").getString("contentId");
        Activity add = addToGrowth(main, momentId);
        AppDriver.type(add, "et_describe", "树叶画送给李小红");
        AppDriver.view(add, "piv_relative").performClick();
        Activity picker = AppDriver.follow(add);
        shows(picker, "李小红");
        ListView students = (ListView) AppDriver.view(picker, "list_view");
        for (int i = 0; i < students.getAdapter().getCount(); i++) {
            // Students are matched by name; performItemClick gets i as both the position and the
            // id.
            if ("李小红".equals(((Student) students.getAdapter().getItem(i)).getName())) students.performItemClick(null, i, i);
        }
        tap(picker, "确定");
        // The picker's result is handed back to the form before it is completed.
        AppDriver.returnResult(picker, add);
        tap(add, "完成");

        assertTrue(AppDriver.waitUntil(() -> record("树叶画送给李小红") != null, 10000));
        JSONArray children = record("树叶画送给李小红").getJSONArray("s");
        // Two children are expected, s1001 first and s1002 second, in the stored order.
        assertEquals(2, children.length());
        assertEquals("s1001", children.getJSONObject(0).getString("studentId"));
        assertEquals("s1002", children.getJSONObject(1).getString("studentId"));
    }

    /** A record in the Discovery tab opens its public detail. */
    @Test
    public void publicRecordOpensItsDetail() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), PARENT);
        Server.get().answer("MSG_GROW_RECORD_POST", new JSONObject().put("growRecordDesc", "小明第一次游泳")
                .put("studentList", new JSONArray().put(new JSONObject().put("studentId", "s1001"))), PARENT);
        // The row is written directly instead of posted, so it can carry functionId, verifyStatus
        // and userId, which the post bodies here do not set.
        Server.get().getStore().table("growRecords", "growRecordId").put(new JSONObject()   // a confirmed face-detect record
                .put("growRecordId", Server.get().getStore().newId("g")).put("functionId", 61).put("verifyStatus", 1)
                .put("growRecordDesc", "小明在跳绳").put("userId", "u10000011")
                .put("s", new JSONArray().put(new JSONObject().put("studentId", "s1001"))));
        ((ViewGroup) AppDriver.view(main, "screens_tab_bar")).getChildAt(2).performClick();
        for (String text : new String[]{"小明第一次游泳", "小明在跳绳"}) {
            Activity detail = StudentGrowthTest.openRecord(main, text);
            shows(detail, text);
            // Both the posted record and the directly stored one must open in a GrowDetailFragment
            // inside screens_fragment_container.
            assertTrue(((FragmentActivity) detail).getSupportFragmentManager()
                    .findFragmentById(R.id.screens_fragment_container) instanceof GrowDetailFragment);
        }
    }

    /** Opens the moment, taps its 加入成长记录 and selects all of its photos in the form that opens. */
    private static Activity addToGrowth(Activity main, String momentId) {
        // Starts the moment through ActivityRouter with function 33 and its id; follow then picks
        // up the started activity.
        ActivityRouter.launch(33, momentId);
        Activity moment = AppDriver.follow(main);
        shows(moment, "加入成长记录");
        AppDriver.withText(moment.getWindow().getDecorView(), "加入成长记录").performClick();
        Activity add = AppDriver.follow(moment);
        // Select all puts every photo of the moment into the form.
        AppDriver.view(add, "btn_select_all").performClick();
        return add;
    }

    /** The stored growth record with the text (or the resource id), or null. */
    private static JSONObject record(String text) {
        // Scans every row in order and returns the first match. A row matches when its description
        // equals the text, or when its resList's JSON text contains the text in double quotes.
        // Because of the quotes, rE3 matches only a whole value, so a row holding rE3t does not
        // match.
        for (JSONObject r : Server.get().getStore().table("growRecords", "growRecordId").rows()) {
            if (text.equals(r.optString("growRecordDesc")) || r.optJSONArray("resList") != null
                    && r.optJSONArray("resList").toString().contains("\"" + text + "\"")) return r;
        }
        return null;
    }

    /** A photo as an upload registers it, for a post's resource list. */
    private static JSONArray uploaded(String resId) throws Exception {
        // The resource row is registered first, so a later post can refer to it by id. The
        // returned array holds only the id.
        Server.get().getStore().table("resources", "resId").put(new JSONObject().put("resId", resId).put("resType", 0)
                .put("resUrl", "http://localhost/" + resId + ".jpg"));
        return new JSONArray().put(new JSONObject().put("resId", resId));
    }

    /** Picks "from album" in the photo source dialog the form shows and answers the album as it does, with a JPEG the test writes. */
    public static void pickPhoto(Activity form) throws Exception {
        // An 8x8 bitmap is compressed to a real JPEG in the cache dir, so the form gets an actual
        // file to read.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The latest dialog is taken to be the photo source dialog opened by the tap before this
        // call.
        AppDriver.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        // Pops the album intent the click started; it is also the request that receiveResult
        // answers below.
        Intent album = Shadows.shadowOf(form).getNextStartedActivity();
        Bundle selected = new Bundle();
        // The one file is packed into a bundle with PhotoListStore and returned under "selected"
        // with RESULT_OK.
        PhotoListStore.save(Collections.singletonList(new MediaScanner(photo.getPath())), selected);
        Shadows.shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selected", selected));
    }

    /** Waits until the activity shows the text. */
    public static void shows(Activity activity, String text) {
        // Polls the whole window for up to 10 s and fails the assertion if the text never appears.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(activity.getWindow().getDecorView(), text) != null, 10000));
    }

    /** Taps the view whose text is exactly the text (a title bar button). */
    public static void tap(Activity activity, String text) {
        // Matching is done by StudentGrowthTest.find over TextViews in the window.
        StudentGrowthTest.find(activity.getWindow().getDecorView(), TextView.class, text).performClick();
    }

    /** Opens the title bar's "more" menu and taps the item. */
    public static void menu(Activity detail, String item) {
        // The popup is taken from the application shadow's latest popup window, and the item is
        // found in its content view.
        titleButton(detail, R.mipmap.ic_btn_more_nor).performClick();
        View menu = Shadows.shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView();
        StudentGrowthTest.find(menu, TextView.class, item).performClick();
    }

    private static View titleButton(Activity activity, int icon) {
        // The first ImageButton in the window is taken as a title button, and its parent as the
        // row to search. That row's children are checked for an ImageButton whose drawable was
        // created from the given resource; if none matches, an AssertionError is thrown.
        ViewGroup buttons = (ViewGroup) StudentGrowthTest.find(activity.getWindow().getDecorView(), ImageButton.class, null).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View b = buttons.getChildAt(i);
            if (b instanceof ImageButton && Shadows.shadowOf(((ImageButton) b).getDrawable()).getCreatedFromResId() == icon) return b;
        }
        throw new AssertionError("no title button");
    }
}
