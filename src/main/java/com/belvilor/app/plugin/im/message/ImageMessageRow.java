/*
 * Chat row for an image message. It reuses the shared sent or received layout from TextMessageRow,
 * adds a square image view to the bubble and fills it from the message's local file path. Send
 * status and the adapter refresh on status change work the same way as in the text row.
 */
package com.belvilor.app.plugin.im.message;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;

/**
 * 图片消息：显示本地图片，点击由列表的监听浏览会话中的图片
 */
public class ImageMessageRow extends BaseMessageRow {

    private ImageView imageView;

    public ImageMessageRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        TextMessageRow.inflateRow(this);
    }

    @Override
    protected void findSubViews() {
        // A 120dp square; CENTER_CROP fills it and crops the longer side of the picture.
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((ViewGroup) bubbleView).addView(imageView, new FrameLayout.LayoutParams(size, size));
    }

    @Override
    protected void fillContent() {
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        // Loads from the image body's local path.
        ImageLoaderUtil.displayUrl(imageView, body.getLocalUrl());
        TextMessageRow.showSendStatus(this);
    }

    @Override
    protected void onBubbleClick() {
    }

    @Override
    protected void onStatusChanged() {
        // Redraws the whole list so the progress and failure marks show the new status.
        adapter.notifyDataSetChanged();
    }
}
