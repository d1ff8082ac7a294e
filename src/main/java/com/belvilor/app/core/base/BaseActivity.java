/*
 * Hosts every screen's layout inside a shared root that holds a title bar, a notice strip and a
 * content area. It keeps title-bar operation buttons indexed by resource id, tracks the dialogs it
 * creates or shows, and holds a dialog back until showing is allowed. While resumed, it mirrors
 * the shared TaskManager's state as an upload button and adds up the time spent in the foreground.
 * setContentView goes through initLayout, which inflates the title layout and then initTitleViews
 * before any title or button method works. onResume attaches the task listener and shows a held
 * dialog; onPause detaches the listener.
 */
package com.belvilor.app.core.base;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.activity.ActivityLauncher;
import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.common.permission.PermissionCallback;
import com.belvilor.app.common.permission.PermissionHelper;
import com.belvilor.app.common.player.PlayerConfig;
import com.belvilor.app.core.asynctask.AsyncTaskActivity;
import com.belvilor.app.core.asynctask.CompositeTask;
import com.belvilor.app.core.asynctask.TaskManager;
import com.belvilor.app.core.asynctask.TaskStatus;
import com.belvilor.app.device.screen.ScreenState;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.dialog.ConfirmDialog;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.dialog.WaitingDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * activity基类，负责界面通用操作，例如：
 * 1. 窗口工具类UiUtils与控制；
 * 2. 任务监听；
 * 3. 等待提示框wait dialog；
 * 4. 适配不同宽、高的布局处理，例如：全屏、半屏等模式；
 */
public class BaseActivity extends AppCompatActivity
{

    /**
     * Any negative insert position is treated as "append"; the insert methods pass only
     * non-negative positions to addView.
     */
    private static final int APPEND_INDEX = -1;

    /**
     * Found in initTitleViews, so it stays null when no title layout was inflated; in that case
     * the add, insert and remove button methods return without doing anything.
     */
    protected LinearLayout operBtnLayout;

    /**
     * onCreate pushes this activity onto the stack and onDestroy removes it again.
     */
    protected ActivityStack activityStack = ActivityStack.getInstance();

    /**
     * Holds the one dialog that showDialog held back because isDialogAllowed was false; a later
     * held dialog replaces it, and onResume tries it again.
     */
    private Dialog pendingDialog = null;

    /**
     * True only between onStart and onStop; isDialogAllowed requires it.
     */
    private boolean started;

    /**
     * Dialogs are held weakly, so a dialog that was dropped elsewhere can be collected;
     * dismissDialogs skips such entries.
     */
    private List<WeakReference<Dialog>> dialogs = new ArrayList<>();

    /**
     * 软键盘自动消失，默认是true
     */
    private boolean autoHideInput = true;

    /**
     * Maps a resource id to the button built from it; the key is what blocks duplicate inserts and
     * what removeOperButton looks up.
     */
    private SparseArray<View> operButtons = new SparseArray<>();

    private View noticeView;

    private View backButton;

    private LinearLayout titleLayout;

    private View titleView;

    private TextView titleText;

    private View rootView;

    private WaitingDialog loadingDialog;

    /**
     * Non-null only while a request is in progress; the finish listener set in requestPermissions
     * clears it.
     */
    private PermissionHelper permissionHelper;

    /**
     * One-shot: onActivityResult calls it once and then clears it.
     */
    private ActivityResultListener activityResultListener;

    /**
     * Start of the current resumed interval, in milliseconds.
     */
    private long resumeTime;

    /**
     * Sum of every resume-to-pause interval in milliseconds; for example, visits of 3000 ms and
     * 4500 ms give 7500 ms, which onDestroy reports as 7 seconds.
     */
    private long foregroundTime;

    private ActivityResultData resultData = null;

    /**
     * When false, registerTaskListener does nothing, so the upload button is not refreshed.
     */
    private boolean keepTasks = true;

    /**
     * Set by enterFullScreenOnce so that onStart enters full screen again after onStop has left
     * it.
     */
    private boolean entered = false;

    /**
     * Full-screen state as last set through enterFullScreen or exitFullScreen.
     */
    private boolean fullScreen = false;

    /**
     * True while the content area sits at the top under the title instead of below it;
     * setMediaMode uses it to skip repeated calls.
     */
    private boolean mediaMode = false;

