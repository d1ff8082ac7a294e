/*
 * Turns an eleven-digit phone number into one chosen school. loadSchools checks the number and
 * then either reuses the list cached for that number or sends requestByMobile with this object as
 * the callback. onResult caches a non-empty reply under currentPhone. chooseSchool reports a
 * single school straight away or shows a dialog of names, and every outcome reaches the caller
 * through notifySelected. reset stops any request and empties the cache.
 */
package com.belvilor.ryb.school;

import android.support.v4.util.ArrayMap;
import android.view.View;

import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.dialog.OptionDialog;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.ryb.R;
import com.belvilor.ryb.error.ErrorCodes;

import lib.common.base.util.CollectionUtils;

import java.util.List;
import java.util.Map;

/**
 * 学校选择
 *
 */
public class SchoolSelector implements AbilityListHandler.MessageCallback<SchoolInfo> {

	/**
	 * 手机号对应学校缓存
	 */
	private Map<String, List<SchoolInfo>> schoolCache = new ArrayMap<>();

	/**
	 * 获取对应手机号学校列表请求
	 */
	private SchoolListRequest schoolRequest;

	private BaseActivity activity;

	/**
	 * 学校选择回调, 选择完成后确定学校信息或者选择失败
	 */
	private SchoolSelectCallback callback;

	/**
	 * Set before each lookup so onResult knows which number to cache the reply under.
	 */
	private String currentPhone;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            选择所属Activity
	 * @param callback
	 *            选择回调
	 */
	public SchoolSelector(BaseActivity activity, SchoolSelectCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onResult(int status, List<SchoolInfo> results) {
		// Once activity is null, replies are ignored and nothing is reported.
		if (activity == null) {
			return;
		}

		// Closes the loading dialog that loadSchools opened, before any outcome is reported.
		activity.dismissLoadingDialog();

		if (status == 0) {
			// An empty or missing list is reported as PHONE_NOT_EXIST and is not cached, so the
			// next loadSchools for that number asks the server again.
			if (CollectionUtils.size(results) == 0) {
				notifySelected(ErrorCodes.PHONE_NOT_EXIST, null);
				return;
			}

			schoolCache.put(currentPhone, results);
			chooseSchool(results);
		}
		else {
			// Any non-zero status is passed straight to the caller as the error code, with no
			// school.
			notifySelected(status, null);
		}
	}

	/**
	 * 加载手机号对应学校列表
	 * 
	 * @param phone
	 *            号码
	 * @return true, 校验成功; false, 校验失败
	 */
	public boolean loadSchools(String phone) {
		// Only exactly eleven digits pass; a ten-digit entry such as "1380000000" shows a toast
		// and returns false without sending anything.
		if (!phone.matches("^[0-9]{11}$")) {
			ToastUtils.show(activity, R.string.login_tip_input_valid_phone);
			return false;
		}

		currentPhone = phone;
		// A cache hit resolves at once, with no request and no loading dialog.
		if (schoolCache.containsKey(phone)) {
			chooseSchool(schoolCache.get(phone));
			return true;
		}

		activity.showLoadingDialogRes(R.string.common_requesting);
		// The request object is reused across lookups, and the callback is reassigned each time in
		// case it was replaced.
		if (schoolRequest == null) {
			schoolRequest = new SchoolListRequest();
		}
		schoolRequest.setCallback(this);
		schoolRequest.requestByMobile(phone);

		return true;
	}

	/**
	 * 重置选择, 清除学校列表结果缓存
	 */
	public void reset() {
		if (schoolRequest != null) {
			schoolRequest.stop();
			schoolRequest = null;
		}

		schoolCache.clear();
	}

	/**
	 * 选择学校
	 * 
	 * @param schools
	 *            学校列表
	 */
	private void chooseSchool(List<SchoolInfo> schools) {
		// Lists reach this point only from the cache or from a non-empty reply, so count is at
		// least 1 here.
		int count = CollectionUtils.size(schools);

		// 只有一个, 不需要选择
		if (count == 1) {
			notifySelected(0, schools.get(0));
			return;
		}

		// 多于一个, 弹框选择
		if (count > 1) {
			// The outcome arrives later, when an option in the dialog is clicked.
			new SchoolChooseDialog(schools).show();
		}
	}

	/**
	 * 通知上层选择结果
	 * 
	 * @param result
	 *            错误码
	 * @param school
	 *            学校信息
	 */
	private void notifySelected(int result, SchoolInfo school) {
		// With no callback the result is dropped silently.
		if (callback != null) {
			callback.onSelected(result, school);
		}
	}

	/**
	 * 学校选择对话框
	 *
	 */
	private class SchoolChooseDialog extends OptionDialog {

		/**
		 * 选择学校列表
		 */
		List<SchoolInfo> schools;

		/**
		 * 构造函数
		 * 
		 * @param schools
		 *            选择学校列表
		 */
		SchoolChooseDialog(List<SchoolInfo> schools) {
			super(activity);
			this.schools = schools;
		}

		@Override
		protected void setupLayout() {
			super.setupLayout();

			setTitle(R.string.com_school_choose);

			// Each option captures its own school; clicking it reports status 0 with that school
			// and then closes the dialog.
			for (SchoolInfo item : schools) {
				addOption(item.getSchoolName(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notifySelected(0, item);

						dismiss();
					}
				});
			}
		}
	}

	/**
	 * 学校选择回调
	 *
	 */
	public interface SchoolSelectCallback {

		/**
		 * 学校选择完成
		 * 
		 * @param result
		 *            选择结果, 0, 选择成功; 其他值, 选择失败
		 * @param schoolInfo
		 *            学校信息, 选择成功有效
		 */
		void onSelected(int result, SchoolInfo schoolInfo);
	}

}
