/*
 * Keeps an ordered stack of live BaseActivity instances that callers push and remove, and uses the
 * topmost one as the context for starting activities and for finishing groups of them. getTop
 * reads the last element, and the start methods return silently when the stack is empty. The
 * finish methods treat the stack differently: finishUntil pops the entries it finishes and
 * finishAll removes them, while finishTop and finishOthers only call finish and leave the entries
 * in place.
 */
package com.belvilor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.util.Logger;

import java.util.Stack;

/**
 * Activity管理类
 */
public class ActivityStack {
    private static volatile ActivityStack instance;

    /**
     * Stack extends Vector, so add appends at the top and lastElement reads the top.
     */
    private volatile Stack<BaseActivity> activities = new Stack<BaseActivity>();

    private ActivityStack() {
    }

    /**
     * Created on the first call and returned on every later one.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * 获取当前栈顶Activity
     *
     * @return activity
     */
    public BaseActivity getTop() {
        // Returns null for an empty stack, where lastElement would throw.
        return activities.empty() ? null : activities.lastElement();
    }

    /**
     * 入栈
     *
     * @param activity 需要管理的activity
     */
    public void push(BaseActivity activity) {
        if (activity == null) {
            Logger.error("activity is null.");
            return;
        }

        Logger.debug("activity is ", activity.getLocalClassName());
        // There is no duplicate check, so pushing the same instance twice stores it twice.
        activities.add(activity);
    }

    public void startActivity(Class<? extends BaseActivity> cls) {
        launchActivity(null, cls);
    }

    /**
     * finish栈顶Activity，可以指定需要finish的类型。
     *
     * @param cls Activity类型
     */
    public void finishTop(Class cls) {
        BaseActivity activity = getTop();
        if (activity == null) {
            return;
        }

        // A null cls finishes the top unconditionally; isInstance also matches subclasses, unlike
        // the exact class comparison in finishOthers and finishUntil.
        if (cls == null || cls.isInstance(activity)) {
            activity.finish();
        }
    }

    /**
     * 结束除了指定类型，其他的所有Activity。
     *
     * @param cls 需要保留的Activity类型
     */
    public void finishOthers(Class<? extends BaseActivity> cls) {
        if (cls == null) {
            Logger.error("class is null");
            return;
        }

        for (BaseActivity activity : activities) {
            // Exact class equality, so subclasses of cls are finished too.
            if (activity.getClass().equals(cls)) {
                continue;
            }
            activity.finish();
        }

        Logger.debug("BaseActivity num is : " + activities.size());
    }

    /**
     * 从栈顶开始结束activity，直到结束指定类型的activity为止。
     * 如果未找到该类型的activity，则不进行任何操作。
     *
     * @param cls Activity类型
     */
    public void finishUntil(Class<? extends BaseActivity> cls) {
        if (cls == null) {
            Logger.error("class is null");
            return;
        }

        // This pre-scan means nothing is popped when cls is absent; without it the loop below
        // would pop and finish the whole stack. Example: with [A, B, C] and C on top,
        // finishUntil(B) pops and finishes C, then B, leaving [A].
        boolean exist = false;
        for (BaseActivity activity : activities) {
            if (activity.getClass().equals(cls)) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            return;
        }

        while (true) {
            if (activities.empty()) {
                break;
            }
            BaseActivity activity = activities.pop();
            activity.finish();

            // The matching activity is finished as well, and the topmost match stops the loop.
            if (activity.getClass().equals(cls)) {
                break;
            }
        }
    }

    /**
     * 移除指定的Activity。
     *
     * @param activity 要移除的Activity
     */
    public void remove(BaseActivity activity) {
        if (activity == null) {
            return;
        }

        Logger.debug("activity is ", activity.getLocalClassName());

        // Stack.remove(Object) drops the first element equal to the argument.
        activities.remove(activity);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResultOf(intent, requestCode, null);
    }

    public void startActivityForResultOf(Intent intent,
                                         int requestCode, Class<? extends BaseActivity> cls) {
        // This assignment compiles only because BaseActivity extends FragmentActivity.
        FragmentActivity top = getTop();
        if (top == null) {
            return;
        }
        if (intent == null) {
            intent = new Intent();
        }
        // With cls null the intent keeps whatever target it already carries.
        if (cls != null) {
            intent.setClass(top, cls);
        }

        top.startActivityForResult(intent, requestCode);
    }

    /**
     * 结束所有Activity
     */
    public void finishAll() {
        BaseActivity activity;
        while (true) {
            activity = getTop();
            if (activity == null) {
                break;
            }
            activity.finish();
            // Removing is what shrinks the stack here; without it getTop would keep returning the
            // same activity and the loop would never end.
            remove(activity);
        }

        Logger.debug("BaseActivity num is : " + activities.size());
    }

    public void launchActivity(Intent intent, Class<? extends BaseActivity> targetClass) {
        Activity top = getTop();
        if (top == null) {
            return;
        }

        if (intent == null) {
            intent = new Intent();
        }
        // The target class is always set, replacing any component already in the intent.
        intent.setClass(top, targetClass);
        try {
            top.startActivity(intent);
        } catch (Exception e) {
            // Failures from startActivity, such as ActivityNotFoundException, are logged and not
            // rethrown.
            Logger.logException(e);
        }
    }
}
