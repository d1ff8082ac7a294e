/*
 * Page indicator that draws one dot per page, with the current page enlarged and numbered, and
 * turns into a draggable slider while it is touched. Touch events set touchX and the pressed and
 * dragging flags, then trigger a redraw. When a listener is set, onDraw works out the current page
 * from touchX and reports scrolling, so the index changes during drawing. The listener gets
 * onPageTouched on down, onPageScrolled on each pressed redraw and onPageSelected with the final
 * index on up.
 */
package com.belvilor.app.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PageIndicatorView2 extends View {

    private int         count   = 0;
    /**
     * One-based; setIndex stores the value as given.
     */
    private int         index   = 1; // 当前选定的第几个页面

    private Paint       dotPaint;
    private Paint       clearPaint;
    private Paint       textPaint;  // data number in the round
    private Paint       highlightPaint; // touching highlight paint
    private int         itemWidth;
    private boolean     pressed = false;
    private boolean     dragging = false;
    private RectF       thumbRect = new RectF();
    private int         touchX = 0;
    private RectF       highlightRect = new RectF();

    private PageChangeListener pageListener;

    public PageIndicatorView2(Context context) {
        this(context, null);
    }

    public PageIndicatorView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(0x50000000);

        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setColor(Color.TRANSPARENT);

        textPaint = new Paint();
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(2);
        textPaint.setTextSize(25);

        highlightPaint = new Paint();
        highlightPaint.setColor(0xFFFFFFFF);
        highlightPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (count == 0)
            return;

        // Each page gets an equal slot; for example, width 500 with count 5 gives itemWidth 100.
        itemWidth = getWidth() / count;
        if (pressed) { // 按下的时候的显示
            thumbRect.set(0, 8, getWidth(), getHeight() - 8);
            canvas.drawRoundRect(thumbRect, 10, 10, dotPaint);

            // Clamps the thumb inside the track: with width 500 and itemWidth 100, touchX 450
            // becomes 400.
            if (touchX + itemWidth > getWidth())
                touchX = getWidth() - itemWidth;

            if (touchX < 0) {
                touchX = 0;
            }

            if (pageListener != null) {
                // Rounds to the nearest slot: touchX 260 gives (260 + 50) / 100 = 3, so index
                // becomes 4, and onPageScrolled gets page 3 and offset 260 / 400 = 0.65. Without a
                // listener, index is not changed here.
                index = ( touchX + itemWidth/2 )/itemWidth + 1;
                pageListener.onPageScrolled( ( touchX + itemWidth/2 )/itemWidth, touchX / (float)(getWidth() - itemWidth) );
            }

            // During a drag the thumb follows the finger; a press without movement snaps it to the
            // slot of index.
            if (dragging) {
                highlightRect.set(touchX, 10, touchX + itemWidth, getHeight() - 10);
            }
            else {
                highlightRect.set((index - 1) * itemWidth, 10, index * itemWidth, getHeight() - 10);
            }

            canvas.drawRoundRect(highlightRect, 10, 10, highlightPaint);

        } else { // 正常显示
            for (int i = 0; i < count; i++) {

                if (i == index - 1) {
                    // The selected dot's radius is the smaller of itemWidth/2 and (height - 10)/2.
                    // With height 60 and itemWidth 100 it is 25, while every other dot gets (60 -
                    // 16)/2 = 22.
                    if ((getHeight()-10)/2 > itemWidth/2) {
                        canvas.drawCircle(i * itemWidth + itemWidth / 2, getHeight() / 2, itemWidth / 2, dotPaint);
                    } else {
                        canvas.drawCircle(i * itemWidth + itemWidth / 2, getHeight() / 2, (getHeight() - 10) / 2, dotPaint);
                    }
                    // Two-digit numbers are shifted further left so the text stays roughly centred
                    // on the dot.
                    if (this.index < 10){                   //根据十进制位数判断单双以修正偏移
                        canvas.drawText("" + this.index, i * itemWidth + itemWidth / 2 - 7, getHeight() / 2 + 8, textPaint);
                    } else {
                        canvas.drawText("" + this.index, i * itemWidth + itemWidth / 2 - 14, getHeight() / 2 + 8, textPaint);
                    }
                } else {
                    canvas.drawCircle(i * itemWidth + itemWidth / 2, getHeight() / 2, (getHeight() - 16) / 2, dotPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            // A down event reports the current index before the redraw can move it to the touched
            // slot.
            case MotionEvent.ACTION_DOWN:
                touchX = (int)event.getX();
                dragging = false;
                pressed = true;

                if ( pageListener != null ) {
                    pageListener.onPageTouched( index );
                }

                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                touchX = (int)event.getX();

                dragging = true;
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                dragging = false;
                pressed = false;

                if (pageListener != null)
                    pageListener.onPageSelected(index);

                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                dragging = false;
                break;

            default:
                break;
        }
        // Returning true for every event keeps the following move and up events coming to this
        // view.
        return true;
    }

    /**
     * A count of zero makes onDraw draw nothing.
     */
    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    public void setPageNumInterface(PageChangeListener pageNumInterface) {
        this.pageListener = pageNumInterface;
    }

    /**
     * 页面滚动接口
     *
     */
    public interface PageChangeListener {
        void onPageSelected(int page);

        void onPageScrolled(int page, float offset);

        void onPageTouched( int page );
    }
}
