/*
 * Has the teacher post a moment that tags student s1001, then logs out and signs the parent in on
 * the page that follows. It opens the 消息 tab and checks which module rows the list holds. The 互动
 * row's badge has to match the parent's unread count for functionId 52 as the server reports it,
 * and only the Messages tab shows a tip drawable.
 */
package com.belvilor.ryb.kindergarten.message;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.ryb.account.LogoutManager;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent's Messages tab lists the module rows (no attendance row); an unread mention shows on 互动 and on the tab. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    /**
     * The teacher posts the moment that tags the child, and the parent signs in afterwards to see
     * the unread mention.
     */
    private static final String TEACHER = "13800000001", PARENT = "13800000004";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void parentSeesModuleRowsAndTheUnreadMention() throws Exception {
        Activity teacherMain = AppDriver.signIn(AppDriver.launch(), TEACHER);
        // Tagging student s1001 is what gives the parent an unread mention.
        Server.get().answer("MSG_CLASS_DYNAMIC_POST", new JSONObject().put("dynDesc", "小明今天真棒")
                .put("studentList", new JSONArray().put(new JSONObject().put("studentId", "s1001"))), TEACHER);
        // After logout, follow(teacherMain) returns the activity that was started next, and the
        // parent signs in there.
        LogoutManager.getInstance().logout();
        Activity main = AppDriver.signIn(AppDriver.follow(teacherMain), PARENT);

        ViewGroup tabBar = (ViewGroup) AppDriver.view(main, "screens_tab_bar");
        View tab = AppDriver.withText(tabBar, "消息");
        tab.performClick();
        View list = AppDriver.view(main, "list_view");
        // Polls for 互动 first; the other rows are then checked once each, with the row's text as
        // the assertion message.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(list, "互动") != null, 5000));
        for (String row : new String[]{"通知", "亲子任务", "提醒"}) assertNotNull(row, AppDriver.withText(list, row));
        assertNull(AppDriver.withText(list, "考勤消息"));   // teachers only

        // Climbs to the list's direct child, the row, so the badge is looked up inside that row
        // alone.
        View social = AppDriver.withText(list, "互动");
        while (social.getParent() != list) social = (View) social.getParent();
        TextView badge = (TextView) social.findViewById(R.id.unread_msg_number);
        // The server's count is read again on each poll, so the badge has to show it exactly; with
        // a count of 3, the text must be "3".
        assertTrue(AppDriver.waitUntil(() -> badge.isShown() && badge.getText().equals(String.valueOf(unreadSocial())), 5000));
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        assertNotNull(((TextView) tab).getCompoundDrawables()[2]);   // the tab's tip
        // The first tab must have no tip, so the tip is tied to the Messages tab only.
        assertNull(((TextView) tabBar.getChildAt(0)).getCompoundDrawables()[2]);
    }

    /**
     * Asks the server, as the parent, for the update counts of each function and returns
     * updateCount for the entry with functionId 52, or 0 when there is no such entry.
     */
    private static int unreadSocial() {
        JSONArray list = Server.get().answer("MSG_FUNCTION_UPDATE_INFO", new JSONObject(), PARENT)
                .optJSONObject("MsgBody").optJSONArray("functionUpdateList");
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optInt("functionId") == 52) return list.optJSONObject(i).optInt("updateCount");
        }
        return 0;
    }
}
