/*
 * Builds a two-level page: a bottom bar with one tab per TabConfig, and a segment bar for the
 * fragments of the selected tab. onCreate removes any restored fragments and builds the tabs from
 * getTabConfigs. It then calls selectTab(0), which rebuilds the segment bar and calls selectPage.
 * selectPage adds a fragment on its first display and afterwards only hides or shows it, so
 * configs, tabIndex and current must stay in step. A local broadcast receiver, registered in
 * onCreate and removed in onDestroy, refreshes the tip dots on the tabs.
 */
package com.belvilor.app.core.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.broadcast.BroadcastActions;
import com.belvilor.app.broadcast.LocalBroadcastHelper;
import com.belvilor.app.ui.tabbar.TabConfig;
import com.belvilor.app.utils.ui.UiUtils;

import java.util.List;

/**
 * 标签页面：底部每个TabConfig一个标签，顶部是所选标签的页面分段；只有一项时不显示。
 * 页面在第一次选中时加入，切换时隐藏/显示。功能提示数变化时，标签的首个页面要提示
 * （updateUnread）就在标签文字右边显示提示点。
 */
public abstract class TabPageActivity extends BaseActivity {

    /** 分段超过该数目时横向滚动 */
    private static final int MAX_FIXED_TABS = 4;

    /**
     * Read once in onCreate; index i here matches child i of tabBar, and both the receiver and
     * selectTab rely on that.
     */
    private List<TabConfig> configs;
    private LinearLayout pageBar;
    private LinearLayout tabBar;
    /**
     * The fragment shown at present; the next selectPage hides it before showing another one.
     */
    private BaseFragment current;
    /**
     * Starts at -1 so the first selectTab(0) is not skipped by the "already selected" check.
     */
    private int tabIndex = -1;

