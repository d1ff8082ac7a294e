/*
 * Plain View that declares it has no overlapping rendering, so the framework can apply alpha to it
 * directly instead of through an offscreen buffer.
 */
package com.belvilor.app.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class NoOverlapView extends View {
    public NoOverlapView(Context context) {
        super(context);
    }

    public NoOverlapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public NoOverlapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
