/*
 * Closes a group chat screen when its group is lost. When the user is removed or the group is
 * destroyed, the handler switches to the UI thread and checks the event's group id against the one
 * it was built with. On a match, it shows a toast and finishes the activity. All other group
 * events are ignored.
 */
package com.belvilor.ryb.support.conversation.chat;

import android.app.Activity;

import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.ryb.R;
import com.easemob.EMGroupChangeListener;

import lib.common.base.util.StringUtils;

/**
 * 群聊变化监听接口
 *
 * 操作路径：{@link ChatActivity#initTitleViews()}
 */
public class GroupChangeHandler implements EMGroupChangeListener
{
	/**
	 * 调用activity
	 */
	private Activity activity;

	/**
	 * 需监听的群id
	 */
	private String groupId;

	GroupChangeHandler(Activity activity, String groupId)
	{
		this.activity = activity;
		this.groupId = groupId;
	}

	@Override
	public void onInvitationReceived(
			String groupId, String groupName, String inviter, String reason)
	{
	}

	@Override
	public void onInvitationAccpted(String groupId, String inviter, String reason)
	{
	}

	@Override
	public void onInvitationDeclined(String groupId, String inviter, String reason)
	{
	}

	@Override
	public void onUserRemoved(final String groupId, String groupName)
	{
		// Posted to the UI thread, because the toast and the finish call act on the activity's
		// views.
		TaskExecutor.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Events for other groups fall through, since each open group chat registers its
				// own handler with its own id.
				if ((activity != null) && StringUtils.isEqual(
						GroupChangeHandler.this.groupId, groupId))
				{
					ToastUtils.show(activity, R.string.module_chat_error_unavailable);
					activity.finish();
				}
			}
		});
	}

	@Override
	public void onGroupDestroy(final String groupId, String groupName)
	{
		TaskExecutor.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if ((activity != null) && StringUtils.isEqual(
						GroupChangeHandler.this.groupId, groupId))
				{
					ToastUtils.show(activity, R.string.module_chat_error_group_dismiss);
					activity.finish();
				}
			}
		});
	}

	@Override
	public void onApplicationReceived(
			String groupId, String groupName, String applyer, String reason)
	{
	}

	@Override
	public void onApplicationAccept(String groupId, String groupName, String accepter)
	{
	}

	@Override
	public void onApplicationDeclined(
			String groupId, String groupName, String decliner, String reason)
	{
	}
}
