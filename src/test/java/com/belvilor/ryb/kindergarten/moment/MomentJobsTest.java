/*
 * Drives the moment publish form as a teacher. It publishes a moment with a photo, finds it
 * through a pull-to-refresh of the Home feed, edits it on the detail page and deletes it. It also
 * checks that picking a theme after a theme activity clears the activity, and that an activity
 * picked under one theme is dropped when the picker switches to another theme. moment queries the
 * server's class c101 feed for an exact text, and pickActivity, tapRow and publish step through
 * the form and its pickers.
 */
package com.belvilor.ryb.kindergarten.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvilor.app.view.widget.PropertyItemView;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.home.HomeFragment;
import com.belvilor.ryb.kindergarten.notice.NoticeJobsTest;
import com.belvilor.ryb.server.Server;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Moments: publish with a photo from the Home menu, open it from the feed, edit, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")   // room for what other tests post in the same second
public class MomentJobsTest {

    /**
     * A staff account allowed to publish moments to class c101.
     */
    private static final String TEACHER = "13800000001";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void publishedMomentOpensFromTheFeedIsEditedAndDeleted() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        // openFromPublishMenu opens the Home publish menu and taps the button with this id,
        // returning the form it opens.
        Activity form = NoticeJobsTest.openFromPublishMenu(main, "btn_publish_moment");
        // The nanoTime suffix makes the text unique, so moment(text) finds this run's moment and
        // no other in the shared class feed.
        String text = "小一班做手工" + System.nanoTime();
        AppDriver.type(form, "et_describe", text);
        AppDriver.view(form, "tool_bar_image").performClick();
        // The image button opens a dialog, and picking from the album there leads to givePhoto
        // supplying moment.jpg.
        AppDriver.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        NoticeJobsTest.givePhoto(form, "moment.jpg");
        AppDriver.view(form, "piv_relative").performClick();   // no child named yet: the picker opens
        // getNextStartedActivity reads the picker's intent without starting the picker, so the
        // form stays in front.
        assertNotNull(Shadows.shadowOf(form).getNextStartedActivity());
        publish(form);
        // The moment appears in the server's feed only once its upload and post have finished,
        // hence the 15-second wait.
        assertTrue(AppDriver.waitUntil(() -> moment(text) != null, 15000));
        assertEquals(1, moment(text).getJSONArray("resList").length());
        String id = moment(text).getString("contentId");

