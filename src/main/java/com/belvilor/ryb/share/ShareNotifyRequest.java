/*
 * Sends a one-off MSG_SHARE_NOTIFY message telling the server that an item was shared, with the
 * reply typed as MsgJsonBody. sendNotify fills a fresh parameter object and hands it to the task's
 * send.
 */
package com.belvilor.ryb.share;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;

import com.belvilor.base.bean.json.MsgJsonBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享结果通知
 * 
 *
 */
public class ShareNotifyRequest extends CancelableTask<MsgJsonBody> {

	/**
	 * 分享结果通知
	 */
	public static final String MESSAGE_NAME = "MSG_SHARE_NOTIFY";

	public ShareNotifyRequest() {
		super(MESSAGE_NAME, MsgJsonBody.class);
	}

	/**
	 * 发送分享结果通知
	 * 
	 * @param functionId
	 *            功能编号
	 * @param contentId
	 *            内容 ID
	 * @param userId
	 *            用户 ID
	 */
	public void sendNotify(int functionId, String contentId, String userId) {
		// A new parameter object is built on every call, so no state is kept between
		// notifications.
		ShareNotifyParams request = new ShareNotifyParams();
		request.functionId = functionId;
		request.contentId = contentId;
		request.pUserId = userId;

		send(request);
	}

	/**
	 * 分享通知请求参数
	 *
	 */
	private class ShareNotifyParams extends NoOpRequest {

		/**
		 * 功能编号
		 */
		int functionId;
		/**
		 * 内容 ID
		 */
		String contentId;
		/**
		 * 用户 ID
		 */
		String pUserId;

		@Override
		public JSONObject toJson() {
			JSONObject json = super.toJson();

			try {
				// functionId is an int and is always written; putOpt leaves out a null content or
				// user id.
				json.put("functionId", functionId);
				json.putOpt("contentId", contentId);
				json.putOpt("pUserId", pUserId);
			}
			catch (JSONException e) {
				Logger.logException(e);
			}

			return json;
		}
	}
}