    /**
     * Pushes the activity onto the stack, makes the volume keys control the music stream, and
     * resets the foreground time counter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logClassName(getClass());
        super.onCreate(savedInstanceState);
        activityStack.push(this);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        foregroundTime = 0;
    }

    /**
     * Results are forwarded only while a permission request is still active; otherwise they are
     * dropped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        Logger.callerInfo();
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart() {
        Logger.logClassName(getClass());
        super.onRestart();
    }

    /**
     * Marks the activity started, which isDialogAllowed needs, and lets an active permission
     * request continue.
     */
    @Override
    protected void onStart() {
        Logger.logClassName(getClass());
        super.onStart();
        started = true;

        if (permissionHelper != null) {
            permissionHelper.onActivityStart();
        }

        // 如果设置过全屏并且当前是非全屏状态，自动使用全屏
        if (entered && !fullScreen) {
            enterFullScreen();
        }
    }

    /**
     * The listener is dropped after its first call, so a later result from another request does
     * not reach it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultListener != null) {
            activityResultListener.onResult(requestCode, resultCode, data);
            activityResultListener = null;
        }
    }

    /**
     * Attaching the listener also refreshes the upload button right away. A held dialog is retried
     * now that started is true, but it stays held if the screen flag is still unset.
     */
    @Override
    protected void onResume() {
        Logger.logClassName(getClass());
        super.onResume();
        MobclickAgent.onResume(this);

        registerTaskListener();

        showDialog(pendingDialog);
        resumeTime = System.currentTimeMillis();
    }

    /**
     * Detaching the listener from the shared TaskManager stops it from updating this paused
     * activity, and the time since onResume is added to the total.
     */
    @Override
    protected void onPause() {
        Logger.logClassName(getClass());
        super.onPause();
        MobclickAgent.onPause(this);

        clearTaskListener();
        foregroundTime = foregroundTime + (System.currentTimeMillis() - resumeTime);
    }

    /**
     * Leaves full screen while the activity is not visible; onStart restores it only when entered
     * is set.
     */
    @Override
    protected void onStop() {
        Logger.logClassName(getClass());
        super.onStop();
        started = false;

        if (fullScreen) {
            exitFullScreen();
        }
    }

    /**
     * Closes the notice, the loading dialog and all tracked dialogs, and drops the references
     * before leaving the stack. The stay time is reported after super.onDestroy, in whole seconds
     * by integer division.
     */
    @Override
    protected void onDestroy() {
        Logger.logClassName(getClass());

        hideNotice();
        dismissLoadingDialog();
        dismissDialogs();

        loadingDialog = null;
        activityResultListener = null;
        pendingDialog = null;

        // 清除activity栈信息
        activityStack.remove(this);
        super.onDestroy();
        onStayTime(foregroundTime / 1000);
    }

    /**
     * An object set with setResultData is turned into the result Intent just before finishing;
     * finishActivity skips this step.
     */
    @Override
    public void finish() {
        if (resultData != null) {
            resultData.deliverResult();
        }
        super.finish();
    }

