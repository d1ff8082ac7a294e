/*
 * One Robolectric test signs in a teacher account with no point record and follows the check-in
 * reward dialog to the points page and then to a task detail. The expected values are read from
 * screen text after waiting on the in-process server.
 */
package com.belvilor.ryb.support.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.server.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The day's first visit signs in and shows the reward; "get points" opens my points; a task opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class PointSignInTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void dailySignInLeadsToMyPointsAndATaskDetail() {
        // Removing the row makes this visit the first sign-in with zero points, which the expected
        // "+ 5", "5" and one-day texts depend on.
        Server.get().getStore().table("points", "userId").remove("u10000012");   // 刘老师: no points, not signed in today
        Activity main = AppDriver.signIn(AppDriver.launch(), "13800000005");
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckInResultDialog, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("+ 5", ((TextView) dialog.findViewById(R.id.tv_check_in_point)).getText().toString());
        assertEquals("已连续签到1天", ((TextView) dialog.findViewById(R.id.tv_check_in_ctn)).getText().toString());

        dialog.findViewById(R.id.btn_get_point).performClick();
        Activity points = AppDriver.follow(main);
        TextView total = (TextView) AppDriver.view(points, "tv_total_point");
        // contentEquals compares the CharSequence from getText without converting it first.
        assertTrue(AppDriver.waitUntil(() -> "5".contentEquals(total.getText()), 10000));
        assertEquals("已连续签到1天", ((TextView) AppDriver.view(points, "tv_check_in_days")).getText().toString());
        RecyclerView list = (RecyclerView) AppDriver.view(points, "recycler_view");
        // RecyclerView only binds rows near the visible area, so it scrolls to the last item to
        // bring the task rows into view.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);   // the daily tasks, below the header
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(list, "发表评论") != null, 10000));

        View row = AppDriver.withText(list, "发表评论");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        Activity task = AppDriver.follow(points);
        assertEquals("评论班级动态、成长记录等内容，每天最多3次", ((TextView) AppDriver.view(task, "tv_describe")).getText().toString());
        // No comment has been posted today, so progress is expected to read 0 of the daily 3.
        assertEquals("0/3", ((TextView) AppDriver.view(task, "tv_progress")).getText().toString());
    }
}
