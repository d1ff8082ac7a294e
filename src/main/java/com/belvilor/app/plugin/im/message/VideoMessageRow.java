/*
 * Chat row for a video message that shows a fixed video label in the bubble instead of a preview.
 * Tapping the bubble passes the local file to FileUtils.openFile, and send status is shown through
 * the shared text-row helpers.
 */
package com.belvilor.app.plugin.im.message;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvilor.im.easemob.R;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;

import java.io.File;

/**
 * 视频消息：显示“[视频]”，点击用系统应用打开本地文件
 */
public class VideoMessageRow extends BaseMessageRow {

    private TextView titleView;

    public VideoMessageRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        TextMessageRow.inflateRow(this);
    }

    @Override
    protected void findSubViews() {
        titleView = new TextView(context);
        ((ViewGroup) bubbleView).addView(titleView);
    }

    @Override
    protected void fillContent() {
        titleView.setText(R.string.im_shown_video);
        TextMessageRow.showSendStatus(this);
    }

    @Override
    protected void onBubbleClick() {
        // Does nothing when the body is not a file body or its local file no longer exists.
        if (message.getBody() instanceof FileMessageBody) {
            File file = new File(((FileMessageBody) message.getBody()).getLocalUrl());
            if (file.exists()) {
                FileUtils.openFile(file, activity);
            }
        }
    }

    @Override
    protected void onStatusChanged() {
        // Redraws the list when the send status changes.
        adapter.notifyDataSetChanged();
    }
}
