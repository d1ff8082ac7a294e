/*
 * Robolectric tests drive the notice flows from start to finish against a server started once for
 * the class. In the flows, a teacher fills the notice form from the Home publish menu, picks a
 * publish range, adds an album photo and publishes. A parent confirms reading, and the teacher
 * then sees who read it and deletes it. Each test signs in through AppDriver and acts on views
 * found by id name or text. It then checks the result through notice(), which reads the server's
 * notice list. Robolectric does not pass results between activities, so the test hands the range,
 * photo and detail results back with receiveResult.
 */
package com.belvilor.ryb.kindergarten.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.plugin.image.select.MediaScanner;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.message.MessageTabFragment;
import com.belvilor.ryb.kindergarten.notice.list.NoticeModule;
import com.belvilor.ryb.account.LogoutManager;
import com.belvilor.ryb.kindergarten.bulletin.range.NoticePublishFragment;
import com.belvilor.ryb.server.Server;
import com.belvilor.ryb.server.Store;

import lib.base.common.photo.PhotoListStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** Notices: publish from the Home menu, a parent confirms reading, who read it, delete. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    /**
     * Account identifiers used for AppDriver.signIn and as the sender of direct Server.answer
     * calls.
     */
    private static final String TEACHER = "13800000001", PARENT = "13800000004";

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once per class, so its store is shared by every test here. For
        // that reason, titles below carry a System.nanoTime() suffix.
        Server.ensureStarted();
    }

    @Test
    public void noticeWithPhotoGoesToTheChosenStudentsParents() throws Exception {
        // The nanoTime suffix keeps the title unique, because notice() finds a notice by exact
        // title in a store that earlier tests also wrote to.
        String title = "春游通知" + System.nanoTime();
        Activity form = newNotice(title, "周五去植物园，请带水壶", "notice.jpg");

        AppDriver.view(form, "view_pub_range").performClick();
        // The form's range request is captured before follow(), so that its intent can later be
        // paired with the range page's result.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(form).peekNextStartedActivityForResult();
        Activity range = AppDriver.follow(form);
        AppDriver.view(range, "layout_range_select").performClick();   // chosen students of my class
        ListView students = (ListView) AppDriver.view(range, "list_view");
        // The student list loads asynchronously; this class is expected to hold exactly three
        // students.
        assertTrue(AppDriver.waitUntil(() -> students.getCount() == 3, 10000));
        for (int i = 0; i < students.getCount(); i++) {
            // Clicks every row whose item text contains the student id s1001, which selects that
            // one student.
            if (students.getItemAtPosition(i).toString().contains("s1001")) students.performItemClick(null, i, i);
        }
        AppDriver.withText(range.getWindow().getDecorView(), "确定").performClick();
        // The range page's result code and intent are delivered to the form by hand, under the
        // form's original request intent.
        Shadows.shadowOf(form).receiveResult(request.intent, Shadows.shadowOf(range).getResultCode(),
                Shadows.shadowOf(range).getResultIntent());
        // The range field now shows the chosen student's name, which proves the form applied the
        // result.
        assertNotNull(AppDriver.withText(AppDriver.view(form, "view_pub_range"), "王小明"));

        find(form.getWindow().getDecorView(), Button.class, "发布").performClick();
        // Publishing includes the photo upload, hence the longer 15-second limit; the form
        // finishes itself on success.
        assertTrue(AppDriver.waitUntil(() -> form.isFinishing(), 15000));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JSONObject notice = notice(title);
        // The stored notice has type 5 for this range choice, one resource for the one photo, and
        // a recipient list that contains the expected user id.
        assertEquals(5, notice.getInt("noticeType"));
        assertEquals(1, notice.getJSONArray("resList").length());
        assertTrue(notice.getJSONArray("to").toString().contains("u10000022"));
    }

    @Test
    public void parentConfirmsReadingAndPublisherSeesItThenDeletes() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        String title = "家长会" + System.nanoTime();
        // Posting straight to the server skips the form: type 3 with a class list addresses class
        // c101, which the parent must then see.
        Server.get().answer("MSG_NOTICE_POST", new JSONObject().put("noticeType", 3).put("title", title)
                .put("content", "周三下午三点").put("classList", new JSONArray().put(new JSONObject()
                        .put("classId", "c101"))), TEACHER);
        // After logout, follow() picks up the sign-in page so the parent can sign in on it.
        LogoutManager.getInstance().logout();
        main = AppDriver.signIn(AppDriver.follow(main), PARENT);
        Activity detail = openNotice(openNotices(main), title);
        View confirm = AppDriver.view(detail, "btn_bottom");
        // Before the click, the bottom button shows the confirm label; afterwards it switches to
        // the read label once the server has answered.
        assertNotNull(AppDriver.withText(confirm, "我已阅读"));
        confirm.performClick();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(confirm, "已读") != null, 10000));
        // The server counts exactly one reader after the parent's confirmation.
        assertEquals(1, notice(title).getInt("readCount"));

        LogoutManager.getInstance().logout();
        main = AppDriver.signIn(AppDriver.follow(main), TEACHER);
        Activity list = openNotices(main);
        detail = openNotice(list, title);
        // The teacher's detail offers the read-details entry; the readers page lists the student
        // once loaded, and tv_read shows the count 1.
        AppDriver.withText(detail.getWindow().getDecorView(), "阅读详情").performClick();
        Activity reads = AppDriver.follow(detail);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(reads.getWindow().getDecorView(), "王小明") != null, 10000));
        assertNotNull(AppDriver.withText(AppDriver.view(reads, "tv_read"), "1"));

        detail = openNotice(list, title);   // back on the list, opened again
        // more() opens the title bar's popup menu; the delete entry asks for confirmation in a
        // dialog.
        AppDriver.withText(more(detail), "删除").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(AppDriver.waitUntil(detail::isFinishing, 10000));
        // notice() returns null once the server's list no longer contains the title.
        assertNull(notice(title));
        ShadowActivity shown = Shadows.shadowOf(detail);
        // The detail's request intent and result are handed back to the list by hand, so the list
        // can drop the deleted row.
        Shadows.shadowOf(list).receiveResult(detail.getIntent(), shown.getResultCode(), shown.getResultIntent());
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(AppDriver.view(list, "list_view"), title) == null, 5000));
    }

    @Test
    public void closingThePublishPageWhileItsPhotoUploadsDoesNotCrash() throws Exception {
        String title = "停水通知" + System.nanoTime();
        Activity form = newNotice(title, "明天上午停水", "water.jpg");
        AppDriver.view(form, "view_pub_range").performClick();
        Activity range = AppDriver.follow(form);
        // This time the range is the whole school, so no student has to be picked.
        AppDriver.view(range, "layout_range_school").performClick();
        AppDriver.withText(range.getWindow().getDecorView(), "确定").performClick();
        // returnResult joins the range page back to the form in one call, in place of the manual
        // receiveResult used in the first test.
        AppDriver.returnResult(range, form);

        // Resource rows are counted before publishing, so a new row shows that the photo upload
        // has finished.
        Store.Table resources = Server.get().getStore().table("resources", "resId");
        int uploaded = resources.rows().size();
        find(form.getWindow().getDecorView(), Button.class, "发布").performClick();
        // the user leaves the page at once (back on the loading dialog, back again): its view goes
        for (Fragment f : ((FragmentActivity) form).getSupportFragmentManager().getFragments()) {
            // commitNow removes the publish fragment, and with it the fragment's view, at once,
            // while the upload it started is still running.
            if (f instanceof NoticePublishFragment) {
                ((FragmentActivity) form).getSupportFragmentManager().beginTransaction().remove(f).commitNow();
            }
        }
        assertTrue(AppDriver.waitUntil(() -> resources.rows().size() > uploaded, 15000));   // the photo is up
        AppDriver.waitUntil(() -> false, 3000);   // the upload's completion reaches the main thread
        // No notice may exist, because the page that would send it is gone. Reaching this line
        // also shows the late upload completion did not crash the test.
        assertNull(notice(title));
    }

    /** The teacher's notice form from the Home publish menu, with this title and text and a photo from the album. */
    private static Activity newNotice(String title, String text, String photo) throws Exception {
        // Each call launches and signs in afresh, so each test starts from the Home page.
        Activity form = openFromPublishMenu(AppDriver.signIn(AppDriver.launch(), TEACHER), "btn_publish_bulletin");
        AppDriver.type(form, "title_input_et", title);
        AppDriver.type(form, "content_input_et", text);
        ((GridView) AppDriver.view(form, "view_photo_add")).performItemClick(null, 0, 0);   // the add cell
        // The add cell opens a source dialog, and the album choice starts the photo picker that
        // givePhoto answers.
        AppDriver.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        givePhoto(form, photo);
        return form;
    }

    /** Opens the Home publish menu with the FAB and taps the given entry; returns the page it opens. */
    public static Activity openFromPublishMenu(Activity main, String entry) {
        // The FAB shows the publish menu as a dialog. The entry is resolved by id name through
        // getIdentifier, so callers pass a name such as btn_publish_bulletin.
        AppDriver.view(main, "fab_add").performClick();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        menu.findViewById(main.getResources().getIdentifier(entry, "id", main.getPackageName())).performClick();
        return AppDriver.follow(main);
    }

    /** Answers the photo picker the page just opened, as it does, with a small JPEG the test writes. */
    public static void givePhoto(Activity page, String name) throws Exception {
        // A real 8x8 JPEG is written to the cache dir, so the upload has a readable file.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Bundle selected = new Bundle();
        // The selection is packed into a Bundle by PhotoListStore and returned under the selected
        // extra, as the picker's result.
        PhotoListStore.save(Collections.singletonList(new MediaScanner(photo.getPath())), selected);
        ShadowActivity shadow = Shadows.shadowOf(page);
        // Pops the next plain started intent so it is not left for later lookups, then answers the
        // request made for a result with RESULT_OK.
        shadow.getNextStartedActivity();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selected", selected));
    }

    /** Taps the title bar's "more" button; returns the menu it pops up. */
    public static View more(Activity page) {
        // The first ImageButton in the tree is used only to reach the title bar's button row; its
        // siblings are searched next.
        ViewGroup buttons = (ViewGroup) find(page.getWindow().getDecorView(), ImageButton.class, null).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View b = buttons.getChildAt(i);
            // The row's buttons carry no text, so the more button is recognised by the drawable
            // resource it was created from.
            if (b instanceof ImageButton && Shadows.shadowOf(((ImageButton) b).getDrawable()).getCreatedFromResId()
                    == R.mipmap.ic_btn_more_nor) b.performClick();
        }
        // The popup is taken from the application shadow's latest popup window, which is the one
        // the click just showed.
        return Shadows.shadowOf(page.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The first view of the class (a TextView with exactly the text when one is given). */
    public static <V extends View> V find(View v, Class<V> cls, String text) {
        // A depth-first, pre-order search: the view itself is checked before its children, and the
        // first match in child order wins. When text is given, cls must be a TextView type and the
        // text must match exactly.
        if (cls.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), cls, text);
            if (found != null) return found;
        }
        // Returns null when nothing in the tree matches.
        return null;
    }

    /** Messages tab → Notices row; returns the list page. */
    private static Activity openNotices(Activity main) {
        ((ViewGroup) AppDriver.view(main, "screens_tab_bar")).getChildAt(1).performClick();
        // Gives the Messages tab time to build its fragment and rows before they are read.
        AppDriver.settle(500);
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // Only the Messages tab fragment is searched, and its NoticeModule row is the one that
            // opens the notice list.
            if (!(f instanceof MessageTabFragment)) continue;
            ListView rows = (ListView) f.getView().findViewById(R.id.list_view);
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if (rows.getAdapter().getItem(i) instanceof NoticeModule) rows.performItemClick(null, i, i);
            }
        }
        return AppDriver.follow(main);
    }

    /** Taps the notice's row; returns the detail page. */
    private static Activity openNotice(Activity list, String title) {
        ListView rows = (ListView) AppDriver.view(list, "list_view");
        // Waits for the title to appear, since the list loads from the server.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(rows, title) != null, 10000));
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItemAtPosition(i);
            // Rows are matched on the NoticeInfo title rather than on displayed text, so only this
            // exact notice is clicked.
            if (row instanceof NoticeInfo && title.equals(((NoticeInfo) row).getTitle())) rows.performItemClick(null, i, i);
        }
        Activity detail = AppDriver.follow(list);
        // The detail is returned only after its title view shows the title, so callers act on
        // loaded content.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(AppDriver.view(detail, "tv_title"), title) != null, 10000));
        return detail;
    }

    /** The notice as its publisher's list gives it, or null once gone. */
    private static JSONObject notice(String title) throws Exception {
        // Queries the server directly as TEACHER, up to 100 notices, so the check does not depend
        // on the UI. The first entry with the exact title is returned.
        JSONArray list = Server.get().answer("MSG_NOTICE_LIST", new JSONObject().put("pageSize", 100), TEACHER)
                .getJSONObject("MsgBody").getJSONArray("noticeList");
        for (int i = 0; i < list.length(); i++) {
            if (title.equals(list.getJSONObject(i).getString("title"))) return list.getJSONObject(i);
        }
        return null;
    }
}
