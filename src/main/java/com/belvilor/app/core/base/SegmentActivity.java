/*
 * Shows a set of fragment instances as the segments of a single tab in TabPageActivity. Fragment
 * objects cannot be put into an Intent, so launch parks them in static fields and onCreate copies
 * them out. If the activity is recreated after the fields were cleared, it finds no pages and
 * finishes.
 */
package com.belvilor.app.core.base;

import android.os.Bundle;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.ui.tabbar.TabConfig;

import java.util.Collections;
import java.util.List;

/**
 * 分段页面：顶部分段切换一组页面。
 */
public class SegmentActivity extends TabPageActivity {

    /** 等待启动的页面，由launch交给新页面 */
    private static BaseFragment[] pendingPages;
    /**
     * The index and the flag are never cleared; only pendingPages is reset, and pages are what
     * decide whether the activity can run.
     */
    private static int pendingIndex;
    private static boolean pendingScrollable;

    private BaseFragment[] pages;
    private int selectedIndex;
    private boolean scrollable;

    /**
     * @param fragments 分段页面
     * @param selectedIndex 初始显示的分段
     * @param scrollable 分段是否横向滚动，否则平分宽度
     */
    public static void launch(BaseFragment[] fragments, int selectedIndex, boolean scrollable) {
        pendingPages = fragments;
        pendingIndex = selectedIndex;
        pendingScrollable = scrollable;
        ActivityStack.getInstance().startActivity(SegmentActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields must be copied before super.onCreate, because TabPageActivity.onCreate
        // calls getTabConfigs, isScrollable and getInitialPage, and all three read them.
        pages = pendingPages;
        selectedIndex = pendingIndex;
        scrollable = pendingScrollable;
        // Clearing the static lets the launched arrays be garbage collected. A later recreation
        // then finds null and finishes.
        pendingPages = null;
        super.onCreate(savedInstanceState);
        if (pages == null) {
            // 进程重建后页面实例已丢失
            finish();
        }
    }

    @Override
    protected List<TabConfig> getTabConfigs() {
        if (pages == null) {
            // With no configs, the selectTab(0) call in TabPageActivity returns at once, so no
            // fragment is added before finish.
            return Collections.emptyList();
        }
        TabConfig config = new TabConfig();
        config.fragments = pages;
        return Collections.singletonList(config);
    }

    @Override
    protected boolean isScrollable(TabConfig config) {
        // Segments scroll when the caller asked for it, or otherwise when there are more than four
        // of them.
        return scrollable || super.isScrollable(config);
    }

    @Override
    protected int getInitialPage() {
        // TabPageActivity applies this only to the first tab, which is the only tab here.
        return selectedIndex;
    }
}
