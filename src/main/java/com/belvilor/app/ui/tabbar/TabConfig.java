/*
 * Settings holder read by BottomTab: the length of the fragments array picks the strip's layout
 * mode, textRes and backgroundRes set the tab's own look, itemLayoutRes is inflated for each page
 * tab, and paddingDp pads the strip on both sides.
 */
package com.belvilor.app.ui.tabbar;

import com.belvilor.app.R;
import com.belvilor.app.core.base.BaseFragment;

/**
 * 标签配置
 *
 */
public class TabConfig
{
    // tab bar item resource
    public int itemLayoutRes = R.layout.activity_bar_item;

    public BaseFragment[] fragments;

    public TabViewFactory viewFactory;

    public String title;

    public int textRes;

    public int backgroundRes;

    public int tabBackgroundRes = R.color.transparent;

    // 两侧间距
    public int paddingDp;
}
