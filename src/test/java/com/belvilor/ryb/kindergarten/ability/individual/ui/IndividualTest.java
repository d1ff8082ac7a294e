/*
 * Checks the Me tab for a teacher account: the header shows the signed-in name, the teacher's
 * album row is visible and the parents' family row is absent. Tapping the header, and then a
 * function row, each starts a host activity whose first fragment must be the expected page; page
 * reads that fragment from the activity main started last.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.server.Server;
import com.belvilor.ryb.support.point.MyPointFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "Me" tab shows who is signed in and the menu for the role; header and rows open their pages. */
@RunWith(RobolectricTestRunner.class)
public class IndividualTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void meTabShowsProfileAndTheTeachersMenu() {
        Activity main = AppDriver.signIn(AppDriver.launch(), "13800000001");
        ((ViewGroup) AppDriver.view(main, "screens_tab_bar")).getChildAt(3).performClick();
        // The tab bar's child 3 is the Me tab; layout_my_info is its header with the name.
        View profile = AppDriver.view(main, "layout_my_info");
        assertEquals("王老师", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertTrue(AppDriver.view(main, "lay_class_album").isShown());
        assertNull(AppDriver.withText(main.getWindow().getDecorView(), "家庭成员"));   // parents only

        profile.performClick();
        assertTrue(page(main) instanceof MyInfoFragment);
        View row = AppDriver.withText(main.getWindow().getDecorView(), "我的积分");
        while (!(row instanceof FunctionItemView)) row = (View) row.getParent();
        // The row's label is nested inside FunctionItemView, which takes the click, so the loop
        // above climbs to it.
        row.performClick();
        assertTrue(page(main) instanceof MyPointFragment);
    }

    /** The page the host activity started from main shows. */
    private static Object page(Activity main) {
        // The first fragment of the started host; get(0) throws if the host holds no fragments.
        return ((FragmentActivity) AppDriver.follow(main)).getSupportFragmentManager().getFragments().get(0);
    }
}
