/*
 * Sends a batch of picked images to one chat strictly one after another. addImages queues the file
 * paths, and sendNext sends the head of the queue. The send callback calls sendNext again on both
 * success and error, so one failed image does not stop the rest. Each send also broadcasts an IM
 * event, so an open chat list refreshes.
 */
package com.belvilor.ryb.support.conversation.chat;

import android.content.Intent;

import com.belvilor.app.broadcast.LocalBroadcastHelper;
import com.belvilor.app.plugin.im.ImMessages;
import com.belvilor.app.plugin.image.select.MediaScanner;
import com.easemob.EMCallBack;
import com.easemob.chat.EMMessage;

import lib.common.base.model.PhotoInfo;
import lib.common.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送图片队列
 *
 * 操作路径：
 * {@link ChatActivity#onActivityResult(int, int, Intent)}
 */
public class ImageBatchSender
{
	/**
	 * 聊天对象
	 */
	private String chatTo;

	/**
	 * 是否群聊
	 */
	private boolean isGroup;

	/**
	 * 发送队列
	 */
	private List<String> pendingPaths;

	/**
	 * 发送原图
	 */
	private boolean sendOriginal;

	ImageBatchSender(String chatTo, boolean isGroup)
	{
		this.chatTo = chatTo;
		this.isGroup = isGroup;
		pendingPaths = new ArrayList<>();
	}

	/**
	 * 发送图片列表
	 *
	 * @param selectPhotos
	 * 		图片列表
	 * @param original
	 * 		是否发送原图
	 */
	void addImages(List<PhotoInfo> selectPhotos, boolean original)
	{
		if (CollectionUtils.size(selectPhotos) == 0)
		{
			// 图片列表为空，不发送
			return;
		}

		// 加入发送队列，逐张发送图片
		for (PhotoInfo item : selectPhotos)
		{
			// Only MediaScanner items carry a file path, and any other PhotoInfo is skipped
			// silently.
			if (!(item instanceof MediaScanner))
			{
				continue;
			}

			String picPath = ((MediaScanner) item).getPath();
			pendingPaths.add(picPath);
		}

		// The flag is read at send time, so it applies to every image still queued.
		sendOriginal = original;
		sendNext();
	}

	/**
	 * 发送下一张
	 */
	private void sendNext()
	{
		if (pendingPaths.isEmpty())
		{
			// 发送结束
			return;
		}

		// remove(0) takes the oldest path, so images go out in the order they were selected.
		sendImage(pendingPaths.remove(0));
	}

	/**
	 * 发送图片
	 *
	 * @param imgPath
	 * 		图片路径
	 */
	private void sendImage(String imgPath)
	{
		EMMessage message = EMMessage.createImageSendMessage(imgPath, sendOriginal, chatTo);

		ImMessages.sendMessageWithCallback(message, isGroup, new EMCallBack()
		{
			@Override
			public void onSuccess()
			{
				// 继续发送队列下一张
				sendNext();
			}

			@Override
			public void onError(int i, String s)
			{
				// 继续发送队列下一张
				sendNext();
			}

			@Override
			public void onProgress(int i, String s)
			{
			}
		});

		// ChatActivity's receiver scrolls to the newest message only on 8193, so this 8194 event
		// makes an open chat refresh in place.
		Intent sendIntent = new Intent("com.belvilor.product.IM_EVENT_RECEIVED");
		sendIntent.putExtra("event", 8194);
		LocalBroadcastHelper.getInstance().sendBroadcast(sendIntent);
	}
}
