/*
 * A self-drawn on/off switch that is its own click listener, so each click flips the state through
 * setChecked. setChecked redraws and notifies the listener only on a real change. onMeasure asks
 * for 50×30 dp within the parent's spec. onDraw paints a pill-shaped track in the on or off color
 * with a white knob at the matching end.
 */
package com.belvilor.app.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开/关，状态改变时通知监听
 */
public class SwitchButton extends View implements View.OnClickListener {

    public interface OnChangedListener {
        void onChanged(SwitchButton view);
    }

    private static final int COLOR_ON = Color.rgb(0x4C, 0xD9, 0x64);

    private static final int COLOR_OFF = Color.rgb(0xE5, 0xE5, 0xE5);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF track = new RectF();

    private boolean checked;

    private OnChangedListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * 状态确有改变时重绘并通知监听
     */
    public void setChecked(boolean checked) {
        // Setting the current value returns early, so neither invalidate nor the listener fires;
        // calls made from code notify just like clicks.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the wanted size under UNSPECIFIED, caps it under AT_MOST and takes the
        // spec under EXACTLY; at density 2 the wanted size is 100×60 px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // A corner radius of half the height makes both track ends semicircles. The knob is
        // centred one radius in from an edge, e.g. at x=30 or x=width-30 for a view 60 px tall.
        float radius = h / 2;
        track.set(0, 0, getWidth(), h);
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);

        paint.setColor(Color.WHITE);
        float cx = checked ? getWidth() - radius : radius;
        // The knob is 2 px smaller in radius than the track ends, leaving a thin coloured ring
        // around it.
        canvas.drawCircle(cx, radius, radius - 2, paint);
    }
}
