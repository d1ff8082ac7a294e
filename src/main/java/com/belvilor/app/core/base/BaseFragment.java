/*
 * Fragment base that builds a page's view through overridable hooks and keeps its title bar
 * buttons in step with visibility. Subclasses describe the page by returning layout, title, menu
 * and button values. The base class applies them during creation and whenever the page is shown,
 * and removes its buttons when the page is hidden. The remaining methods forward dialogs, toasts,
 * results and permission requests to the host activity, doing nothing or returning null when there
 * is none.
 */
package com.belvilor.app.core.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.app.common.permission.PermissionCallback;
import com.belvilor.app.common.player.PlayerConfig;
import com.belvilor.app.dialog.ConfirmDialog;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.function.FunctionTipManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment基类。创建视图的顺序：标题文字、handleIntent(宿主Intent)、加载布局、initViews；
 * 视图就绪后加标题栏按钮；页面显示时回调onPageShown。
 */
public abstract class BaseFragment extends ActivityHost {

    /** 本页面加到标题栏的按钮，隐藏页面或刷新时移除 */
    private final List<Integer> titleButtons = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is enabled only when a subclass returns a positive menu id;
        // onCreateOptionsMenu checks again before inflating.
        setHasOptionsMenu(getOptionsMenuId() > 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getOptionsMenuId() > 0) {
            inflater.inflate(getOptionsMenuId(), menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        BaseActivity activity = getBaseActivity();
        // 标题文字先设置，handleIntent中可按参数改写
        if (activity != null && ownsTitle() && getTitleRes() > 0) {
            activity.setTitleRes(getTitleRes());
        }
        // handleIntent receives null when the fragment has no activity, so overrides must accept
        // null.
        Activity host = getActivity();
        handleIntent(host == null ? null : host.getIntent());

        View root = createContentView(inflater, container);
        // With no layout and no custom view the root is null and initViews is skipped.
        if (root != null) {
            initViews(root);
        }
        return root;
    }

    /**
     * 生成内容视图，默认加载getLayoutResId()
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        int layout = getLayoutResId();
        return layout > 0 ? inflater.inflate(layout, container, false) : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A page created hidden adds no buttons yet; onHiddenChanged(false) adds them when it
        // becomes visible.
        if (!isHidden()) {
            refreshTitleBar();
        }
        // onRestoreState runs only when the fragment is being recreated with saved state.
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden pages are resumed together with their activity, so only the visible page gets
        // onPageShown.
        if (!isHidden()) {
            onPageShown();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onPageHidden();
        } else {
            // Buttons are added before onPageShown, so the page can rely on them there.
            refreshTitleBar();
            onPageShown();
        }
    }

    /** 标签页中由宿主设置标题，单页面由页面自己设置 */
    private boolean ownsTitle() {
        return !(getActivity() instanceof TabPageActivity);
    }

    /** 布局资源id，0表示由createContentView生成视图 */
    protected int getLayoutResId() {
        return 0;
    }

    /** 读取宿主Intent中的参数，在视图创建之前调用 */
    protected void handleIntent(Intent intent) {
    }

    /** 初始化视图，布局加载后调用一次 */
    protected void initViews(View rootView) {
    }

    public int getTitleRes() {
        return 0;
    }

    /** 标题栏按钮：key为图标或文字的资源id */
    public SparseArray<View.OnClickListener> getActionListeners() {
        // Returns a new empty array by default, so refreshTitleBar adds no buttons.
        return new SparseArray<>();
    }

    /** 标题栏按钮添加完成后调用 */
    protected void setupTitleBar() {
    }

    /** @return true表示已处理返回键 */
    public boolean onBackPressed() {
        return false;
    }

    /** 宿主Activity结束前调用，可在此设置返回结果 */
    public void onFinish() {
    }

    /** 页面显示时调用(恢复、切换到本页) */
    protected void onPageShown() {
    }

    protected void onPageHidden() {
        // Subclasses that override this must call super, or their buttons stay on the title bar
        // after hiding.
        removeTitleButtons();
    }

    /** 页面重建时恢复状态 */
    public void onRestoreState(Bundle savedState) {
    }

    protected int getOptionsMenuId() {
        return 0;
    }

    /** 功能编号 */
    public int getFunctionId() {
        return 0;
    }

    /** 页面对应的提示计数编号(FunctionTipManager)，0表示没有 */
    public int getPageType() {
        return 0;
    }

    /** 设置本页面的未读提示数 */
    protected void setBadgeCount(int count) {
        // Pages with page type 0 ignore badge updates.
        if (getPageType() > 0) {
            FunctionTipManager.getInstance().setCount(getPageType(), count);
        }
    }

    /**
     * 未读消息变化时由宿主调用
     *
     * @param msgType 未读类型
     * @param needRead 是否有待读消息
     * @return true表示页面标签需要显示未读标记
     */
    public boolean updateUnread(int msgType, boolean needRead) {
        return false;
    }

    public String getTitle() {
        int res = getTitleRes();
        // getString needs an attached fragment, so a detached page or a title of 0 gives an empty
        // string.
        return res > 0 && isAdded() ? getString(res) : "";
    }

    public UiTitle getTitleBar() {
        // Builds a new UiTitle on each call, passing null when the host is not a BaseActivity.
        return new UiTitle(getBaseActivity());
    }

    /** 重新添加本页面的标题栏按钮 */
    protected void refreshTitleBar() {
        BaseActivity activity = getBaseActivity();
        if (activity == null) {
            return;
        }
        // Old buttons are removed first so repeated refreshes do not add duplicates. Each added id
        // is recorded for later removal.
        removeTitleButtons();
        SparseArray<View.OnClickListener> actions = getActionListeners();
        for (int i = 0; i < actions.size(); i++) {
            activity.addOperButton(actions.keyAt(i), actions.valueAt(i));
            titleButtons.add(actions.keyAt(i));
        }
        // Called after the buttons exist, so subclasses can adjust them.
        setupTitleBar();
    }

    private void removeTitleButtons() {
        BaseActivity activity = getBaseActivity();
        for (Integer id : titleButtons) {
            if (activity != null) {
                activity.removeOperButton(id);
            }
        }
        // The list is cleared even without an activity, so a later refresh starts from nothing.
        titleButtons.clear();
    }

    public void showError(int errorCode) {
        // Passes this page's function id, so the ErrorCallback receives it together with the
        // mapped code.
        PlayerConfig.getInstance().showError(getFunctionId(), errorCode);
    }

    public void showLoadingDialog(String message) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showLoadingDialog(message);
        }
    }

    public void showToastRes(int resId) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showToastRes(resId);
        }
    }

    public ConfirmDialog showConfirmDialog(int message, ConfirmListener listener) {
        BaseActivity activity = getBaseActivity();
        // Returns null when not hosted by a BaseActivity; callers must check before using the
        // dialog.
        return activity == null ? null : activity.createAlertDialog(message, listener);
    }

    public ConfirmDialog showConfirmDialog(String message, ConfirmListener listener) {
        BaseActivity activity = getBaseActivity();
        return activity == null ? null : activity.createAlertDialog(message, listener);
    }

    public ConfirmDialog createCancelableDialog(int message, boolean cancelable,
            ConfirmListener listener) {
        BaseActivity activity = getBaseActivity();
        return activity == null ? null
                : activity.createCancelableDialog(message, cancelable, listener);
    }

    /** 结束宿主页面 */
    public void finish() {
        // Uses getActivity(), so this works under any activity, not only a BaseActivity.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, Intent data) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode, data);
        }
    }

    /** 结束时以RESULT_OK返回data.toString() */
    public void setResultData(Object data) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.setResultData(data);
        }
    }

    /** 输入框获得焦点并弹出软键盘 */
    public void focusView(View view) {
        // Focus is requested even when detached; the keyboard only opens under a BaseActivity.
        view.requestFocus();
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showSoftInput(view);
        }
    }

    /** 获得权限后执行callback */
    public void runWithPermissions(PermissionCallback callback, String... permissions) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            // Outside a BaseActivity the request is never made and the callback receives no call
            // at all.
            activity.requestPermissions(callback, permissions);
        }
    }

    /**
     * 头部视图滚出的比例(0~1)：滚过 高度-标题栏高度 时为1
     */
    public float getScrollProgress(View view, int titleHeight) {
        // Example: height 300 and titleHeight 100 give range 200. Top -50 plus a parent scrollY of
        // 50 gives scrolled 100, so the result is 0.5.
        int range = view.getHeight() - titleHeight;
        // A header no taller than the title bar counts as fully scrolled out.
        if (range <= 0) {
            return 1f;
        }
        int scrolled = -view.getTop();
        if (view.getParent() instanceof View) {
            scrolled += ((View) view.getParent()).getScrollY();
        }
        // Clamped, so a header pulled down to a positive top gives 0, and one scrolled past the
        // range gives 1.
        return Math.max(0f, Math.min(1f, (float) scrolled / range));
    }
}
