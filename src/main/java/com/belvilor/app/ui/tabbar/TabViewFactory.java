package com.belvilor.app.ui.tabbar;

import android.content.Context;
import android.view.View;

/**
 * simple factory to create tabView
 *
 */
public interface TabViewFactory
{
    /**
     * Returns the view used for one tab, built with the given context.
     */
    View createView(Context context);
}
