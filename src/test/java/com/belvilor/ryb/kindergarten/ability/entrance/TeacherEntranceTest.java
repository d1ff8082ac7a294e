/*
 * Opens today's attendance as a teacher through the entrance provider, waits for the student grid
 * to load, and checks the counts and each student's mark. The rate follows from the counts: 2 of 3
 * students entered, and 2/3 is shown as 66.7%. Each cell is rendered through the adapter, and a
 * student is marked present when the tip image's background comes from the checked drawable.
 */
package com.belvilor.ryb.kindergarten.ability.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.server.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A teacher opens today's attendance from the Messages tab and sees the counts and who came. */
@RunWith(RobolectricTestRunner.class)
public class TeacherEntranceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void todaysCountsAndCheckedInStudents() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), "13800000001");
        new EntranceMessageProvider().onOpen(null);   // the Entrance row of the Messages tab
        Activity page = AppDriver.follow(main);

        GridView grid = (GridView) AppDriver.view(page, "grid_student");
        assertTrue(AppDriver.waitUntil(() -> grid.getAdapter().getCount() == 3, 10000));
        // seeded gate swipes today in 小一班: 王小明 in and out, 李小红 in, 张小华 none
        assertEquals("2", text(page, "tv_count_enter"));
        assertEquals("1", text(page, "tv_count_leave"));
        assertEquals("3", text(page, "tv_count_total"));
        assertEquals("66.7%", text(page, "tv_attence_rate"));
        StringBuilder came = new StringBuilder();
        // Renders each of the three cells from the adapter and appends the name, then "+" for the
        // checked drawable or "-" otherwise.
        for (int i = 0; i < 3; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            int mark = Shadows.shadowOf(cell.findViewById(R.id.image_entrance_tip).getBackground()).getCreatedFromResId();
            came.append(((TextView) cell.findViewById(R.id.tv_name)).getText())
                    .append(mark == R.drawable.image_sel_check_btn_checked ? "+" : "-");
        }
        assertEquals("王小明+李小红+张小华-", came.toString());
    }

    /**
     * Fails through AppDriver.view when the id is missing, so an absent count is reported by its
     * name.
     */
    private static String text(Activity page, String id) {
        return ((TextView) AppDriver.view(page, id)).getText().toString();
    }
}
