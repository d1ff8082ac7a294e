/*
 * Routes intents that reach the tab host. A TAB_SHOWN action opens the screen for a fixed set of
 * function ids and marks those ids as shown on the host, passing other ids to launchFunction. A
 * Detail_Viewer action goes straight to launchFunction, and any other action is ignored.
 */
package com.belvilor.ryb.kindergarten.home;

import android.content.Intent;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.base.TabHostActivity;
import com.belvilor.ryb.kindergarten.list.ActivityRouter;
import com.belvilor.ryb.kindergarten.message.PersonalMessageFragment;
import com.belvilor.ryb.kindergarten.activity.ClipHistoryFragment;
import com.belvilor.ryb.kindergarten.growth.publish.GrowPublicListFragment;
import com.belvilor.ryb.support.conversation.chat.ChatActivity;

import lib.common.base.util.StringUtils;

/**
 * Tab页面intent处理器
 */
public class TabIntentHandler {

    public void handleIntent(TabHostActivity host, Intent intent) {

        if (null == intent) {
            return;
        }

        // A missing func_id reads as -1, which launchFunction rejects.
        int funcId = intent.getIntExtra("func_id", -1);
        String id = intent.getStringExtra("x_id");

        // tab页转换，首次展示
        if (StringUtils.isEqual(intent.getAction(), "com.belvilor.action.TAB_SHOWN")) {
            switch (funcId) {
                case 2:
                    // The incoming intent itself is redirected to ChatActivity, so its extras
                    // travel with it.
                    intent.setClass(host, ChatActivity.class);
                    host.startActivity(intent);
                    host.markShown(funcId);
                    break;
                case 38:
                    PlaceHolderActivity.start(PersonalMessageFragment.class);
                    host.markShown(funcId);
                    break;
                case 43:
                    PlaceHolderActivity.start(GrowPublicListFragment.class);
                    host.markShown(funcId);
                    break;
                case 48:
                    PlaceHolderActivity.start(ClipHistoryFragment.class);
                    host.markShown(funcId);
                    break;
                default:
                    // 如果有关联功能，直接跳转
                    launchFunction(funcId, id);
                    break;
            }
        } else if (StringUtils.isEqual(intent.getAction(), "com.belvilor.action.Detail_Viewer")) {
            // 跳转详情页
            launchFunction(funcId, id);
        }
    }

    /**
     * 页面启动
     * 
     * @param funcId 页面ID
     * @param routeId 路由参数
     */
    private void launchFunction(int funcId, String routeId) {

        // 页面号有效
        if (funcId > 0 && !StringUtils.isEmpty(routeId)) {
            // Reached only with a positive id and a non-empty route id: func_id 30 with x_id "a1"
            // builds a router for 30 and "a1" and launches it.
            ActivityRouter controller = new ActivityRouter(null, funcId, routeId, null, 0);
            controller.launch();
        }
    }

}
