/*
 * Handles the user's actions on chat message items for ChatActivity. An avatar tap opens the user
 * detail. An image bubble tap collects every image message in the list into a photo browser that
 * opens on the tapped one. A resend tap asks for confirmation, then resends the same message
 * object. A long press opens an option dialog: text messages get copy and, when received,
 * translate or restore, and every message gets delete.
 */
package com.belvilor.ryb.support.conversation.chat;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.plugin.im.MessageTranslator;
import com.belvilor.app.plugin.im.chat.ChatMessageListView;
import com.belvilor.app.plugin.image.display.PhotoBrowserLauncher;
import com.belvilor.app.plugin.image.select.MediaScanner;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.dialog.OptionDialog;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.ryb.R;
import com.belvilor.ryb.chat.detail.UserDetailFragment;
import com.belvilor.ryb.contact2.ContactCache;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;

import lib.android.base.model.BaseItem;
import lib.common.base.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * IM消息响应接口
 *
 * 操作路径：
 * {@link ChatActivity#setupMessageList()}
 */
public class MessageActionHandler implements ChatMessageListView.MessageActionListener
{

	/**
	 * 调用Activity
	 */
	private BaseActivity activity;

	/**
	 * 聊天会话
	 */
	private EMConversation conversation;

	/**
	 * 聊天列表组件
	 */
	private ChatMessageListView messageList;

	MessageActionHandler(BaseActivity activity,
						 EMConversation conversation,
						 ChatMessageListView messageList)
	{
		this.activity = activity;
		this.conversation = conversation;
		this.messageList = messageList;
	}

	@Override
	public void onAvatarClick(String chatTo)
	{
		// 查看用户信息
		UserDetailFragment.openDetail(chatTo);
	}

	@Override
	public boolean onBubbleClick(EMMessage message)
	{
		// 点击图片消息时，浏览会话中的全部图片
		if (message.getType() == EMMessage.Type.IMAGE)
		{
			List imageList = new ArrayList<>();
			int messageCount = messageList.getMessageCount();
			int imageIndex = 0;

			for (int i = 0; i < messageCount; i++)
			{
				EMMessage item = messageList.getItem(i);
				if (item.getType() != EMMessage.Type.IMAGE)
				{
					continue;
				}

				// imageIndex is the number of images collected before the tapped one, so it points
				// at the tapped image in imageList. Example: for items text, image A, text, image
				// B, tapping B gives 1. If no item matches, it stays 0.
				if (message.equals(item))
				{
					// 当前图片，记录对应index
					imageIndex = imageList.size();
				}


				ImageMessageBody messageBody = (ImageMessageBody) item.getBody();
				String localImgPath = messageBody.getLocalUrl();

				// Each image uses its local file when it still exists, and otherwise a BaseItem
				// carrying the remote url, so the browser may receive a mix of both.
				if (!StringUtils.isEmpty(localImgPath) &&
						(new File(localImgPath)).exists())
				{
					// 本地图片已存在，使用本地图片
					imageList.add(new MediaScanner(localImgPath));
				}
				else
				{
					BaseItem baseItem = new BaseItem();
					baseItem.setUrl(messageBody.getRemoteUrl());
					imageList.add(baseItem);
				}
			}

			PhotoBrowserLauncher.launch(imageList, imageIndex);
		}

		return false;
	}

	@Override
	public void onBubbleLongClick(EMMessage message)
	{
		// 显示消息菜单
		MessageMenuDialog messageMenuDialog = new MessageMenuDialog(message);
		messageMenuDialog.show();
	}

	@Override
	public void onResendClick(final EMMessage message)
	{
		// 消息重新发送确认
		activity.createAlertDialog(R.string.im_message_resend_tip, new ConfirmListener()
		{
			@Override
			public void onConfirm(Dialog dialog)
			{
				// 重新发送当前消息
				resendMessage(message);
			}

			@Override
			public void onCancel(Dialog dialog)
			{
			}
		});
	}

	/**
	 * 重新发送当前消息
	 *
	 * @param message
	 * 		消息
	 */
	private void resendMessage(EMMessage message)
	{
		// 重置消息发送状态，重新发送
		message.status = EMMessage.Status.CREATE;
		// The status is reset to CREATE, and the same message object, keeping its id, goes back to
		// the chat manager with no callback. The refresh right after shows its new state.
		EMChatManager.getInstance().sendMessage(message, null);

		// 刷新界面
		messageList.refresh();
	}

	/**
	 * 消息菜单对话框
	 */
	private class MessageMenuDialog extends OptionDialog
	{
		/**
		 * 消息
		 */
		EMMessage message;

		/**
		 * @param message
		 * 		消息
		 */
		MessageMenuDialog(EMMessage message)
		{
			super(MessageActionHandler.this.activity);
			this.message = message;
		}

		@Override
		protected void setupLayout()
		{
			super.setupLayout();

			// 设置标题
			CharSequence chatName = ContactCache
					.resolveName(conversation.getUserName(), conversation.isGroup());
			// The dialog title is the resolved name of this conversation, whether a user or a
			// group.
			setTitle(chatName);

			// 拷贝只支持文本类型
			if (message.getType() == EMMessage.Type.TXT)
			{
				// 拷贝文本消息到剪贴板
				addOption(R.string.common_text_copy,
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// 拷贝消息文本
								TextMessageBody messageBody =
										(TextMessageBody) message.getBody();
								String copyText = messageBody.getMessage();

								// 获取系统剪贴服务，并设置剪贴内容
								String msgId = message.getMsgId();
								ClipboardManager clipboardManager =
										(ClipboardManager) getContext()
												.getSystemService(Context.CLIPBOARD_SERVICE);
								// The message id becomes the clip label, and the clip text is the
								// raw message body.
								ClipData clipData = ClipData.newPlainText(msgId,
										copyText);
								clipboardManager.setPrimaryClip(clipData);

								ToastUtils
										.show(getContext(), R.string.common_text_copy_success);
								dismiss();
							}
						});

				// 接收消息进行翻译选项
				if (message.direct == EMMessage.Direct.RECEIVE)
				{
					// The ac_tl_flag attribute, read as false when missing, chooses between
					// restoring the original and translating. Both options close the dialog before
					// calling the translator.
					if (message.getBooleanAttribute("ac_tl_flag", false))
					{
						// 消息已翻译，提供显示原文选项
						addOption(R.string.common_text_trans_org,
								new View.OnClickListener()
								{
									@Override
									public void onClick(View view)
									{
										dismiss();
										MessageTranslator.getInstance().restoreOriginal(message);
									}
								});
					}
					else
					{
						// 消息尚未翻译
						addOption(R.string.common_text_translate, new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								dismiss();
								MessageTranslator.getInstance().translate(message);
							}
						});
					}
				}
			}

			addOption(R.string.im_message_delete_menu, new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Removes the message from the conversation by its id, then refreshes the
					// list.
					conversation.removeMessage(message.getMsgId());
					messageList.refresh();
					dismiss();
				}
			});
		}
	}

}
