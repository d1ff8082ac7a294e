/*
 * A click listener that opens a given activity class through ActivityStack, starting it from
 * whichever activity is on top of the stack; an optional intent carries extras into the launch.
 */
package com.belvilor.app.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.belvilor.app.core.base.BaseActivity;

/**
 * 使用ActivityLauncher，快速创建Activity跳转的事件。
 */
public class ActivityLauncher implements OnClickListener {

    private Class<? extends BaseActivity> activityClass;

    private Intent intent;

    /**
     * 构造方法。
     *
     * @param activityClass 启动的Activity
     */
    public ActivityLauncher(Class<? extends BaseActivity> activityClass) {
        this.activityClass = activityClass;
    }

    /**
     * 构造方法。
     *
     * @param intent        参数
     * @param activityClass 启动的Activity
     */
    public ActivityLauncher(Intent intent, Class<? extends BaseActivity> activityClass) {
        this.activityClass = activityClass;
        setIntent(intent);
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        // A null intent, from the one-argument constructor or setIntent(null), takes the plain
        // start path; otherwise the same stored intent is reused on every click, and
        // launchActivity sets its target class each time.
        if (intent == null) {
            ActivityStack.getInstance().startActivity(activityClass);
        } else {
            ActivityStack.getInstance().launchActivity(intent, activityClass);
        }
    }

}
