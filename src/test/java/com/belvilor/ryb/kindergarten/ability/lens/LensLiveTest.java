/*
 * Exercises the lens list, its live settings and the player as a teacher. Each UI test first sets
 * lens02's title and classes on the backend through lens and MSG_LIVE_* requests. Settings are
 * reached by tapping a list row or its settings button, and pages that return results are closed
 * and handed back with AppDriver.returnResult. Saved state is then read back from the backend. The
 * last test calls LivePlanView.checkConflict directly on views built from LivePlanInfo, with no
 * activity.
 */
package com.belvilor.ryb.kindergarten.ability.lens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.VideoView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.dialog.InputDialog;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.lens.list.LensListFragment;
import com.belvilor.ryb.kindergarten.ability.lens.play.LivePlayActivity;
import com.belvilor.ryb.kindergarten.ability.lens.setting.LivePlanInfo;
import com.belvilor.ryb.kindergarten.ability.lens.setting.LivePlanView;
import com.belvilor.ryb.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * A teacher lists the school's cameras, sets one up (title, classes, a weekly time), opens it and
 * watches it; and the rule that marks conflicting live times.
 */
@RunWith(RobolectricTestRunner.class)
public class LensLiveTest {

    private static final String TEACHER = "13800000001";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void unconfiguredLensIsSetUpFromTheList() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        // An empty title and class list is what the list shows as not set up.
        lens("lens02", new JSONObject().put("liveTitle", "").put("classList", new JSONArray()));   // not set up yet
        // Sent with only the lens id before the page opens, so the plan added below can be read
        // back as the first entry at the end.
        Server.get().answer("MSG_LIVE_PLAN_SET", new JSONObject().put("lensId", "lens02"), TEACHER);
        PlaceHolderActivity.start(LensListFragment.class);   // "我的" menu, function 4
        Activity list = AppDriver.follow(main);
        // The list loads from the backend; an unconfigured lens shows the not-set-up label.
        assertTrue(AppDriver.waitUntil(() -> shown(list, "直播未设置"), 10000));
        // The row is found by its place name because the lens has no live title yet.
        item(list, "操场").performClick();

        Activity setting = AppDriver.follow(list);
        // The title row shows its hint until a title is entered.
        assertTrue(AppDriver.waitUntil(() -> shown(setting, "请输入直播标题"), 10000));
        AppDriver.view(setting, "layout_live_title").performClick();
        InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
        input.setInputText("操场直播");
        input.findViewById(R.id.confirm).performClick();

        AppDriver.view(setting, "layout_sel_classes").performClick();
        Activity classes = AppDriver.follow(setting);
        ListView rows = (ListView) AppDriver.view(classes, "list_view");
        // The first class row is chosen by position; a null view still passes position 0 to the
        // list's listener.
        rows.performItemClick(null, 0, 0);
        AppDriver.withText(classes.getWindow().getDecorView(), "确定").performClick();
        // The class page's result is handed back, and the settings page then shows the chosen
        // class.
        AppDriver.returnResult(classes, setting);
        assertTrue(shown(setting, "小一班"));

        AppDriver.view(setting, "btn_plan_add").performClick();
        Activity plan = AppDriver.follow(setting);
        AppDriver.view(plan, "tv_sel_cycle").performClick();
        ((CheckBox) ((ViewGroup) AppDriver.view(plan, "layout_cycle_picker")).getChildAt(1)).setChecked(true);
        // pickTime sets the hour with minute 0, so 9 and 10 appear as 09:00 - 10:00.
        pickTime(plan, "layout_begin", 9);
        pickTime(plan, "layout_end", 10);
        AppDriver.view(plan, "btn_finish").performClick();
        AppDriver.returnResult(plan, setting);
        assertTrue(shown(setting, "09:00 - 10:00"));

