/*
 * Checks that touching the SideBar letter index scrolls a ListView to the first row whose name
 * starts with that letter. The bar is laid out with a 10-pixel slot per letter, so the tests
 * expect the letter at index y / slot, with y clamped to the first and last letters. NameAdapter
 * treats the section number as a character code and returns the first row starting with it, or -1.
 * RecordingListView records the last setSelection position, staying at -1 when no jump happens,
 * and a released bar must not move the list.
 */
package com.belvilor.app.view.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** 索引条按触点选字母，列表跳到该字母分组的第一行 */
@RunWith(RobolectricTestRunner.class)
public class SideBarTest {

    /** 按首字母分组的名字，分组即首字符 */
    static class NameAdapter extends ArrayAdapter<String> implements SectionIndexer {
        NameAdapter(Context context) {
            // Rows 0 to 5 are Anna, Bob, Bill, Carl, Zed and #1, so B maps to row 1, C to row 3, Z
            // to 4 and # to 5.
            super(context, android.R.layout.simple_list_item_1,
                    Arrays.asList("Anna", "Bob", "Bill", "Carl", "Zed", "#1"));
        }

        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                // section is compared with a char, so it is a character code: 'B' finds Bob at 1,
                // and 'D' matches no row.
                if (getItem(i).charAt(0) == section) {
                    return i;
                }
            }
            // -1 signals a letter with no rows; the tests expect the list to stay put in that
            // case.
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // This member and getSections below exist only to satisfy SectionIndexer; the bar is
            // tested only through getPositionForSection.
            return 0;
        }

        @Override
        public Object[] getSections() {
            return null;
        }
    }

    static class RecordingListView extends ListView {
        /**
         * -1 means setSelection has not been called yet.
         */
        int selected = -1;

        RecordingListView(Context context) {
            super(context);
        }

        @Override
        public void setSelection(int position) {
            // The position is recorded before the ListView's own handling runs.
            selected = position;
            super.setSelection(position);
        }
    }

    private SideBar sideBar;
    private RecordingListView list;
    /**
     * Pixel height given to each letter; the bar's height is slot times the letter count.
     */
    private final int slot = 10;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        list = new RecordingListView(context);
        list.setAdapter(new NameAdapter(context));
        sideBar = new SideBar(context);
        // The bar is given bounds directly, because it is never attached to a window for a layout
        // pass.
        sideBar.layout(0, 0, 20, slot * SideBar.LETTERS.length());
        sideBar.setListView(list);
    }

    private void touch(int action, float y) {
        long t = SystemClock.uptimeMillis();
        // x is fixed at 5, inside the bar's 20-pixel width; each call builds a fresh event with
        // the current uptime.
        sideBar.onTouchEvent(MotionEvent.obtain(t, t, action, 5, y, 0));
    }

    @Test
    public void touchingALetterSelectsTheFirstRowOfItsSection() {
        // y = 12 falls in slot 1, which the test expects to be 'B', whose first row is Bob.
        touch(MotionEvent.ACTION_DOWN, slot * 1 + 2);   // B
        assertEquals(1, list.selected);
        // A move to y = 25 is in slot 2, 'C', so the list jumps to Carl at 3.
        touch(MotionEvent.ACTION_MOVE, slot * 2 + 5);   // C
        assertEquals(3, list.selected);
    }

    @Test
    public void letterWithoutRowsLeavesTheListWhereItIs() {
        // y = 31 is in slot 3, 'D'; no name starts with D, so selected stays at -1.
        touch(MotionEvent.ACTION_DOWN, slot * 3 + 1);   // D: no names
        assertEquals(-1, list.selected);
    }

    @Test
    public void touchBeyondTheEdgesPicksTheFirstOrLastLetter() {
        // y = 1000 is far below the bar, so the last letter, '#', is expected, selecting "#1" at
        // row 5.
        touch(MotionEvent.ACTION_DOWN, slot * 100);     // below the bar: '#'
        assertEquals(5, list.selected);
        // A negative y clamps to the first letter, 'A', selecting Anna at row 0.
        touch(MotionEvent.ACTION_MOVE, -30);            // above the bar: 'A'
        assertEquals(0, list.selected);
    }

    @Test
    public void releasedBarNoLongerMovesTheList() {
        // After release, the bar must not move the list even for 'Z', which does have a row.
        sideBar.release();
        touch(MotionEvent.ACTION_DOWN, slot * 25 + 1);  // Z
        assertEquals(-1, list.selected);
    }
}