    /**
     * Hook for subclasses that receives the total foreground time in seconds; the default does
     * nothing.
     */
    protected void onStayTime(long time) {
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.app.Activity#setContentView(int)
     */
    @Override
    public void setContentView(int layoutResID) {
        // Every layout passed here is wrapped in the root layout together with the standard title
        // layout.
        setLayoutWithTitle(layoutResID, R.layout.activity_title_layout);
    }

    /**
     * Must run after the title layout has been inflated into activity_title; any view that is
     * missing stays null, and the methods that use it check for that.
     */
    protected void initTitleViews() {
        backButton = findViewById(R.id.btn_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        titleText = (TextView) findViewById(R.id.title_text);

        operBtnLayout = (LinearLayout) findViewById(R.id.oper_btn_layout);
    }

    public final void showToast(String msg) {
        ToastUtils.show(this, msg);
    }

    public final void showToastRes(int resId) {
        ToastUtils.show(this, resId);
    }

    /**
     * 检查是否已获得指定权限。
     *
     * @param permission 权限名称
     * @return 已获得返回true
     */
    @Deprecated
    public boolean checkPermission2(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PackageManager pm = getPackageManager();
            if (pm.checkPermission(permission, getPackageName())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        else {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * 请求权限，结果通过callback返回
     *
     * @param callback 权限请求结果回调
     * @param permissions 需要请求的权限
     */
    public void requestPermissions(PermissionCallback callback, String... permissions) {
        Logger.callerInfo();
        permissionHelper = new PermissionHelper(this, callback);
        permissionHelper.setFinishListener(new PermissionHelper.FinishListener() {
            @Override
            public void onFinish(PermissionHelper helper) {
                permissionHelper = null;
            }
        });
        permissionHelper.request(permissions);
    }

    /**
     * Dialogs are shown only when the screen state flag is set and the activity is between onStart
     * and onStop; otherwise showDialog holds them.
     */
    public boolean isDialogAllowed() {
        return ScreenState.getInstance().getFlag().isSet() && started;
    }

    /**
     * Needs rootView, which is set only by initLayout, and a root that has already been laid out;
     * before layout its height is 0.
     */
    public void applyRootHeight() {
        int height = rootView.getHeight();
        UiUtils.setRootHeight(height);
    }

    /**
     * 设置是否强制竖屏转横屏
     *
     * @param landscape - true为横屏，false为竖屏
     */
    public void switchLandscape(boolean landscape) {
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Pins the measured height into the layout params so later changes do not shift the title;
     * returns false when there is no title or it has not been measured yet.
     */
    public boolean fixTitleHeight() {
        if (titleLayout == null || titleLayout.getHeight() <= 0) {
            return false;
        }

        // 避免标题栏偏移
        ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
        lp.height = titleLayout.getHeight();
        titleLayout.setLayoutParams(lp);
        return true;
    }

    /**
     * Returns 0 when there is no title layout or it has not been measured yet.
     */
    public int getTitleHeight() {
        if (titleLayout == null) {
            return 0;
        }
        return titleLayout.getHeight();
    }

    /**
     * 标题栏区域显示或隐藏
     *
     * @param hidden 为true时隐藏
     */
    public void setTitleLayoutHidden(boolean hidden) {
        if (titleLayout != null) {
            titleLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 标题栏顶部布局显示或隐藏
     *
     * @param hidden 为true时隐藏
     */
    public void setTitleBarHidden(boolean hidden) {
        View titleBar = findViewById(R.id.top_title_layout);
        if (titleBar != null) {
            titleBar.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 用自定义的view替换标题文字
     *
     * @param titleView 新的标题view
     */
    public void changeTitle(View titleView) {
        // Needs top_title_layout to be a RelativeLayout in the current layout. The custom view is
        // centered. Any earlier custom view is removed, and titleText becomes null, so
        // setTitleRes, setTitle2 and setTitleIcon do nothing afterwards.
        if (titleView != null) {
            RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.top_title_layout);
            titleBar.removeView(titleText);
            titleText = null;
            if (this.titleView != null) {
                titleBar.removeView(this.titleView);
            }
            this.titleView = titleView;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleBar.addView(titleView, params);
        }
    }

    /**
     * 布局自动适应windows装饰器的范围
     *
     * @param fits - 是否适应
     */
    public void setRootFitsSystemWindows(boolean fits) {
        if (rootView != null) {
            rootView.setFitsSystemWindows(fits);
        }
    }

    public void setSoftInputMode(int mode) {
        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(mode);
        }
    }

    /**
     * 设置是否全屏显示，包括最顶层的状态栏。
     *
     * <pre>
     * 该方法使用时要尤其小心，当需要退出全屏时，必须恢复边距，使用{@link #exitFullScreen()}方法。
     * </pre>
     *
     */
    public void enterFullScreen() {
        fullScreen = true;
        UiUtils.enterFullScreen(getWindow());
    }

    /**
     * 退出全屏设置
     */
    public void exitFullScreen() {
        fullScreen = false;
        UiUtils.exitFullScreen(getWindow());
    }

    public void showSystemUi() {
        UiUtils.showSystemUi(getWindow());
    }

    /**
     * 恢复windows窗口默认的全屏
     */
    public void restoreWindow() {
        UiUtils.restoreWindow(getWindow());
    }

    /**
     * 仅首次调用时进入全屏，之后在onStart中自动恢复全屏
     */
    protected void enterFullScreenOnce() {
        if (!entered) {
            enterFullScreen();
        }
        entered = true;
    }

    /**
     * keepTasks is switched even when the mode does not change. Media mode clears the BELOW rule
     * (anchor 0), so the content starts at the top and overlaps the title. Leaving it puts the
     * content back under activity_title and makes the title and its text fully opaque. If the view
     * or its params are missing, mediaMode is left unchanged.
     */
    public void setMediaMode(boolean mediaMode) {
        Logger.debug("mediaMode: ", String.valueOf(mediaMode));
        setKeepTasks(!mediaMode);
        // 检查是否需要设置过状态
        if (this.mediaMode == mediaMode) {
            Logger.debug("already set media mode.");
            return;
        }

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.activity_content);
        if (contentLayout == null) {
            Logger.error("view not found.");
            return;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout
                .getLayoutParams();
        if (layoutParams == null) {
            Logger.error("LayoutParams not found.");
            return;
        }

        if (mediaMode) {
            this.mediaMode = true;
            layoutParams.addRule(RelativeLayout.BELOW, 0);
        }
        else {
            this.mediaMode = false;
            layoutParams.addRule(RelativeLayout.BELOW, R.id.activity_title);
            setTitleAlpha(1f, true);
        }
    }

    /**
     * Besides media mode, the root no longer fits the system windows, so the content can also
     * extend under the status bar.
     */
    public void enterMediaMode() {
        setMediaMode(true);
        setRootFitsSystemWindows(false);
    }

    /**
     * @param enable - 处理任务
     */
    public void setKeepTasks(boolean enable) {
        this.keepTasks = enable;

        if (!enable && isDialogAllowed()) {
            clearTaskListener();
        }
    }

    /**
     * Installs a listener on the shared TaskManager that refreshes the upload button on each
     * result; progress updates are ignored.
     */
    protected void registerTaskListener() {
        if (!keepTasks) {
            return ;
        }

        CompositeTask composite = TaskManager.getInstance();
        composite.setListener(new CompositeTask.TaskListener<CompositeTask>() {
            @Override
            public void onResult(CompositeTask task, Object data) {
                refreshUploadButton();
            }

            @Override
            public void onProgress(CompositeTask task, int progress) {

            }
        });

        refreshUploadButton();
    }

    /**
     * Sets the shared TaskManager listener to null no matter which activity installed it.
     */
    protected void clearTaskListener() {
        CompositeTask composite = TaskManager.getInstance();
        composite.setListener(null);
    }

    /**
     * With no sub-tasks, both upload icons are removed. If any sub-task is RUNNING, the running
     * icon is shown; otherwise the error icon is. For example, two sub-tasks with one RUNNING give
     * upload_task_btn. The icon goes in first position, and repeated refreshes do not stack
     * because inserts skip ids that are already present.
     */
    private void refreshUploadButton() {
        Logger.debug("Enter");

        CompositeTask composite = TaskManager.getInstance();
        // 隐藏按钮
        if (composite.getSubTaskCount() == 0) {
            removeOperButton(R.drawable.upload_task_btn);
            removeOperButton(R.drawable.upload_status_error);
            return ;
        }

        // 显示按钮
        int resId;
        if (composite.hasSubTaskWithStatus(TaskStatus.RUNNING)) {
            resId = R.drawable.upload_task_btn;
            removeOperButton(R.drawable.upload_status_error);
        }
        else {
            resId = R.drawable.upload_status_error;
            removeOperButton(R.drawable.upload_task_btn);
        }

        insertImageButton(0, resId, new ActivityLauncher(AsyncTaskActivity.class));
    }

    /**
     * An id that loads as a drawable gives an image button; any other id is used as a string
     * resource for a text button.
     */
    public void addOperButton(int resId, View.OnClickListener onClick) {
        if (hasDrawable(resId)) {
            addImageButton(resId, onClick);
        }
        else {
            addTextButton(resId, onClick);
        }
    }

    public void setTitleIcon(int resID) {
        if (titleText != null) {
            titleText.setCompoundDrawablesWithIntrinsicBounds(resID, 0, 0, 0);
        }
    }

    /**
     * Values outside 0..1 are ignored. The shadow gets the alpha, and the title background takes
     * the color of text_title with its alpha byte replaced.
     */
    public void setTitleAlpha(float alpha, boolean titleTextAlso) {
        Logger.debug("alpha: ", Float.toString(alpha));
        if (alpha < 0 || alpha > 1) {
            return;
        }

        View shadow = findViewById(R.id.activity_title_shadow);
        if (shadow != null) {
            shadow.setAlpha(alpha);
        }

        if (this.titleLayout != null) {
            //生成透明色
            int transparent = (int) (alpha * 255.0f) * 0x1000000;	//对应透明度的计算值
            // & binds tighter than |, so the RGB bytes of the color are kept and the new alpha
            // byte is OR-ed in, giving 0x7Frrggbb for alpha 0.5.
            int alphaColor = getResources().getColor(R.color.text_title)
                    & 0x00FFFFFF | transparent;
            titleLayout.setBackgroundColor(alphaColor);

            if (titleTextAlso) {
                View titleText = titleLayout.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setAlpha(alpha);
                }
            }
        }
    }

    /**
     * 设置Activity使用布局，并支持标题栏。
     *
     * @param layoutId - 要设置的布局id
     * @param layoutTitleId - 标题栏布局id, 没有为0
     */
    public void setLayoutWithTitle(int layoutId, int layoutTitleId) {
        initLayout(layoutId, layoutTitleId, 0);

        // This local shadows the fullScreen field and does not change it, so onStop and onStart do
        // not react to it.
        boolean fullScreen = layoutTitleId > 0;
        UiUtils.setFullScreen(getWindow(), fullScreen);
    }

    /**
     * 初始化根布局、标题栏与内容布局
     *
     * @param layoutId - 要设置的布局id
     * @param layoutTitleId - 标题栏布局id, 没有为0
     * @param rootBackground - 根布局背景资源id, 没有为0
     */
    public void initLayout(int layoutId, int layoutTitleId, int rootBackground) {
        super.setContentView(R.layout.activity_root);

        if (layoutTitleId > 0) {
            titleLayout = (LinearLayout) findViewById(R.id.activity_title);
            View.inflate(this, layoutTitleId, titleLayout);
            initTitleViews();
        }

        noticeView = findViewById(R.id.title_notice);

        LinearLayout baseContentLayout = (LinearLayout) findViewById(R.id.activity_content);
        View.inflate(this, layoutId, baseContentLayout);

        rootView = findViewById(R.id.activity_root_layout);
        if (rootView != null && rootBackground > 0) {
            rootView.setBackgroundResource(rootBackground);
            if (titleLayout != null) {
                titleLayout.setBackgroundResource(R.color.transparent);
            }
        }
    }

    /**
     * 设置标题
     *
     * @param titleId
     */
    public void setTitleRes(int titleId) {
        if (titleText != null) {
            titleText.setText(titleId);
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle2(CharSequence title) {
        if (titleText == null) {
            return;
        }
        if (title != null) {
            titleText.setText(title);
        }
    }

    /**
     * Activity标题左端的返回键设置显示或隐藏。<br/>
     * 一般在首页的时候需要点击home键退出程序，需要隐藏返回键。
     *
     * @param isVisible 为true时隐藏返回键，为false时显示返回键
     */
    public void setBackVisible(boolean isVisible) {
        // 修改返回按钮的状态，参数为true,返回键不显示；参数为false,返回键显示；
        if (backButton != null) {
            // backButton itself has the id btn_back, so findViewById returns the same view here.
            backButton.findViewById(R.id.btn_back).setVisibility(isVisible ? View.GONE : View.VISIBLE);
        }
    }

    public void hideNotice() {
        if (noticeView != null) {
            noticeView.setOnClickListener(null);
            noticeView.setVisibility(View.GONE);
        }
    }

    public boolean isNoticeVisible() {
        // False when the layout has no notice view.
        return noticeView == null ? false : (noticeView.getVisibility() == View.VISIBLE);
    }

    /**
     * Needs a notice_text TextView inside title_notice. The listener replaces any earlier one, and
     * hideNotice clears it.
     */
    public void showNotice(String msg, View.OnClickListener listener) {
        if (noticeView == null) {
            Logger.error("showNotice noticeView not found");
            return ;
        }

        TextView notice = (TextView) noticeView.findViewById(R.id.notice_text);
        notice.setText(msg);
        noticeView.setOnClickListener(listener);

        noticeView.setVisibility(View.VISIBLE);
    }

    public void addImageButton(int resId, View.OnClickListener onClick) {
        insertImageButton(APPEND_INDEX, resId, onClick);
    }

    /**
     * 在标题栏的按钮区域插入一个图标按钮
     * <P></P>
     *
     * @param insertPosition 按钮插入位置
     * @param resId 图标id
     * @param onClick 图标点击事件
     */
    public void insertImageButton(int insertPosition, int resId, View.OnClickListener onClick) {
        if (operBtnLayout == null) {
            Logger.warn("activity not contains any operBtnLayout");
            return;
        }
        if (operButtons.get(resId) != null) {	//保证不会重复添加btn
            Logger.error("error: already add");
            return;
        }

        ImageButton btn = new ImageButton(getApplicationContext());
        btn.setImageResource(resId);

        // for image btn
        btn.setScaleType(ImageView.ScaleType.CENTER);
        btn.setBackgroundResource(R.drawable.sel_common_image_btn);
        int width = getResources().getDimensionPixelSize(R.dimen.activity_title_imageBtn_width);
        btn.setMinimumWidth(width);
        btn.setOnClickListener(onClick);

        // 支持相关动画
        Drawable drawable = btn.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            animation.start();
        }

        // A negative position appends the button; any other value is passed to addView as a child
        // index.
        if (insertPosition < 0) {
            operBtnLayout.addView(btn);
        }
        else {
            operBtnLayout.addView(btn, insertPosition);
        }
        setButtonMargins(btn);

        operButtons.put(resId, btn);
    }

    public void addTextButton(int resId, View.OnClickListener onClick) {
        insertTextButton(APPEND_INDEX, resId, onClick);
    }

    /**
     * 在标题栏的按钮区域插入一个标题文字按钮
     * <P></P>
     *
     * @param insertPosition 按钮插入位置
     * @param resId 标题id
     * @param onClick 点击事件
     */
    public void insertTextButton(int insertPosition, int resId, View.OnClickListener onClick) {
        if (operBtnLayout == null) {
            Logger.error("error: operBtnLayout is null");
            return;
        }
        if (operButtons.get(resId) != null) {	//保证不会重复添加btn
            Logger.error("error: already add");
            return;
        }

        Button btn = new Button(getApplicationContext());
        btn.setOnClickListener(onClick);
        btn.setText(resId);

        // for text btn
        btn.setTextSize(16);
        btn.setTextColor(getResources().getColor(R.color.white));
        btn.setGravity(Gravity.CENTER);
        btn.setBackgroundResource(R.drawable.sel_common_text_btn);

        if (insertPosition < 0) {
            operBtnLayout.addView(btn);
        }
        else {
            operBtnLayout.addView(btn, insertPosition);
        }
        setButtonMargins(btn);

        operButtons.put(resId, btn);
    }

    /**
     * Sets wrap-content width and full height, with half the margin on the left and right. At
     * density 2, 4 dp gives 8 px, so the margins are 4 left and right and 8 top and bottom; the 8
     * px default is used only if the conversion throws.
     */
    private void setButtonMargins(View btn) {
        LinearLayout.LayoutParams lp =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // set btn margin
        int margin = 8;
        try {
            margin = UiUtils.dpToPx(4);
        }
        catch (Exception ignore) {
        }

        lp.setMargins(margin / 2, margin, margin / 2, margin);
        btn.setLayoutParams(lp);
    }

    /**
     * Does nothing for an id that was never added, so it can be called freely, as
     * refreshUploadButton does.
     */
    public void removeOperButton(int resid) {
        if (operBtnLayout == null) {
            return;
        }

        if (operButtons.get(resid) != null) {
            operBtnLayout.removeView(operButtons.get(resid));
            operButtons.remove(resid);
        }
    }

    @SuppressWarnings("deprecation")
    private boolean hasDrawable(int resId) {
        try {
            Drawable drawable = getResources().getDrawable(resId);
            return true;
        }
        catch (Throwable e) {
            return false;
        }
    }

    /**
     * Clearing the map too lets the same ids be added again; this includes the upload button,
     * which the next refresh puts back.
     */
    public void clearOperButtons() {
        if (operBtnLayout != null) {
            operBtnLayout.removeAllViews();
            operButtons.clear();
        }
    }

    /**
     * Like the other create methods, it shows the dialog at once without checking isDialogAllowed,
     * and tracks it for dismissal in onDestroy.
     */
    public ConfirmDialog createAlertDialog(int resTitle, int resMsg, ConfirmListener listener) {
        ConfirmDialog dialog = createAlertDialog(resMsg, listener);
        dialog.setTitleText(resTitle);

        return dialog;
    }

    public ConfirmDialog createAlertDialog(int resTitle, String msg, ConfirmListener listener) {
        ConfirmDialog dialog = createAlertDialog(msg, listener);
        dialog.setTitleText(resTitle);

        return dialog;
    }

    public ConfirmDialog createCancelableDialog(
        int resMessage, boolean cancelable, ConfirmListener cl) {
        return createCancelableDialog(getString(resMessage), cancelable, cl);
    }

    public ConfirmDialog createAlertDialog(int resMsg, ConfirmListener listener) {
        return createAlertDialog(getString(resMsg), listener);
    }

    /**
     * The message is set after show().
     */
    public ConfirmDialog createAlertDialog(String msg, ConfirmListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(this, listener);
        dialogs.add(new WeakReference<Dialog>(dialog));

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setMessage(msg);
        return dialog;
    }

    public ConfirmDialog createCancelableDialog(int resMessage, boolean cancelable) {
        return createCancelableDialog(resMessage, cancelable, null);
    }

    /**
     * Uses the ConfirmDialog constructor that takes an extra true flag, and takes back-key
     * cancelability from the caller.
     */
    public ConfirmDialog createCancelableDialog(String message, boolean cancelable,
        ConfirmListener cl) {
        ConfirmDialog dialog = new ConfirmDialog(this, true, cl);
        dialogs.add(new WeakReference<Dialog>(dialog));

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setMessage(message);
        return dialog;
    }

    public void showLoadingDialogRes(int message) {
        showLoadingDialog(getString(message));
    }

    /**
     * dialog相关处理方法集合
     */

    /**
     * 显示等待提示框
     *
     * @param message
     */
    public void showLoadingDialog(String message) {
        if (loadingDialog == null) {
            loadingDialog = new WaitingDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setMessage(message);
    }

    /**
     * 销毁等待提示框
     */
    public void dismissLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Does nothing until showLoadingDialog has created the dialog.
     */
    public void setLoadingMessage(String message) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
        }
    }

    /**
     * When showing is not allowed, the dialog is held in pendingDialog and retried in onResume.
     * Otherwise it is tracked and shown, and any held dialog is dropped.
     */
    public void showDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }

        if (!isDialogAllowed()) {
            pendingDialog = dialog;
            return;
        }

        pendingDialog = null;//清除等待显示的dialog
        dialogs.add(new WeakReference<Dialog>(dialog));
        dialog.show();
    }

    /**
     * Skips references whose dialog has been collected or is no longer showing.
     */
    public void dismissDialogs() {
        for (WeakReference<Dialog> ref : dialogs) {
            Dialog dialog = ref.get();
            if (dialog == null || !dialog.isShowing()) {
                continue;
            }

            // 判断dialog状态保证该dialog没有被关闭
            dialog.dismiss();
        }
    }

    /**
     * Finishes without delivering resultData, unlike finish().
     */
    public void finishActivity() {
        super.finish();
    }

    /**
     * Activity隐藏软键盘的接口
     * 用于自己设置不隐藏输入法的控件
     */
    public void hideSoftInput() {
        if (!autoHideInput) {
            return;
        }

        View curView = getCurrentFocus();
        UiUtils.hideSoftInput(this, curView);
    }

    /**
     * Activity显示软键盘的接口
     *
     * @param view
     */
    public void showSoftInput(View view) {
        if (view == null) {
            Logger.error("view is null");
            return;
        }

        UiUtils.showSoftInput(this, view);
    }

    public void setAutoHideInput(boolean autoHide) {
        this.autoHideInput = autoHide;
    }

    public void showError(int errorCode) {
        PlayerConfig.getInstance().showError(errorCode);
    }

    /**
     * Has an effect only after setResultData; a later setResultData creates a new object with the
     * flag reset to false.
     */
    public void markResultWithType() {
        if (resultData != null) {
            resultData.withType = true;
        }
    }

    public void setActivityResultListener(ActivityResultListener activityResultListener) {
        this.activityResultListener = activityResultListener;
    }

    /**
     * The object is turned into the result only when finish() runs; it must be non-null, since
     * deliverResult calls toString on it.
     */
    public void setResultData(Object data) {
        resultData = new ActivityResultData(data);
    }

    public TextView getTitleText() {
        return titleText;
    }

    public interface ActivityResultListener
    {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Inner class, so deliverResult can call the activity's setResult. It puts data as a string
     * under "data", and adds "type" = -1 when withType is set.
     */
    private class ActivityResultData
    {
        Object data;

        boolean withType = false;

        ActivityResultData(Object data) {
            this.data = data;
        }

        void deliverResult() {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("data", data.toString());
            if (withType) {
                resultIntent.putExtra("type", -1);
            }
            setResult(RESULT_OK, resultIntent);
        }
    }
}