        View root = main.getWindow().getDecorView();
        PtrFrameLayout frame = (PtrFrameLayout) AppDriver.view(main, "layout_ptr_frame");
        // Each poll looks for the row first. If it is missing, the poll calls scrollToTop, but
        // only while no refresh is running.
        assertTrue(AppDriver.waitUntil(() -> {   // pulled down to refresh, again once a refresh under way has ended
            if (AppDriver.withText(root, text) != null) return true;
            for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeFragment && !frame.isRefreshing()) ((HomeFragment) f).scrollToTop();
            }
            return false;
        }, 10000));
        // Climbs from the text to the RecyclerView's direct child, the row, and taps it.
        View row = AppDriver.withText(root, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        Activity detail = AppDriver.follow(main);
        View page = detail.getWindow().getDecorView();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(page, text) != null, 10000));

        // more(detail) returns the view of the detail page's more menu, where Edit is picked.
        AppDriver.withText(NoticeJobsTest.more(detail), "编辑").performClick();
        Activity edit = AppDriver.follow(detail);
        assertEquals(text, ((TextView) AppDriver.view(edit, "et_describe")).getText().toString());   // pre-filled
        AppDriver.type(edit, "et_describe", text + "（改）");
        publish(edit);
        assertTrue(AppDriver.waitUntil(() -> moment(text + "（改）") != null, 15000));
        assertEquals(id, moment(text + "（改）").getString("contentId"));   // the same moment, changed
        // After the edit the old text must be gone from the feed; moment returns null when no
        // entry matches exactly.
        assertNull(moment(text));
        // Hands the edit page's result back to the detail page, as finishing it would.
        AppDriver.returnResult(edit, detail);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(page, text + "（改）") != null, 5000));   // the open detail follows
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(edit);   // as the system does once it finished

        AppDriver.withText(NoticeJobsTest.more(detail), "删除").performClick();
        // Deleting asks for confirmation in a dialog, and its confirm button goes ahead with the
        // delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The detail page closes itself once the delete is done.
        assertTrue(AppDriver.waitUntil(detail::isFinishing, 10000));
        assertNull(moment(text + "（改）"));
    }

    @Test
    public void choosingAThemeAfterAnActivityDropsTheActivity() throws Exception {
        Activity form = NoticeJobsTest.openFromPublishMenu(AppDriver.signIn(AppDriver.launch(), TEACHER), "btn_publish_moment");
        PropertyItemView activity = (PropertyItemView) AppDriver.view(form, "piv_theme_activity");
        // With no switch, pickActivity picks 找春天 under the first theme, 春天来了, and the field shows
        // them joined as "春天来了·找春天".
        pickActivity(form, null);
        assertEquals("春天来了·找春天", activity.getValueText());

        AppDriver.view(form, "piv_theme").performClick();
        Activity themes = AppDriver.follow(form);
        tapRow(themes, "春天来了");
        AppDriver.withText(themes.getWindow().getDecorView(), "完成").performClick();
        // Hands the theme picker's result back to the form.
        AppDriver.returnResult(themes, form);
        assertEquals("春天来了", ((PropertyItemView) AppDriver.view(form, "piv_theme")).getValueText());
        assertEquals("", activity.getValueText());   // the theme replaced the activity

        String text = "找到了迎春花" + System.nanoTime();
        AppDriver.type(form, "et_describe", text);
        AppDriver.view(form, "tool_bar_image").performClick();
        AppDriver.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        NoticeJobsTest.givePhoto(form, "spring.jpg");
        publish(form);
        assertTrue(AppDriver.waitUntil(() -> moment(text) != null, 15000));
        // optString returns "" when the key is absent, so this passes whether activityId is left
        // out or sent empty.
        assertEquals("", moment(text).optString("activityId"));   // nor is it posted
    }

    @Test
    public void activityPickedBeforeSwitchingTheThemeIsNotLabelledWithTheNewTheme() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        Server.get().answer("MSG_THEME_ADD", new JSONObject().put("classId", "c101")   // 我爱我家, listed after 春天来了
                .put("themeList", new JSONArray().put(new JSONObject().put("themeId", "lib02"))), TEACHER);
        Activity form = NoticeJobsTest.openFromPublishMenu(main, "btn_publish_moment");
        pickActivity(form, "我爱我家");   // 找春天 picked, then the other theme shown: nothing of it picked
        // The activity field stays empty, because nothing was picked under the theme that was
        // switched to.
        assertEquals("", ((PropertyItemView) AppDriver.view(form, "piv_theme_activity")).getValueText());
    }

    /** 主题活动 on the form: taps 找春天 under the first theme (春天来了), then switches the theme dropdown if told, and confirms. */
    private static void pickActivity(Activity form, String switchTo) {
        // The picker started from the form is taken with follow and tapped in before any theme
        // switch.
        AppDriver.view(form, "piv_theme_activity").performClick();
        Activity picker = AppDriver.follow(form);
        tapRow(picker, "找春天");
        if (switchTo != null) {
            AppDriver.view(picker, "tv_theme").performClick();
            // The theme dropdown is a PopupWindow, read through the application shadow's latest
            // popup.
            AppDriver.withText(Shadows.shadowOf(picker.getApplication()).getLatestPopupWindow().getContentView(),
                    switchTo).performClick();
        }
        AppDriver.withText(picker.getWindow().getDecorView(), "确定").performClick();
        // Hands the picker's result back to the form, as its finishing would.
        AppDriver.returnResult(picker, form);
    }

    /** Waits for the row with this text in the page's list and taps it. */
    private static void tapRow(Activity page, String text) {
        ListView list = (ListView) AppDriver.view(page, "list_view");
        // Waits up to 10 seconds for the row, since the list loads asynchronously.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(list, text) != null, 10000));
        View row = AppDriver.withText(list, text);
        // The click uses the row's adapter position from getPositionForView, with id 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private static void publish(Activity form) {
        NoticeJobsTest.find(form.getWindow().getDecorView(), Button.class, "发布").performClick();
        // The form has to finish on the click itself; the upload goes on after the form closes,
        // which is why callers then poll the server.
        assertTrue(form.isFinishing());
    }

    /** The moment with exactly this text in the class feed, or null. */
    private static JSONObject moment(String text) {
        // JSON exceptions are wrapped in IllegalStateException so the method can be called inside
        // waitUntil lambdas.
        try {
            // Requests up to 100 moments of class c101 and returns the first one whose dynDesc
            // equals the text exactly.
            JSONArray list = Server.get().answer("MSG_CLASS_DYNAMIC_LIST", new JSONObject().put("classId", "c101")
                    .put("pageSize", 100), TEACHER).getJSONObject("MsgBody").getJSONArray("dynamicList");
            for (int i = 0; i < list.length(); i++) {
                if (text.equals(list.getJSONObject(i).optString("dynDesc"))) return list.getJSONObject(i);
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
