/*
 * Runs a single or group chat screen for one IM id. onCreate reads the chat target and type from
 * the intent, loads recent history into the conversation, then builds the message list and input
 * menu. Text, voice and image input all go through sendMessage to ImMessages. While the screen is
 * resumed, it listens for local IM event broadcasts and refreshes the list. A camera shot is
 * tracked in sightUri across the capture round trip and saved instance state, and is sent once
 * both the conversation and the uri exist. Gallery picks go to ImageBatchSender, bubble actions to
 * MessageActionHandler, and group removal or dismissal to GroupChangeHandler.
 */
package com.belvilor.ryb.support.conversation.chat;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.util.PictureFiles;
import com.belvilor.app.util.FileUtils2;
import com.belvilor.app.util.Logger;
import com.belvilor.app.util.UrlUtils;
import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.broadcast.LocalBroadcastHelper;
import com.belvilor.app.function.FunctionTipManager;
import com.belvilor.app.common.permission.PermissionCallback;
import com.belvilor.app.plugin.im.ImKeys;
import com.belvilor.app.plugin.im.ImManager;
import com.belvilor.app.plugin.im.ImMessages;
import com.belvilor.app.plugin.im.chat.ChatExtendMenu;
import com.belvilor.app.plugin.im.chat.ChatInputMenu;
import com.belvilor.app.plugin.im.chat.ChatMessageListView;
import com.belvilor.app.plugin.im.chat.ChatVoiceRecorderView;
import com.belvilor.app.plugin.image.select.PhotoSelectActivity;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.app.view.widget.KeyboardObservableLayout;
import com.belvilor.ryb.R;
import com.belvilor.ryb.chat.detail.ChatDetailFragment;
import com.belvilor.ryb.chat.detail.ConversationActions;
import com.belvilor.ryb.chat.detail.GroupDetailFragment;
import com.belvilor.ryb.contact2.ContactCache;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;

import lib.common.base.model.PhotoInfo;
import lib.base.common.photo.PhotoListStore;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.List;

/**
 * 聊天界面
 *
 * 页面主要职能：
 * 1、展示聊天消息
 * 2、发送文本、语音及图片消息
 * 3、监听im消息事件，并刷新消息列表
 */
public class ChatActivity extends BaseActivity implements ImKeys
{

	/**
	 * 聊天类型（单聊）
	 */
	private static final int CHAT_TYPE_SINGLE = 1;

	/**
	 * 聊天类型（群聊）
	 */
	private static final int CHAT_TYPE_GROUP = 2;

	/**
	 * 聊天拍照请求编号
	 */
	private static final int REQUEST_CODE_CAPTURE = 2;

	/**
	 * 从图库选择图片请求编号
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 3;

	/**
	 * 相机保存的图片
	 */
	private static final String KEY_SIGHT_URI = "sight_uri";

	/**
	 * 聊天对象ID
	 */
	public static final String KEY_CHAT_TO = "chatTo";

	/**
	 * 聊天类型
	 */
	public static final String KEY_CHAT_TYPE = "chatType";

	/**
	 * 转发消息ID
	 */
	public static final String KEY_FORWARD_MSG_ID = "forward_msg_id";

	/**
	 * 聊天对象IM ID，群聊则为群id
	 */
	private String chatTo;

	/**
	 * 聊天类型
	 *
	 * @see #CHAT_TYPE_SINGLE
	 * @see #CHAT_TYPE_GROUP
	 */
	private int chatType;

	/**
	 * 消息列表是否已初始化
	 */
	private boolean messageListReady;

	/**
	 * 与聊天对象的会话
	 */
	private EMConversation conversation;

	/**
	 * 相机拍摄图片uri
	 */
	private Uri sightUri = null;

	/**
	 * 语音输入组件
	 */
	private ChatVoiceRecorderView voiceRecorder;

	/**
	 * 聊天消息列表组件
	 */
	private ChatMessageListView messageList;

	/**
	 * 输入菜单组件
	 */
	private ChatInputMenu inputMenu;

	/**
	 * 群聊变化监听
	 */
	private GroupChangeHandler groupChangeListener;

	/**
	 * 扩展菜单标题
	 */
	private int[] menuTitles = new int[]{R.string.photo_action_take_photo, R.string.photo_choose_local_gallery};

	/**
	 * 扩展菜单图标
	 */
	private int[] menuIcons = new int[]{R.drawable.chat_item_sight, R.drawable.chat_item_image};

