package com.belvilor.ryb.kindergarten.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvilor.app.R;
import com.belvilor.ryb.account.LogoutManager;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job P1: a parent's comment on the teacher's moment reaches the teacher's 提醒 list, is marked read, and opens the moment. */
@RunWith(RobolectricTestRunner.class)
public class PersonalMessageTest {

    private static final String TEACHER = "13800000001", PARENT = "13800000004";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void commentOnMyMomentShowsInRemindersAndIsRead() throws Exception {
        Activity parentMain = AppDriver.signIn(AppDriver.launch(), PARENT);
        LogoutManager.getInstance().logout();
        FragmentActivity main = (FragmentActivity) AppDriver.signIn(AppDriver.follow(parentMain), TEACHER);
        String momentId = Server.get().answer("MSG_CLASS_DYNAMIC_POST", new JSONObject().put("dynDesc", "小一班种豆子")
                .put("classList", new JSONArray().put(new JSONObject().put("classId", "c101"))), TEACHER)
                .getJSONObject("MsgBody").getString("contentId");
        Server.get().answer("MSG_COMMENT_POST", new JSONObject().put("functionId", 33).put("contentId", momentId)
                .put("content", "豆子发芽了吗"), PARENT);
        assertTrue(unread54() > 0);

        ((ViewGroup) AppDriver.view(main, "screens_tab_bar")).getChildAt(1).performClick();
        AppDriver.settle(500);
        ListView rows = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageTabFragment) rows = (ListView) f.getView().findViewById(R.id.list_view);
        }
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) instanceof RemindMessageCategory) rows.performItemClick(null, i, i);
        }
        FragmentActivity page = (FragmentActivity) AppDriver.follow(main);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(page.getWindow().getDecorView(), "豆子发芽了吗") != null, 10000));
        assertTrue(AppDriver.waitUntil(() -> unread54() == 0, 5000));
        JSONObject first = Server.get().answer("MSG_PERSONAL_MESSAGES", new JSONObject().put("type", 2), TEACHER)
                .getJSONObject("MsgBody").getJSONArray("personalMsgList").getJSONObject(0);
        assertEquals("豆子发芽了吗", first.getString("content"));
        assertEquals(1, first.getInt("readFlag"));

        ListView list = (ListView) AppDriver.view(page, "list_view");
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detail = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(momentId, detail.getStringExtra("x_id"));
    }

    private static int unread54() {
        JSONArray list = Server.get().answer("MSG_FUNCTION_UPDATE_INFO", new JSONObject(), TEACHER)
                .optJSONObject("MsgBody").optJSONArray("functionUpdateList");
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optInt("functionId") == 54) return list.optJSONObject(i).optInt("updateCount");
        }
        return 0;
    }
}
