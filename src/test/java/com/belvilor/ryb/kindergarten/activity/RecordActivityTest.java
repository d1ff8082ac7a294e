/*
 * Runs the activity-recording flow as a teacher. startRecording goes from the Me tab's growth row
 * through the create form, class picker and date picker to the camera page, picks two of the box's
 * three channels and opens the recording page. The first test toggles both channels' recording and
 * publishes, then finds the new activity with its waiting status in the teacher's list. The second
 * leaves a recording unpublished, finds its draft card on Home, reopens it and discards it.
 * @Before and @After add and remove a second class on the teacher's stored account, so the class
 * picker has two rows.
 */
package com.belvilor.ryb.kindergarten.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.individual.ui.FunctionItemView;
import com.belvilor.ryb.kindergarten.home.HomeFragment;
import com.belvilor.ryb.server.Server;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Activity recording and the device API: a teacher opens the Me tab's growth row, creates an activity, picks two
 * of the camera box's channels, records on them and publishes; an unpublished recording stays as a card on
 * Home until it is discarded.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    private static final String TEACHER = "13800000001";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    /** The teacher also takes 中一班 for these tests, so that two classes can be chosen. */
    @Before
    public void secondClass() throws Exception {
        // Appended to the teacher's account classes in the backend store, giving the class picker
        // a second row.
        classes().put("c201");
    }

    @After
    public void firstClassOnly() throws Exception {
        // Index 1 is where secondClass appended, given the account's single seeded class.
        classes().remove(1);
    }

    @Test
    public void teacherRecordsAndPublishesAnActivity() {
        Activity record = startRecording(AppDriver.signIn(AppDriver.launch(), TEACHER), "春季运动会");
        assertTrue(AppDriver.waitUntil(() -> statuses(record).equals("录制中,录制中"), 10000));   // started on opening
        // Each tap flips one channel's status, so after tapping both, the joined string changes
        // for both entries.
        tapBoth(record);
        assertTrue(AppDriver.waitUntil(() -> statuses(record).equals("已停止,已停止"), 10000));
        tapBoth(record);
        assertTrue(AppDriver.waitUntil(() -> statuses(record).equals("录制中,录制中"), 10000));

        AppDriver.view(record, "btn_publish").performClick();
        // Publishing finishes asynchronously and then starts the success host.
        Activity done = AppDriver.followWhenStarted(record, 10000);
        assertTrue(page(done) instanceof PublishSuccessFragment);
        AppDriver.view(done, "btn_rec_act").performClick();
        Activity mine = AppDriver.follow(done);
        // The teacher's list of recorded activities loads from the backend.
        assertTrue(AppDriver.waitUntil(() -> shown(mine, "春季运动会"), 10000));
        View row = AppDriver.withText(mine.getWindow().getDecorView(), "春季运动会");
        while (row.findViewById(R.id.tv_status) == null) row = (View) row.getParent();
        // The loop above climbs from the name text to the row holding tv_status; a newly published
        // recording is waiting for recognition.
        assertEquals("等待识别", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void homeDraftCardReopensTheRecordingUntilDiscarded() {
        FragmentActivity main = (FragmentActivity) AppDriver.signIn(AppDriver.launch(), TEACHER);
        // Finishing the recording page without publishing or discarding leaves the recording as a
        // draft.
        startRecording(main, "户外写生").finish();
        ((ViewGroup) AppDriver.view(main, "screens_tab_bar")).getChildAt(0).performClick();
        // Tab 0 is Home; refreshHome is called so its cards are shown again.
        refreshHome(main);
        // The card's summary counts the two channels picked in startRecording.
        assertTrue(AppDriver.waitUntil(() -> shown(main, "2个摄像头正在录制"), 10000));

        View card = AppDriver.withText(main.getWindow().getDecorView(), "户外写生");
        while (!(card.getParent() instanceof RecyclerView)) card = (View) card.getParent();
        // The card is the ancestor whose parent is the RecyclerView, which is the list item that
        // takes the click.
        card.performClick();
        Activity record = AppDriver.follow(main);
        assertTrue(page(record) instanceof ActivityRecordFragment);
        assertTrue(shown(record, "户外写生"));
        AppDriver.view(record, "btn_drop").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Discarding closes the page right after the confirmation, with no wait.
        assertTrue(record.isFinishing());

        refreshHome(main);
        // After the discard, no card text mentions recording.
        assertTrue(AppDriver.waitUntil(() -> !shown(main, "正在录制"), 10000));
    }

    /** Opens the Me tab's growth row and creates an activity there; returns the recording page. */
    private static Activity startRecording(Activity main, String name) {
        ((ViewGroup) AppDriver.view(main, "screens_tab_bar")).getChildAt(3).performClick();
        View row = AppDriver.withText(main.getWindow().getDecorView(), "成长记录");   // function 48
        while (!(row instanceof FunctionItemView)) row = (View) row.getParent();
        row.performClick();
        Activity form = AppDriver.follow(main);
        // Pressing next with no name is refused with a toast, so validation is checked before
        // typing.
        AppDriver.view(form, "btn_next").performClick();
        assertEquals("请输入活动名称", ShadowToast.getTextOfLatestToast());
        AppDriver.type(form, "et_name", name);
        form.onBackPressed();   // a started form is given up only after confirming
        assertTrue(shown(ShadowDialog.getLatestDialog(), "确定放弃创建活动吗？"));
        // Cancelling keeps the form open with the name it holds.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(!form.isFinishing());

        AppDriver.view(form, "piv_pub_classes").performClick();
        Activity classes = AppDriver.follow(form);
        ListView rows = (ListView) AppDriver.view(classes, "list_view");
        rows.performItemClick(null, 0, 0);
        // Both rows are chosen: the seeded class and the one added in secondClass.
        rows.performItemClick(null, 1, 1);
        AppDriver.withText(classes.getWindow().getDecorView(), "确定").performClick();
        AppDriver.returnResult(classes, form);
        assertTrue(shown(form, "小一班") && shown(form, "中一班"));
        AppDriver.view(form, "piv_activity_time").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so the month argument 4 shows as 05 in the form's text.
        date.updateDate(2025, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settle gives the form time to show the picked date after the dialog closes.
        AppDriver.settle(100);
        assertTrue(shown(form, "2025-05-20"));
        AppDriver.view(form, "btn_next").performClick();

        Activity compass = AppDriver.follow(form);
        GridView grid = (GridView) AppDriver.view(compass, "view_cam_grid");
        assertTrue(AppDriver.waitUntil(() -> grid.getChildCount() == 3, 10000));   // the seeded box's channels
        // The first two cells are selected; the third stays unselected.
        grid.getChildAt(0).findViewById(R.id.btn_select_cam).performClick();
        grid.getChildAt(1).findViewById(R.id.btn_select_cam).performClick();
        assertTrue(shown(compass, "已选择2个摄像头"));
        grid.getChildAt(0).findViewById(R.id.btn_preview).performClick();
        Activity preview = AppDriver.followWhenStarted(compass, 10000);
        // Cell 0's preview plays 1.mp4 of box01 from the backend's base URL.
        assertEquals(Server.get().getBaseUrl() + "/allbox/box01/1.mp4", preview.getIntent().getStringExtra("v_url"));
        preview.finish();
        AppDriver.view(compass, "btn_next").performClick();
        // The camera page's next button opens the recording page, which is returned.
        return AppDriver.follow(compass);
    }

    /** Each camera cell's status text, in grid order. */
    private static String statuses(Activity record) {
        // The recording grid holds the two chosen channels, so the result joins two statuses with
        // a comma.
        GridView grid = (GridView) AppDriver.view(record, "view_cam_grid");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            s.append(i > 0 ? "," : "").append(((TextView) grid.getChildAt(i).findViewById(R.id.tv_status)).getText());
        }
        return s.toString();
    }

    private static void tapBoth(Activity record) {
        GridView grid = (GridView) AppDriver.view(record, "view_cam_grid");
        // Each cell's btn_status switches that channel between recording and stopped.
        grid.getChildAt(0).findViewById(R.id.btn_status).performClick();
        grid.getChildAt(1).findViewById(R.id.btn_status).performClick();
    }

    private static void refreshHome(FragmentActivity main) {
        PtrFrameLayout frame = (PtrFrameLayout) AppDriver.view(main, "layout_ptr_frame");
        // Waits out any running pull-to-refresh for at most 5 s; the result is ignored.
        AppDriver.waitUntil(() -> !frame.isRefreshing(), 5000);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Home is asked to scroll to top, then half a second passes before the tests look at
            // its cards.
            if (f instanceof HomeFragment) ((HomeFragment) f).scrollToTop();
        }
        AppDriver.settle(500);
    }

    private static Fragment page(Activity host) {
        // The host's first fragment; get(0) throws if it has none.
        return ((FragmentActivity) host).getSupportFragmentManager().getFragments().get(0);
    }

    private static boolean shown(Activity page, String text) {
        return AppDriver.withText(page.getWindow().getDecorView(), text) != null;
    }

    private static boolean shown(android.app.Dialog dialog, String text) {
        return AppDriver.withText(dialog.getWindow().getDecorView(), text) != null;
    }

    private static JSONArray classes() throws Exception {
        // The teacher account's classes array in the backend store, edited by secondClass and
        // firstClassOnly.
        return Server.get().getStore().account("u10000011").getJSONArray("classes");
    }
}