	/**
	 * 扩展菜单响应：1 拍照，2 从图库选择
	 */
	private int[] menuActions =
			new int[]{1, 2};

	/**
	 * im消息事件监听
	 */
	private BroadcastReceiver eventReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// An event of 0 is ignored, and 0 is also the default when the extra is missing. 8193
			// refreshes and scrolls to the newest message. Any other value only refreshes in
			// place, such as the 8194 that ImageBatchSender broadcasts after each image.
			int event = intent.getIntExtra("event", 0);
			if (event == 0)
			{
				return;
			}

			if (event == 8193)
			{
				messageList.refreshSelectLast();
			}
			else
			{
				messageList.refresh();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getIntent().getExtras();
		// Null is mapped to empty before lowercasing, and every later lookup, send and comparison
		// in this class uses this lowercased form.
		chatTo = StringUtils.nullToEmpty(args.getString(KEY_CHAT_TO)).toLowerCase();
		chatType = args.getInt(KEY_CHAT_TYPE, CHAT_TYPE_SINGLE);

		setContentView(R.layout.activity_chat);

		// loadMessages must run before initViews, because setupMessageList hands the conversation
		// it assigns to MessageActionHandler.
		loadMessages();

		initViews();

		// Forwarding comes after initViews because sendMessage refreshes messageList, which
		// initViews creates.
		String forwardMsgId = args.getString(KEY_FORWARD_MSG_ID);
		if (!StringUtils.isEmpty(forwardMsgId))
		{
			// 转发消息不为空，则发送转发消息
			forwardMessage(forwardMsgId);
		}
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only the path is kept. onRestoreInstanceState rebuilds a file uri from it, so a capture
		// started before the activity was recreated can still be sent.
		if (sightUri != null)
		{
			// 保存拍照图片路径
			outState.putString(KEY_SIGHT_URI, sightUri.getPath());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// 恢复拍照保存的图片
		if (savedInstanceState != null)
		{
			String sightPath = savedInstanceState.getString(KEY_SIGHT_URI);
			// The saved path is used only if the file is on disk, so a shot that left no file
			// restores nothing.
			if (FileUtils2.fileExists(sightPath))
			{
				// 会话未加载，则恢复uri，等加载后再发送
				if (conversation == null)
				{
					sightUri = Uri.parse(UrlUtils.fileUrl(sightPath));
				}
				else
				{
					sightUri = null;
					// Sent as an original-size image, the same as sendCapturedImage does.
					sendImageMessage(sightPath, true);
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// The same target, ignoring case, keeps this instance. A different target finishes it and
		// relaunches with the new intent, so onCreate reads the new extras.
		if (isCurrentChat(intent.getStringExtra(KEY_CHAT_TO)))
		{
			super.onNewIntent(intent);
		}
		else
		{
			// 聊天对象与当前会话不同，则结束当前会话，重新打开会话界面
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// 移除群聊变化监听
		if (groupChangeListener != null)
		{
			// groupChangeListener is only created for group chats in initTitleViews, so single
			// chats skip this.
			EMGroupManager.getInstance().removeGroupChangeListener(groupChangeListener);
		}
	}

	@Override
	public void onResume()
	{
		// Registering here and unregistering in onPause means broadcast-driven refreshes happen
		// only while this screen is in the foreground. sendCapturedImage is also called here so a
		// uri restored while the conversation was unset still gets sent. It clears sightUri after
		// use, so a shot already sent from onActivityResult is not sent again.
		super.onResume();

		if (messageListReady)
		{
			messageList.refresh();
		}

		// 注册im消息事件监听
		LocalBroadcastHelper.getInstance().register(eventReceiver, "com.belvilor.product.IM_EVENT_RECEIVED");

		// 发送拍照图片
		sendCapturedImage();

		// 刷新标题
		refreshTitle();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// 取消消息监听
		LocalBroadcastHelper.getInstance().unregister(eventReceiver);
	}

	@Override
	public void onBackPressed()
	{
		// 输入菜单未处理返回键时，执行默认返回
		if (!inputMenu.onBackPressed())
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != Activity.RESULT_OK)
		{
			// 取消拍照或取消选择时，不做处理
			return;
		}

		switch (requestCode)
		{
			case REQUEST_CODE_CAPTURE:
				// 处理拍照，发送拍摄的图片消息
				sendCapturedImage();
				break;
			case REQUEST_CODE_PICK_IMAGE:
				// 处理图片选择请求，返回多张图片时，按顺序逐张发送
				if (data == null)
				{
					break;
				}

				// The picker returns its selection as a bundle under "selected", and
				// PhotoListStore turns it back into PhotoInfo items.
				Bundle bundle = data.getBundleExtra("selected");
				List<PhotoInfo> selPhotos = PhotoListStore.restore(bundle);

				// A new sender is made for each result. It sends its own queue one image at a
				// time, and not as originals.
				ImageBatchSender batchSender = new ImageBatchSender(chatTo, (chatType == CHAT_TYPE_GROUP));
				batchSender.addImages(selPhotos, false);
				break;
			default:
				break;
		}
	}

	@Override
	protected void initTitleViews()
	{
		super.initTitleViews();

		if (chatType == CHAT_TYPE_SINGLE)
		{
			// 单聊添加个人信息
			addImageButton(R.drawable.icon_chat_single, new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent();
					// The single-chat detail screen gets the id under "user_id", while the group
					// screen below gets it under KEY_CHAT_TO.
					intent.putExtra("user_id", chatTo);
					PlaceHolderActivity.startWithIntent(ChatDetailFragment.class, intent);
				}
			});
		}
		else if (chatType == CHAT_TYPE_GROUP)
		{
			// 群聊添加群信息
			addImageButton(R.drawable.icon_chat_group, new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent();
					intent.putExtra(KEY_CHAT_TO, chatTo);
					PlaceHolderActivity.startWithIntent(GroupDetailFragment.class, intent);
				}
			});

			// 添加群变化监听
			groupChangeListener = new GroupChangeHandler(this, chatTo);
			EMGroupManager.getInstance().addGroupChangeListener(groupChangeListener);
		}
	}

