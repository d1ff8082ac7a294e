/*
 * Draws the 27 index characters in equal vertical slots. While the bar is touched, it highlights
 * the character under the finger and moves the attached ListView to that group's first row, using
 * the adapter's SectionIndexer. Touch down and move events map y to a slot through letterIndexAt
 * and act only when the slot changes. Lifting or cancelling the touch restores the idle look, and
 * release detaches the list.
 */
package com.belvilor.app.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 列表右侧的A-Z索引条：按住或滑过某个字母，列表跳到该字母分组的第一行
 */
public class SideBar extends View {

    /** 分组字母，与列表项的getSection()字符对应，非字母开头的名字归入'#' */
    static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This may be null, in which case the list is not scrolled.
     */
    private ListView listView;

    /** 当前按住的字母下标，-1为未按住 */
    private int chosen = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * 回到未按住的初始状态
     */
    public void reset() {
        chosen = -1;
        setBackgroundColor(Color.TRANSPARENT);
        invalidate();
    }

    /**
     * 断开与列表的关联
     */
    public void release() {
        listView = null;
        reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a height of 540 and width of 30 give 20 px slots and a text size of min(16,
        // 18) = 16. 'C', at index 2, has its baseline at 56.
        float slot = (float) getHeight() / LETTERS.length();
        paint.setTextSize(Math.min(slot * 0.8f, getWidth() * 0.6f));
        for (int i = 0; i < LETTERS.length(); i++) {
            paint.setColor(i == chosen ? Color.rgb(0xFF, 0x8A, 0x00) : Color.GRAY);
            paint.setFakeBoldText(i == chosen);
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, slot * i + slot * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A translucent black tint shows while the finger is down.
                setBackgroundColor(0x20000000);
                int index = letterIndexAt(event.getY());
                // Only a change of slot scrolls the list, so moving within one letter does
                // nothing.
                if (index != chosen) {
                    chosen = index;
                    scrollToSection(LETTERS.charAt(index));
                    invalidate();
                }
                // Consuming the down event keeps move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 触点纵坐标对应的字母下标，超出上下边界时取首尾字母
     */
    int letterIndexAt(float y) {
        // The floor of 1 avoids dividing by zero before layout.
        int height = Math.max(getHeight(), 1);
        // At height 540: y = 100 gives 2700 / 540 = 5, which is 'F'. y = 600 gives 30, clamped to
        // 26, which is '#'. y = -10 truncates to 0, which is 'A'.
        int index = (int) (y * LETTERS.length() / height);
        return Math.max(0, Math.min(LETTERS.length() - 1, index));
    }

    /**
     * 列表跳到该分组的第一行；没有该分组时列表不动
     */
    private void scrollToSection(char section) {
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        int offset = 0;
        // Header rows shift list positions, so their count is added to the wrapped adapter's
        // position.
        if (adapter instanceof HeaderViewListAdapter) {
            offset = ((HeaderViewListAdapter) adapter).getHeadersCount();
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof SectionIndexer) {
            // The char widens to int, so the adapter receives the character code (65 for 'A') as
            // its section argument.
            int position = ((SectionIndexer) adapter).getPositionForSection(section);
            if (position >= 0) {
                listView.setSelection(position + offset);
            }
        }
    }
}