        AppDriver.withText(setting.getWindow().getDecorView(), "完成").performClick();
        // The settings page closes only after saving, so the backend is read once it is finishing.
        assertTrue(AppDriver.waitUntil(setting::isFinishing, 10000));
        JSONObject lens = lens("lens02", null);
        assertEquals("操场直播", lens.getString("liveTitle"));
        // c101 is the class behind the first row picked above.
        assertEquals("c101", lens.getJSONArray("classList").getJSONObject(0).getString("classId"));
        JSONArray plans = Server.get().answer("MSG_LIVE_PLAN_LIST", new JSONObject().put("lensId", "lens02"), TEACHER)
                .getJSONObject("MsgBody").getJSONArray("livePlanList");
        // Flag, begin and end are joined so that one comparison checks the whole plan; the backend
        // returns times with seconds.
        assertEquals("0100000 09:00:00-10:00:00", plans.getJSONObject(0).getString("weekCycleFlag") + " "
                + plans.getJSONObject(0).getString("beginTime") + "-" + plans.getJSONObject(0).getString("endTime"));
    }

    @Test
    public void openedLensPlaysItsStream() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        // The lens already has a title and a class, so the list shows it by title.
        lens("lens02", new JSONObject().put("liveTitle", "操场直播")
                .put("classList", new JSONArray().put(new JSONObject().put("classId", "c101"))));
        // openLensSettings switches live off first, so the page offers to open it.
        Activity list = openLensSettings(main);
        Activity setting = AppDriver.follow(list);
        assertTrue(AppDriver.waitUntil(() -> shown(setting, "开启直播"), 10000));
        // The same button toggles live; its label changes to close once the backend confirms.
        AppDriver.view(setting, "btn_operate").performClick();
        assertTrue(AppDriver.waitUntil(() -> shown(setting, "关闭直播"), 10000));
        setting.finish();

        // item returns null until the row exists, and shown treats a null root as not shown.
        assertTrue(AppDriver.waitUntil(() -> shown(item(list, "操场直播"), "直播中"), 40000));   // refreshed every 30 s
        item(list, "操场直播").performClick();
        Activity play = AppDriver.follow(list);
        assertTrue(play instanceof LivePlayActivity);
        VideoView video = (VideoView) AppDriver.view(play, "player_surface");
        assertTrue(AppDriver.waitUntil(() -> Shadows.shadowOf(video).getVideoURIString() != null, 10000));
        // The player gets an HLS playlist for the lens from the backend's base URL.
        assertEquals(Server.get().getBaseUrl() + "/lens/lens02.m3u8", Shadows.shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // Tapping btn_play while the video plays pauses it; settle lets the click take effect
        // before the state is read.
        AppDriver.view(play, "btn_play").performClick();
        AppDriver.settle(100);
        assertFalse(video.isPlaying());
    }

    @Test
    public void deletedPlanIsSaved() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        lens("lens02", new JSONObject().put("liveTitle", "操场直播")
                .put("classList", new JSONArray().put(new JSONObject().put("classId", "c101"))));
        JSONArray twoPlans = new JSONArray();
        for (String days : new String[]{"0100000", "0010000"}) {   // Mondays, Tuesdays 09:00-10:00
            // Type 2 plans carry weekday flags; these two share their hours but not their day.
            twoPlans.put(new JSONObject().put("livePlanType", 2).put("weekCycleFlag", days)
                    .put("beginTime", "09:00:00").put("endTime", "10:00:00"));
        }
        Server.get().answer("MSG_LIVE_PLAN_SET", new JSONObject().put("lensId", "lens02").put("livePlanList", twoPlans), TEACHER);
        Activity setting = AppDriver.follow(openLensSettings(main));
        ViewGroup plans = (ViewGroup) AppDriver.view(setting, "layout_plans");
        // The wait also requires the second child to be a LivePlanView before deleting from it.
        assertTrue(AppDriver.waitUntil(() -> plans.getChildCount() == 2 && plans.getChildAt(1) instanceof LivePlanView, 10000));
        plans.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The row disappears as soon as the deletion is confirmed; the backend count is checked
        // only after the page is finished with 完成.
        assertEquals(1, plans.getChildCount());
        AppDriver.withText(setting.getWindow().getDecorView(), "完成").performClick();
        assertTrue(AppDriver.waitUntil(setting::isFinishing, 10000));
        assertEquals(1, Server.get().answer("MSG_LIVE_PLAN_LIST", new JSONObject().put("lensId", "lens02"), TEACHER)
                .getJSONObject("MsgBody").getJSONArray("livePlanList").length());
    }

    @Test
    public void plansConflictOnlyWhenTheyShareADayAndTime() {
        Context context = RuntimeEnvironment.getApplication();
        // A weekly plan on the flag's second day, from 09:00 to 10:00.
        LivePlanView mondays = LivePlanView.Companion.create(context, plan(2, "0100000", "09:00:00", "10:00:00"));
        // 2024-05-20 is a Monday, 2024-05-21 a Tuesday
        assertTrue(mondays.checkConflict(LivePlanView.Companion.create(context, plan(1, null, "2024-05-20 09:30:00", "2024-05-20 11:00:00"))));
        // A one-off on the next day overlaps the hours but not the day, so there is no conflict.
        assertFalse(mondays.checkConflict(LivePlanView.Companion.create(context, plan(1, null, "2024-05-21 09:30:00", "2024-05-21 11:00:00"))));
        // Shares the day but starts at 10:30, after the 10:00 end, so there is no conflict.
        assertFalse(mondays.checkConflict(LivePlanView.Companion.create(context, plan(2, "0100001", "10:30:00", "11:00:00"))));
        // Shares the day, and 08:00-09:30 overlaps 09:00-10:00, so there is a conflict; the extra
        // day does not matter.
        assertTrue(mondays.checkConflict(LivePlanView.Companion.create(context, plan(2, "0110000", "08:00:00", "09:30:00"))));
    }

    /** Turns lens02's live off, opens the lens list and taps the settings of 操场直播; returns the list (the settings follow it). */
    private static Activity openLensSettings(Activity main) throws Exception {
        Server.get().answer("MSG_LIVE_OPERATE", new JSONObject().put("lensId", "lens02").put("operateType", 0), TEACHER);
        PlaceHolderActivity.start(LensListFragment.class);
        Activity list = AppDriver.follow(main);
        assertTrue(AppDriver.waitUntil(() -> shown(list, "操场直播"), 10000));
        // The settings button inside the row opens the settings page, which callers then follow
        // from list.
        item(list, "操场直播").findViewById(R.id.btn_setting).performClick();
        return list;
    }

    /**
     * Built through setters; weekdays may be null for a type 1 plan, whose begin and end carry a
     * full date.
     */
    private static LivePlanInfo plan(int type, String weekdays, String begin, String end) {
        LivePlanInfo plan = new LivePlanInfo();
        plan.setType(type);
        plan.setCycleFlag(weekdays);
        plan.setBeginTime(begin);
        plan.setEndTime(end);
        return plan;
    }

    /** Sets the lens through the stand-in (when given) and returns what the backend holds. */
    private static JSONObject lens(String id, JSONObject change) throws Exception {
        // change is modified in place to add the lens id before it is sent.
        if (change != null) Server.get().answer("MSG_LIVE_PROPERTY_SET", change.put("lensId", id), TEACHER);
        return Server.get().answer("MSG_LIVE_PROPERTY_GET", new JSONObject().put("lensId", id), TEACHER)
                .getJSONObject("MsgBody");
    }

    private static boolean shown(Activity page, String text) {
        return shown(page.getWindow().getDecorView(), text);
    }

    private static boolean shown(View root, String text) {
        // A null root counts as not shown, so callers can pass item's null result while the list
        // is still loading.
        return root != null && AppDriver.withText(root, text) != null;
    }

    /** The list row (lens item view) whose title shows the text. */
    private static View item(Activity list, String title) {
        View v = AppDriver.withText(list.getWindow().getDecorView(), title);
        // The title's grandparent is the row view; null while the text is not on screen.
        return v == null ? null : (View) v.getParent().getParent();
    }

    private static void pickTime(Activity page, String row, int hour) {
        AppDriver.view(page, row).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The minute is always 0; the positive button applies the time to the row.
        dialog.updateTime(hour, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