	/**
	 * 刷新标题及免打扰图标
	 */
	private void refreshTitle()
	{
		boolean isGroup = (chatType == CHAT_TYPE_GROUP);
		// Called from onResume, so name changes and mute toggles made on the detail screens show
		// when the user returns.
		setTitle2(ContactCache.resolveName(chatTo, isGroup));
		setTitleIcon(ConversationActions.getSetting(chatTo).isMuted() ? R.drawable.icon_conversation_mute_title : 0);
	}

	/**
	 * 初始化界面
	 */
	private void initViews()
	{
		// 添加键盘监听
		KeyboardObservableLayout keyboardLayout =
				(KeyboardObservableLayout) findViewById(R.id.layout_keyboard);
		keyboardLayout.setSoftKeyboardListener(
				new KeyboardObservableLayout.SoftKeyboardListener()
				{
					@Override
					public void onKeyboardStateChanged(int visibility, int height)
					{
						// 键盘状态为16时，刷新消息列表
						if (visibility == 16)
						{
							// Posted to the input menu so the scroll to the newest message and the
							// hiding of the extend menu run later on the UI thread, rather than
							// inside the keyboard callback.
							inputMenu.post(new Runnable()
							{
								@Override
								public void run()
								{
									messageList.refreshSelectLast();
									inputMenu.hideExtendMenu();
								}
							});
						}
					}
				});

		// 语音输入组件
		voiceRecorder = (ChatVoiceRecorderView) findViewById(R.id.voice_recorder);

		// 聊天列表
		messageList = (ChatMessageListView) findViewById(R.id.message_list);
		// setupMessageList sets messageListReady, which onResume checks before refreshing.
		setupMessageList();

		// 聊天输入菜单
		inputMenu = (ChatInputMenu) findViewById(R.id.input_menu);
		setupExtendMenu();
		inputMenu.init();
		inputMenu.setChatInputMenuListener(new ChatInputMenu.ChatInputMenuListener()
		{
			@Override
			public void onSendText(String content)
			{
				// 发送文本消息
				sendTextMessage(content);
			}

			// The recorder handles the press gesture. When recording completes, it calls back with
			// the file path and length, and these become a voice message.
			@Override
			public boolean onVoiceTouch(View arg0, MotionEvent event)
			{
				// 发送录制的语音消息
				return voiceRecorder.onPressToSpeak(arg0, event,
						new ChatVoiceRecorderView.VoiceRecorderCallback()
						{
							@Override
							public void onVoiceRecordComplete(String filePath, int length)
							{
								sendVoiceMessage(filePath, length);
							}
						});
			}
		});
	}

