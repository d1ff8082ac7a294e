/*
 * Base activity for the main tabbed screen: onCreate starts push, binds the current account, turns
 * off the in-app reminder, fetches fresh user info, routes the launch intent, requests contacts,
 * seeds and starts unread-count updates, reports activity, and opens a web page when the intent
 * carries an ad. Subclasses implement handleIntent, which is called for the launching intent and
 * again from onNewIntent for each later one. A back press asks for confirmation while TaskManager
 * has sub-tasks running; otherwise it goes to the ExitHelper. onDestroy clears the image loader's
 * memory cache and cancels all periodic tasks.
 */
package com.belvilor.ryb.controller.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.app.core.asynctask.AsyncTaskActivity;
import com.belvilor.app.core.asynctask.TaskManager;
import com.belvilor.app.core.base.TabHostActivity;
import com.belvilor.app.dialog.ConfirmDialog;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.function.FunctionTipManager;
import com.belvilor.app.plugin.im.ImMessages;
import com.belvilor.app.plugin.web.WebContentActivity;
import com.belvilor.app.module.reminder.ReminderManager;
import com.belvilor.app.task.PeriodicTask;
import com.belvilor.app.view.widget.ExitHelper;
import com.belvilor.ryb.R;
import com.belvilor.ryb.analytics.ActiveEventReporter;
import com.belvilor.ryb.application.push.PushCenter;
import com.belvilor.ryb.application.push.RybIntentService;
import com.belvilor.ryb.application.push.RybPushService;
import com.belvilor.ryb.contact2.ContactCache;
import com.belvilor.ryb.d.user.UserInfoManager;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.support.ad.AdItem;

/**
 * 主页面基类
 *
 */
public abstract class BaseMainActivity extends TabHostActivity {

    /* 点击返回键，确保退出 */
    private ExitHelper exitHelper;

    /**
     * One helper is created per activity instance, before onCreate, so every back press on this
     * screen goes to the same object.
     */
    public BaseMainActivity() {
        exitHelper = new ExitHelper();
    }

    @Override
    public void onBackPressed() {

        // 如果有正在执行的任务，退出前先提示
        if (TaskManager.getInstance().getSubTaskCount() > 0) {
            // Confirm finishes the activity even though tasks are still running. Cancel keeps it
            // open and starts AsyncTaskActivity so the user can look at the pending tasks.
            ConfirmDialog dialog = createAlertDialog(R.string.async_task_exit_tip, new
                    ConfirmListener() {

                        @Override
                        public void onConfirm(Dialog dialog) {
                            finish();
                        }

                        @Override
                        public void onCancel(Dialog dialog) {
                            activityStack.startActivity(AsyncTaskActivity.class);
                        }
                    });
            // The labels are set after the listener is attached: the confirm button reads as exit
            // and the cancel button reads as view.
            dialog.setConfirmText(R.string.common_text_exit);
            dialog.setCancelText(R.string.common_text_view);
        } else {
            exitHelper.confirmExit(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 启动推送
        PushCenter.getInstance().start(RybPushService.class, RybIntentService.class);

        // 绑定当前用户
        PushCenter.getInstance().bindUser(InfoManager.getInstance().getAccountInfo());

        // 关闭内部提醒器
        ReminderManager.getInstance().setEnabled(false);

        // A new manager is made on each onCreate. load() passes no error listener, so a failed
        // fetch is only logged. A successful one replaces the account in InfoManager, which means
        // the bindUser call above used whatever account was stored before this fetch.
        UserInfoManager userInfoManager = new UserInfoManager();
        userInfoManager.load();


        // 处理初始化时的跳转
        handleIntent(getIntent());

        /*获取通讯录列表*/
        ContactCache.getInstance().requestContacts();

        /*更新未读消息数*/
        FunctionTipManager.getInstance().setCount(2, ImMessages.getUnreadCount());
        FunctionTipManager.getInstance().startUpdates();

        // 上报活跃用户
        ActiveEventReporter.reportActive();

        // These are the keys StartupActivity.onDismiss writes: a boolean flag, plus the ad's
        // toString() under data, which is parsed back here with AdItem.parseJson.
        Intent intent=getIntent();
        if(intent.getBooleanExtra("x_is_ad",false)){
            String data=intent.getStringExtra("data");
            AdItem adItem=new AdItem();
            adItem.parseJson(data);
            WebContentActivity.open(adItem.getTitle(),adItem.getDetailPageLink());
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only Universal Image Loader's in-memory cache is cleared here; its disk cache is not
        // touched.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();

        PeriodicTask.cancelAll();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents delivered to an existing instance take the same routing path as the first launch
        // intent in onCreate.
        handleIntent(intent);
    }

    /**
     * 处理Intent，进行跳转和状态初始化
     *
     * @param intent 启动Intent
     */
    protected abstract void handleIntent(Intent intent);

}