    private final BroadcastReceiver tipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A func_count above zero means unread. Every tab asks its first fragment whether to
            // show the dot, so all tabs are refreshed on each broadcast.
            int funcId = intent.getIntExtra("func_id", 0);
            boolean unread = intent.getIntExtra("func_count", 0) > 0;
            for (int i = 0; i < configs.size(); i++) {
                // The cast holds because tabBar children are exactly the TextViews added in
                // onCreate, in config order.
                TextView tab = (TextView) tabBar.getChildAt(i);
                Drawable[] icons = tab.getCompoundDrawables();
                boolean tip = configs.get(i).fragments[0].updateUnread(funcId, unread);
                // Only the right drawable is replaced, set to the tip icon or null; the left, top
                // and bottom drawables, including the tab icon, are kept.
                tab.setCompoundDrawablesWithIntrinsicBounds(icons[0], icons[1],
                        tip ? getResources().getDrawable(R.drawable.icon_new_tip) : null, icons[3]);
            }
        }
    };

    protected abstract List<TabConfig> getTabConfigs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_tab_page);
        pageBar = (LinearLayout) findViewById(R.id.screens_page_bar);
        tabBar = (LinearLayout) findViewById(R.id.screens_tab_bar);

        // 重建时由getTabConfigs重新生成页面，去掉系统恢复的旧页面
        if (savedInstanceState != null) {
            // getTabConfigs returns new fragment instances, so the fragments the system restored
            // would otherwise stay in the container beside them. commitNow removes them before
            // anything is added.
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                tx.remove(f);
            }
            tx.commitNow();
        }

        configs = getTabConfigs();
        for (int i = 0; i < configs.size(); i++) {
            TabConfig config = configs.get(i);
            // A positive string resource wins over the literal title.
            TextView tab = newTab(config.textRes > 0 ? getString(config.textRes) : config.title, i,
                    false);
            if (config.backgroundRes > 0) {
                // The background resource is used as an icon drawn above the tab text.
                tab.setCompoundDrawablesWithIntrinsicBounds(0, config.backgroundRes, 0, 0);
            }
            // Width 0 with weight 1 gives each tab an equal share of the bar's width.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        LocalBroadcastHelper.getInstance().register(tipReceiver, BroadcastActions.UI_ACTION_TAB_TIP);
        // A single tab needs no bar, so the bar is hidden when there is only one.
        tabBar.setVisibility(configs.size() > 1 ? View.VISIBLE : View.GONE);

        // Selecting tab 0 also builds the segment bar and shows the first page, before subclasses
        // set up the title bar.
        selectTab(0);
        setupTitleBar();
    }

    /** 标题栏设置，子类可先加按钮再调用super */
    protected void setupTitleBar() {
    }

    /** 分段是否横向滚动 */
    protected boolean isScrollable(TabConfig config) {
        // For example, five fragments give 5 > 4 and the segments scroll, while four fragments
        // share the width.
        return config.fragments.length > MAX_FIXED_TABS;
    }

    /** 默认选中的分段 */
    protected int getInitialPage() {
        return 0;
    }

    /**
     * The page flag decides whether a click selects a segment or a tab; index is captured per
     * view.
     */
    private TextView newTab(String text, final int index, final boolean page) {
        TextView tab = new TextView(this);
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        int padding = UiUtils.dpToPx(8);
        tab.setPadding(padding, padding, padding, padding);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page) {
                    selectPage(index);
                } else {
                    selectTab(index);
                }
            }
        });
        return tab;
    }

    public void selectTab(int index) {
        // Indexes out of range and the tab already selected are ignored, so tapping the current
        // tab does not reset its segment.
        if (index < 0 || index >= configs.size() || index == tabIndex) {
            return;
        }
        tabIndex = index;
        TabConfig config = configs.get(index);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == index);
        }
        if (config.textRes > 0) {
            setTitleRes(config.textRes);
        } else {
            setTitle2(config.title);
        }

        // The segment bar is rebuilt on every tab change to hold the new tab's fragments.
        pageBar.removeAllViews();
        boolean scroll = isScrollable(config);
        for (int i = 0; i < config.fragments.length; i++) {
            int titleRes = config.fragments[i].getTitleRes();
            TextView tab = newTab(titleRes > 0 ? getString(titleRes) : "", i, true);
            // When scrolling, each segment gets a quarter of the screen width, 270 px on a 1080 px
            // screen, so a fifth segment lies past the edge.
            pageBar.addView(tab, scroll
                    ? new LinearLayout.LayoutParams(UiUtils.getScreenWidth() / MAX_FIXED_TABS,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        ((View) pageBar.getParent()).setVisibility(
                config.fragments.length > 1 ? View.VISIBLE : View.GONE);
        // getInitialPage applies only to tab 0; any other tab opens on segment 0.
        selectPage(index == 0 ? getInitialPage() : 0);
    }

    public void selectPage(int index) {
        // Needs tabIndex to have been set by selectTab; the index check guards only against an
        // invalid page.
        BaseFragment[] pages = configs.get(tabIndex).fragments;
        if (index < 0 || index >= pages.length) {
            return;
        }
        // The highlight and title are updated even when the page is already current.
        for (int i = 0; i < pageBar.getChildCount(); i++) {
            pageBar.getChildAt(i).setSelected(i == index);
        }
        BaseFragment page = pages[index];
        TabConfig config = configs.get(tabIndex);
        // 标签没有标题时用页面标题
        if (config.textRes <= 0 && config.title == null && page.getTitleRes() > 0) {
            setTitleRes(page.getTitleRes());
        }
        // Tapping the current segment stops here, without running a fragment transaction.
        if (page == current) {
            return;
        }
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            tx.hide(current);
        }
        // Hiding and showing keeps each fragment's view and state alive; add runs only on the
        // fragment's first display.
        if (page.isAdded()) {
            tx.show(page);
        } else {
            tx.add(R.id.screens_tab_content, page);
        }
        // commitNow makes isAdded and current agree at once, so a quick second call sees the new
        // state.
        tx.commitNow();
        current = page;
    }

    /** 当前显示的页面 */
    public BaseFragment getCurrentPage() {
        return current;
    }

    @Override
    protected void onDestroy() {
        // The receiver was registered in onCreate and must be removed before the activity is
        // destroyed.
        LocalBroadcastHelper.getInstance().unregister(tipReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The visible page gets the first chance to handle back.
        if (current != null && current.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