	/**
	 * 加载消息记录
	 */
	private void loadMessages()
	{
		// 获取会话并标记全部已读
		conversation = EMChatManager.getInstance().getConversation(chatTo);
		// Marking everything read before recomputing the total unread count keeps this
		// conversation out of the count set under key 2.
		conversation.markAllMessagesAsRead();
		FunctionTipManager.getInstance().setCount(2, ImMessages.getUnreadCount());

		// 内存中的消息不足20条时，从数据库补充加载
		final int messageLength = 20;
		List<EMMessage> messages = conversation.getAllMessages();
		int messageCount = CollectionUtils.size(messages);
		// The list is topped up from the database only when the in-memory list is shorter than
		// both the stored total and 20. Example: with 5 in memory and 100 stored, 15 more are
		// requested from the first in-memory message's id. With nothing in memory, the start id
		// stays null.
		if ((messageCount < conversation.getAllMsgCount()) && (messageCount < messageLength))
		{
			String startMessageId = null;
			if ((messages != null) && (messages.size() > 0))
			{
				startMessageId = messages.get(0).getMsgId();
			}

			// Single and group chats use different database loaders of the conversation.
			if (chatType == CHAT_TYPE_SINGLE)
			{
				conversation.loadMoreMsgFromDB(startMessageId, messageLength - messageCount);
			}
			else
			{
				conversation.loadMoreGroupMsgFromDB(startMessageId, messageLength - messageCount);
			}
		}
	}

