/*
 * Shares the bound PublishedInfo through UmengSharer when its view is clicked, so bind must run
 * before the first click. onClick checks the data and its share URL, then builds a ShareInfo with
 * a title, type, target URL and either the first attachment or the bundled logo. It registers a
 * listener on the top activity that forwards activity results to UMShareAPI, then starts the
 * share. On success it increments the local share count and sends a ShareNotifyRequest.
 */
package com.belvilor.ryb.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.share.ShareCallback;
import com.belvilor.app.share.ShareInfo;
import com.belvilor.app.share.UmengSharer;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.ryb.R;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.config.StringResolver;
import com.umeng.socialize.UMShareAPI;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.List;

/**
 * 分享点击监听
 * 
 *
 */
public class ShareClickListener implements View.OnClickListener {

	/**
	 * 应用上下文
	 */
	private Context context = AppEnvInitializer.getInstance().getContext();

	/**
	 * 功能ID
	 */
	private int functionId;

	/**
	 * 当前详情数据
	 */
	private PublishedInfo publishedInfo;

	@Override
	public void onClick(View v) {

		// Without bind, or without a share URL, a click only logs an error.
		if (publishedInfo == null) {
			Logger.error("published info not created.");
			return;
		}

		if (StringUtils.isEmpty(publishedInfo.getShareUrl())) {
			Logger.error("published info with empty share url.");
			return;
		}

		ShareInfo shareInfo = new ShareInfo();

		// 设置标题
		if (StringUtils.isEmpty(publishedInfo.getTitle())) {
			// An item with no title falls back to the string resolved for the bound functionId.
			String title = StringResolver.getInstance().resolve(functionId);
			shareInfo.setTitle(title);
		}
		else {
			shareInfo.setTitle(publishedInfo.getTitle());
		}

		// 设置类型
		shareInfo.setType(publishedInfo.getShareType());

		// 目标地址
		shareInfo.setTargetUrl(publishedInfo.getShareUrl());

		// 设置图片
		List<ResourceInfo> files = publishedInfo.getItems();

		// The first attachment's path becomes the share image; with no attachments the bundled
		// logo is decoded as a bitmap instead.
		if (CollectionUtils.size(files) > 0) {
			// 如果有图片, 使用第一张图片作为分享图片
			shareInfo.setImagePath(files.get(0).getPath());
		}
		else {
			shareInfo.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
		}

		// The share UI needs a host activity. If there is none, the method stops here and nothing
		// is shared.
		BaseActivity top = ActivityStack.getInstance().getTop();

		if (top == null) {
			Logger.error("current activity not exist.");
			return;
		}

		// Registered before sharing so that results coming back to this activity reach UMShareAPI.
		top.setActivityResultListener(new ShareResultListener());
		new UmengSharer(top).share(shareInfo, new ShareCallback() {

			@Override
			public void onShareResult(int result) {

				// Result codes as handled here: 1 means success, 2 means cancelled, and any other
				// value counts as a failure.
				switch (result) {
				case 1:
					ToastUtils.show(context, R.string.com_share_success);

					// 更新数目
					int count = publishedInfo.getShareCount();
					// The local count is increased so the current screen can show the new total;
					// the server is told separately below.
					publishedInfo.setShareCount(count + 1);

					// 通知服务端
					new ShareNotifyRequest().sendNotify(functionId, publishedInfo.getId(), publishedInfo.getUserId());
					break;

				case 2:
					ToastUtils.show(context, R.string.com_share_cancel);
					break;

				default:
					ToastUtils.show(context, R.string.com_share_fail);
					break;
				}
			}
		});
	}

	/**
	 * 绑定监听参数
	 * 
	 * @param functionId
	 *            功能号
	 * @param publishedInfo
	 *            当前详情数据
	 */
	public void bind(int functionId, PublishedInfo publishedInfo) {
		this.functionId = functionId;
		this.publishedInfo = publishedInfo;
	}

	/**
	 * 分享结果监听
	 *
	 */
	private static class ShareResultListener implements BaseActivity.ActivityResultListener {

		@Override
		public void onResult(int requestCode, int resultCode, Intent data) {
			// Forwards each activity result of the host activity to UMShareAPI, using the
			// application context.
			UMShareAPI.get(AppEnvInitializer.getInstance().getContext()).onActivityResult(requestCode, resultCode, data);
		}

	}
}
