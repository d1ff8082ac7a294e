/*
 * Signs the user out. doLogout switches the app to anonymous mode and logs out of IM, unbinds push
 * and sends a cloud request. It then clears the contact cache, tasks and downloads, blanks the
 * saved password, bind key and account info, and reopens the login flow, optionally tagged with an
 * error action. The anonymous-mode check at the start makes repeated calls return early, so the
 * teardown runs once per signed-in session. rebind runs the same teardown on the TaskExecutor with
 * REBIND_ACTION, while logout runs it on the caller's thread with no action.
 */
package com.belvilor.ryb.account;

import android.content.Intent;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.component.download.DownloadManager;
import com.belvilor.app.data.prefs.AppPreferences;
import com.belvilor.app.core.asynctask.TaskManager;
import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.plugin.im.ImManager;
import com.belvilor.ryb.app.BaseApplication;
import com.belvilor.ryb.app.launch.AppLaunchManager;
import com.belvilor.ryb.application.push.PushCenter;
import com.belvilor.ryb.contact2.ContactCache;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.user.UserInfo;

import sdk.cloud.base.session.CloudClient;
import sdk.cloud.base.session.CloudRequest;
import lib.common.base.util.StringUtils;

/**
 * @desc: 退出管理
 */
public class LogoutManager {

	public static final String REBIND_ACTION = "com.belvilor.error.REBIND";

	public static final String DELETED_ACTION = "com.belvilor.error.DELETED";

	public static final String CONFLICT_ACTION = "com.belvilor.error.CONFLICT";

	public static final String ERROR_EXTRA_KEY = "ac_error";

	/**
	 * 单例实例
	 */
	public static LogoutManager getInstance() {
		// Holder idiom: INSTANCE is created when InstanceHolder is first touched, which is the
		// first getInstance call, and class initialization makes that creation thread-safe.
		return InstanceHolder.INSTANCE;
	}

	/**
	 * 重新绑定
	 */
	public void rebind() {

		// Checked before scheduling so an already signed-out app queues no task; doLogout checks
		// again when the task actually runs.
		if (AppEnv.isMode(AppEnv.AppMode.MODE_ANONYMOUS)) {
			return;
		}

		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				doLogout(REBIND_ACTION);
			}
		});
	}

	/**
	 * 退出登录
	 */
	public void logout() {
		doLogout(null);
	}

	// 单例
	private LogoutManager() {
	}

	// 内部单例类
	private static class InstanceHolder {

		private static LogoutManager INSTANCE = new LogoutManager();
	}

	/**
	 * 退出登录
	 *
	 * @param action 错误类型，可为空
	 */
	public void doLogout(String action) {

		if (AppEnv.isMode(AppEnv.AppMode.MODE_ANONYMOUS)) {
			// 已经是登出状态，直接返回
			return;
		}

		// 匿名模式
		AppEnv.setAppMode(AppEnv.AppMode.MODE_ANONYMOUS);

		// 注销IM服务
		ImManager.getInstance().logout();
		// 解绑push账号
		PushCenter.getInstance().unbindUser(InfoManager.getInstance().getAccountInfo());

		// 发送云端请求
		CloudRequest.Builder loginRequest = new CloudRequest.Builder();
		// The cloud request is built from the current school's id and a fixed user name, and is
		// sent through the shared CloudClient instance.
		loginRequest.setOrgId(InfoManager.getInstance().getSchoolInfo().getId()).setUser("smartedu_admin");
		CloudClient.getInstance().send(loginRequest.build());

		// 清空联系人缓存
		ContactCache.getInstance().clear();

		// 清空任务
		TaskManager.getInstance().clearTasks();

		// 停止所有下载任务
		DownloadManager.getInstance().stopAll();

		// 密码置空
		AppPreferences.getInstance().putString("user_password", "");
		AppPreferences.getInstance().putString("bind_key", "");

		// 用户信息置空
		InfoManager.getInstance().setAccountInfo(new UserInfo());

		// 打开起始页面，并带上错误类型
		Intent intent = new Intent();
		// A null or empty action leaves the intent without an ac_error extra, which is how a plain
		// logout differs from rebind or the other error actions.
		if (!StringUtils.isEmpty(action)) {
			intent.putExtra(ERROR_EXTRA_KEY, action);
		}

		// The intent has no component set here; it is handed to ActivityStack together with the
		// login request code and the base activity from AppLaunchManager.
		ActivityStack.getInstance().startActivityForResultOf(intent, BaseApplication.REQUEST_CODE_LOGIN, AppLaunchManager.getInstance().getBaseActivity());
	}
}