	/**
	 * 初始化消息列表
	 */
	private void setupMessageList()
	{
		// 初始化消息列表
		messageList.init(chatTo, chatType);

		// The handler shares the conversation loaded in loadMessages and this list, which it
		// refreshes after resends and deletes.
		ChatMessageListView.MessageActionListener messageListener =
				new MessageActionHandler(this, conversation, messageList);
		messageList.setItemClickListener(messageListener);
		messageList.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				// 触摸消息列表时，隐藏输入法及底部功能区域
				hideSoftInput();
				inputMenu.hideExtendMenu();
				// Returning false leaves the touch to the list, so scrolling still works.
				return false;
			}
		});

		messageListReady = true;
	}

	/**
	 * 初始化扩展菜单
	 */
	private void setupExtendMenu()
	{
		// 底部扩展功能菜单
		ExtendMenuHandler handler = new ExtendMenuHandler();

		// The three arrays are matched by index, so each title, icon and action must stay aligned.
		// Actions 1 and 2 are the values ExtendMenuHandler.onItemClick switches on.
		for (int index = 0; index < menuTitles.length; index++)
		{
			inputMenu.registerExtendMenuItem(
					menuTitles[index], menuIcons[index], menuActions[index], handler);
		}
	}

	/**
	 * 发送拍照图片
	 */
	private void sendCapturedImage()
	{
		// Sending needs both a loaded conversation and a pending uri. Otherwise the uri is kept
		// for a later call.
		if ((conversation == null) || (sightUri == null))
		{
			return;
		}

		// The uri is turned back into a storage path. If no file is there, nothing is sent, but
		// sightUri is still cleared.
		String picPath = FileUtils2.resolveStoragePath(ChatActivity.this, sightUri);
		if (FileUtils2.fileExists(picPath))
		{
			sendImageMessage(picPath, true);
		}

		sightUri = null;
	}

	/**
	 * 转发指定消息
	 *
	 * @param msgId
	 * 		消息id
	 */
	private void forwardMessage(String msgId)
	{
		// Only text and image messages are forwarded, as new messages to this chat. An image is
		// resent from its local file with its original-image flag, and is skipped if that file is
		// gone. Other types are ignored.
		final EMMessage message = EMChatManager.getInstance().getMessage(msgId);

		EMMessage.Type msgType = message.getType();
		switch (msgType)
		{
			case TXT:
				// 发送文本消息
				sendTextMessage(((TextMessageBody) message.getBody()).getMessage());
				break;
			case IMAGE:
				// 发送图片消息
				ImageMessageBody imageMessageBody = (ImageMessageBody) message.getBody();
				String originalImagePath = imageMessageBody.getLocalUrl();
				if (FileUtils2.fileExists(originalImagePath))
				{
					sendImageMessage(originalImagePath, imageMessageBody.isSendOriginalImage());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 发送语音消息
	 *
	 * @param filePath
	 * 		语音文件路径
	 * @param fileLength
	 * 		语音时长
	 */
	private void sendVoiceMessage(String filePath, int fileLength)
	{
		// All three send helpers build a message addressed to chatTo and pass it to sendMessage.
		// sendMessage sends it through ImMessages with the group flag and scrolls the list to the
		// new message.
		EMMessage message = EMMessage.createVoiceSendMessage(filePath, fileLength, chatTo);
		sendMessage(message);
	}

	/**
	 * 发送图片消息
	 *
	 * @param filePath
	 * 		图片文件路径
	 * @param isOriginal
	 * 		是否发送原始文件
	 */
	private void sendImageMessage(String filePath, boolean isOriginal)
	{
		EMMessage message = EMMessage.createImageSendMessage(filePath, isOriginal, chatTo);
		sendMessage(message);
	}

	/**
	 * 发送文本消息
	 *
	 * @param content
	 * 		文本消息
	 */
	private void sendTextMessage(String content)
	{
		EMMessage message = EMMessage.createTxtSendMessage(content, chatTo);
		sendMessage(message);
	}

	/**
	 * 发送消息
	 *
	 * @param message
	 * 		消息内容
	 */
	private void sendMessage(EMMessage message)
	{
		// 发送消息
		ImMessages.sendMessage(message, (chatType == CHAT_TYPE_GROUP));

		// 刷新列表
		messageList.refreshSelectLast();
	}

	/**
	 * 是否为当前聊天对象
	 *
	 * @param chatTo
	 * 		聊天对象id
	 *
	 * @return 是否为该聊天对象
	 */
	public boolean isCurrentChat(String chatTo)
	{
		// This comparison ignores case, because the stored id is lowercased in onCreate.
		return StringUtils.isEqualIgnoreCase(this.chatTo, chatTo);
	}

	/**
	 * 启动聊天界面
	 *
	 * @param chatTo
	 * 		聊天对象
	 * @param isGroup
	 * 		是否为群聊
	 */
	public static void startChat(String chatTo, boolean isGroup)
	{
		// Does nothing while IM is disabled or the id is empty.
		if (!ImManager.enabled)
		{
			return;
		}

		if (StringUtils.isEmpty(chatTo))
		{
			Logger.warn("user id is empty.");
			return;
		}

		String currentUser = EMChatManager.getInstance().getCurrentUser();
		// The id is compared with the logged-in IM user ignoring case, so an id that differs only
		// in case is still refused.
		if (StringUtils.isEqualIgnoreCase(chatTo, currentUser))
		{
			// 聊天对象为自身，提示不能为自己
			ToastUtils.show(AppEnvInitializer.getInstance().getContext(), R.string.im_chat_error_with_self);
		}
		else
		{
			// 聊天对象不为自身，打开界面
			ActivityStack.getInstance().finishUntil(ChatActivity.class);
			Intent launchIntent = new Intent();
			if (isGroup)
			{
				// The type extra is written only for groups, and onCreate treats a missing type as
				// single chat.
				launchIntent.putExtra(KEY_CHAT_TYPE, CHAT_TYPE_GROUP);
			}
			launchIntent.putExtra(KEY_CHAT_TO, chatTo);

			ActivityStack.getInstance().launchActivity(launchIntent, ChatActivity.class);
		}
	}

	/**
	 * 扩展菜单响应处理器
	 */
	private class ExtendMenuHandler implements ChatExtendMenu.ItemClickListener, PermissionCallback
	{
		@Override
		public void onCancel()
		{
		}

		/**
		 * sightUri is set before the camera starts so that onActivityResult and
		 * onSaveInstanceState can find the output file.
		 */
		@Override
		public void onGranted()
		{
			// 点击照相，使用手机照相功能
			sightUri = PictureFiles.getImageUri(ChatActivity.this);
			Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, sightUri);
			// The capture is started only if some installed app can handle the intent.
			if (pictureIntent.resolveActivity(getPackageManager()) != null)
			{
				ActivityStack.getInstance().startActivityForResult(
						pictureIntent, REQUEST_CODE_CAPTURE);
			}
		}

		@Override
		public void onDenied()
		{
		}

		@Override
		public void onItemClick(int action, View v)
		{
			switch (action)
			{
				case 1:
					// 要求照相、存储权限
					String[] permissions = new String[]{Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE};
					// Passing this handler means onGranted opens the camera. A denied or
					// cancelled request does nothing.
					requestPermissions(this, permissions);
					break;
				// The picked images come back to onActivityResult under REQUEST_CODE_PICK_IMAGE.
				case 2:
					// 打开图片选择
					PhotoSelectActivity.startForResult(
							REQUEST_CODE_PICK_IMAGE, 9, null);
					break;
				default:
					break;
			}
		}
	}
}
