/*
 * Opens one child's gate records, first as a teacher from the attendance grid and then as a
 * parent. The entrance provider's onOpen is called directly. The teacher test also picks another
 * day in the history calendar and hands the picker's result back with AppDriver.returnResult.
 * row() renders an adapter row and joins its three texts, so each record is checked as one string.
 * day() finds the cell marked as today and searches its parent for the wanted date.
 */
package com.belvilor.ryb.kindergarten.ability.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.server.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Calendar;

/**
 * One child's gate records for a day — from the teacher's attendance grid (and another day
 * from the history calendar), and on the parent's page.
 */
@RunWith(RobolectricTestRunner.class)
public class EntranceDetailTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void teacherOpensAChildsRecordsAndAnotherDay() {
        Activity main = AppDriver.signIn(AppDriver.launch(), "13800000001");
        // onOpen is called with null directly, as the row would call it, and the page it starts is
        // queued on the main page.
        new EntranceMessageProvider().onOpen(null);   // the Entrance row of the Messages tab
        Activity page = AppDriver.follow(main);
        GridView grid = (GridView) AppDriver.view(page, "grid_student");
        // The class has three seeded students; the first is clicked.
        assertTrue(AppDriver.waitUntil(() -> grid.getAdapter().getCount() == 3, 10000));
        grid.performItemClick(null, 0, 0);   // 王小明

        Activity detail = AppDriver.follow(page);
        ListView records = (ListView) AppDriver.view(detail, "list_view");
        assertTrue(AppDriver.waitUntil(() -> records.getAdapter().getCount() == 2, 10000));
        // seeded gate swipes today, newest first
        assertEquals("离园 接送人王小明爸爸 离园时间11:30", row(records, 0));
        assertEquals("入园 接送人王小明妈妈 入园时间07:58", row(records, 1));

        // Clicks the history button, found by its label text, which opens the calendar picker.
        AppDriver.withText(detail.getWindow().getDecorView(), "历史").performClick();
        Activity picker = AppDriver.follow(detail);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Picks day 1, or day 2 when today is the 1st, so the chosen day is never today. For
        // example, today the 15th picks the 1st.
        day(picker.getWindow().getDecorView(), today == 1 ? 2 : 1).performClick();
        AppDriver.returnResult(picker, detail);
        // No swipes are seeded on the chosen day, so the reloaded list becomes empty.
        assertTrue(AppDriver.waitUntil(() -> records.getAdapter().getCount() == 0, 10000));
    }

    @Test
    public void parentsPageShowsTheirChildsRecords() {
        Activity main = AppDriver.signIn(AppDriver.launch(), "13800000004");
        // the Entrance row's parent branch; the Messages tab adds that row for teachers only, so parents never see it
        new EntranceMessageProvider().onOpen(null);
        Activity page = AppDriver.follow(main);
        ListView records = (ListView) AppDriver.view(page, "list_view");
        assertTrue(AppDriver.waitUntil(() -> records.getAdapter().getCount() == 2, 10000));
        assertEquals("入园 接送人王小明妈妈 入园时间07:58", row(records, 1));
    }

    private static String row(ListView list, int position) {
        // A fresh row is built from the adapter without a recycled view, so it is independent of
        // the list's layout.
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.text_enter) + " " + text(row, R.id.tv_entrance_parent) + " " + text(row, R.id.tv_entrance_time);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The cell of that day in the month shown (the month holding today's marked cell). */
    private static View day(View root, int day) {
        // The calendar may show several months. Taking the parent of the cell marked as today
        // limits the search to that month.
        ViewGroup month = (ViewGroup) today(root).getParent();
        for (int i = 0; i < month.getChildCount(); i++) {
            View cell = month.getChildAt(i);
            if (text(cell, R.id.date).equals(String.valueOf(day))) return cell;
        }
        // Throws rather than returning null, so a missing date fails here with the day in the
        // message.
        throw new IllegalStateException("no day " + day);
    }

    private static View today(View v) {
        // Depth-first search for the first view whose background was created from the today
        // drawable.
        if (v.getBackground() != null && Shadows.shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.bg_date_today) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = today(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
