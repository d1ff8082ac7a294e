/*
 * Hosts one Fragment whose class name travels in the EXTRA_FRAGMENT extra of the launching Intent.
 * The static starters write that name with buildIntent. They then launch either through
 * ActivityStack or through an ActivityHost for a result. onCreate creates the fragment only when
 * the FragmentManager has not already restored one into the container. Back presses and finish are
 * passed to the fragment first when it is a BaseFragment, and getTopFragment exposes it to other
 * code while this activity is on top of the stack.
 */
package com.belvilor.app.core.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belvilor.app.R;
import com.belvilor.app.activity.ActivityStack;

/**
 * 通用页面：承载Intent中指定类名的Fragment，Fragment从宿主Intent读取参数。
 */
public class PlaceHolderActivity extends BaseActivity {

    /** Fragment类名的Intent extra关键字 */
    public static final String EXTRA_FRAGMENT = "x_fragment_class";

    /**
     * Set in onCreate. It stays null if the Intent carried no class name, and getTopFragment reads
     * it from outside this activity.
     */
    private Fragment fragment;

    public static void start(Class<?> fragmentClass) {
        startWithIntent(fragmentClass, null);
    }

    /** 从栈顶页面启动，intent中的extra传给Fragment */
    public static void startWithIntent(Class<?> fragmentClass, Intent intent) {
        // ActivityStack starts the page from its current top activity, so callers need no Context
        // of their own.
        ActivityStack.getInstance().launchActivity(buildIntent(fragmentClass, intent),
                PlaceHolderActivity.class);
    }

    public static void startFragmentForResult(ActivityHost host, Class<?> fragmentClass,
            int requestCode) {
        startFragmentForResultWithIntent(host, fragmentClass, null, requestCode);
    }

    /** 结果回到host的onActivityResult */
    public static void startFragmentForResultWithIntent(ActivityHost host, Class<?> fragmentClass,
            Intent intent, int requestCode) {
        Intent request = buildIntent(fragmentClass, intent);
        // With no host activity available, the request goes through ActivityStack instead, and the
        // host's onActivityResult is not involved.
        if (host != null && host.getActivity() != null) {
            request.setClass(host.getActivity(), PlaceHolderActivity.class);
            host.startActivityForResult(request, requestCode);
        } else {
            ActivityStack.getInstance().startActivityForResultOf(request, requestCode,
                    PlaceHolderActivity.class);
        }
    }

    /**
     * 栈顶PlaceHolderActivity承载的Fragment，没有时返回null
     */
    public static Fragment getTopFragment() {
        BaseActivity top = ActivityStack.getInstance().getTop();
        return top instanceof PlaceHolderActivity ? ((PlaceHolderActivity) top).fragment : null;
    }

    private static Intent buildIntent(Class<?> fragmentClass, Intent intent) {
        // A caller's Intent is reused, so its extras reach the fragment unchanged; that same
        // Intent object also gains the EXTRA_FRAGMENT entry.
        Intent request = intent == null ? new Intent() : intent;
        request.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        return request;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_fragment_container);

        // After the activity is recreated, the FragmentManager has already put the old fragment
        // back into the container. Creating another one here would stack two copies.
        fragment = getSupportFragmentManager().findFragmentById(R.id.screens_fragment_container);
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (fragment == null && name != null) {
            // The fragment is built by reflection from the class name and gets no arguments, so it
            // reads its parameters from getIntent() of this activity.
            fragment = Fragment.instantiate(this, name);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.screens_fragment_container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // A BaseFragment that returns true has handled the back press itself, and the activity
        // stays open.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The fragment is told about the finish before the activity starts finishing.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onFinish();
        }
        super.finish();
    }
}
