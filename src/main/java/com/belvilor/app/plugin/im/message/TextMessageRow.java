/*
 * Chat row for a text message, plus two static helpers that the other message rows share.
 * inflateRow picks the received or sent layout from the message direction, and showSendStatus sets
 * the progress and failure marks for outgoing messages. fillContent shows the stored translation
 * when MessageTranslator's flag is set and renders emoji codes in the text.
 */
package com.belvilor.app.plugin.im.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvilor.app.plugin.im.ImSmileUtils;
import com.belvilor.app.plugin.im.MessageTranslator;
import com.belvilor.im.easemob.R;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * 文本消息：表情显示为表情字符，翻译过的显示译文
 */
public class TextMessageRow extends BaseMessageRow {

    private TextView contentView;

    public TextMessageRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        inflateRow(this);
    }

    @Override
    protected void findSubViews() {
        contentView = new TextView(context);
        ((ViewGroup) bubbleView).addView(contentView);
    }

    @Override
    protected void fillContent() {
        String text = ((TextMessageBody) message.getBody()).getMessage();
        // The translation replaces the body only while the flag is true; if ATTR_TEXT is missing
        // the original text is kept.
        if (message.getBooleanAttribute(MessageTranslator.ATTR_FLAG, false)) {
            text = message.getStringAttribute(MessageTranslator.ATTR_TEXT, text);
        }
        contentView.setText(ImSmileUtils.getSmiledText(context, text), TextView.BufferType.SPANNABLE);
        showSendStatus(this);
    }

    @Override
    protected void onBubbleClick() {
    }

    @Override
    protected void onStatusChanged() {
        adapter.notifyDataSetChanged();
    }

    /** 按方向填入行的公共布局 */
    static void inflateRow(BaseMessageRow row) {
        // Any direction other than RECEIVE uses the sent layout.
        row.inflater.inflate(row.message.direct == EMMessage.Direct.RECEIVE ? R.layout.im_row_received
                : R.layout.im_row_sent, row);
    }

    /** 发出的消息：发送中显示进度，失败显示重发标记，状态变化时刷新 */
    static void showSendStatus(BaseMessageRow row) {
        // Received messages show no send status.
        if (row.message.direct != EMMessage.Direct.SEND) {
            return;
        }
        // Hooks status changes before reading the status, so later changes reach onStatusChanged.
        row.ensureStatusCallback();
        // INVISIBLE rather than GONE keeps the row the same size in every state.
        row.progressBar.setVisibility(row.message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.INVISIBLE);
        row.statusView.setVisibility(row.message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.INVISIBLE);
    }
}
