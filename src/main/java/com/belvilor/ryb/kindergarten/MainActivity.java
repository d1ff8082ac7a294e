/*
 * Main screen that gives BaseMainActivity four bottom tabs, each one fragment with a title string,
 * and hands incoming intents to a TabIntentHandler.
 */
package com.belvilor.ryb.kindergarten;

import android.content.Intent;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.ui.tabbar.TabConfig;
import com.belvilor.ryb.controller.main.BaseMainActivity;
import com.belvilor.ryb.kindergarten.ability.individual.ui.IndividualFragment;
import com.belvilor.ryb.kindergarten.home.HomeFragment;
import com.belvilor.ryb.kindergarten.home.TabIntentHandler;
import com.belvilor.ryb.kindergarten.message.MessageTabFragment;
import com.belvilor.ryb.kindergarten.module.discovery.DiscoveryAdFragment;

import java.util.Arrays;
import java.util.List;

/**
 * 主页面：首页、消息、发现、我的四个标签
 */
public class MainActivity extends BaseMainActivity {

    private final TabIntentHandler intentHandler = new TabIntentHandler();

    @Override
    protected List<TabConfig> getTabConfigs() {
        // List order is tab order; every call builds new fragment instances, so each request from
        // the base class gets fresh pages.
        return Arrays.asList(tab(R.string.main_bottom_tab_1, new HomeFragment()),
                tab(R.string.module_title_conversation, new MessageTabFragment()),
                tab(R.string.main_bottom_tab_4, new DiscoveryAdFragment()),
                tab(R.string.module_title_me, new IndividualFragment()));
    }

    private static TabConfig tab(int textRes, BaseFragment fragment) {
        TabConfig config = new TabConfig();
        config.textRes = textRes;
        // fragments is an array; each tab here gets a one-element array holding its single page.
        config.fragments = new BaseFragment[]{fragment};
        return config;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // One handler instance lives as long as the activity and receives every intent the base
        // class passes in.
        intentHandler.handleIntent(this, intent);
    }
}
