/*
 * Backs a live-room message ListView over a message list the caller owns and keeps. In inverted
 * mode getItem reads the list from its end, so the newest message sits at position 0 and uses the
 * avatar renderer. Otherwise positions map straight through, newest last, with the text-only
 * renderer. addMessage appends, trims the oldest entry, redraws and scrolls to the newest row.
 */
package com.belvilor.aclive.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 直播间消息列表。invert（竖屏，视频下方的浅色区域）：最新的在最上面，带头像；否则（全屏浮在视频上）
 * 最新的在最下面，纯文字。消息列表由调用方持有，换视图后仍保留。
 */
public class MessageAdapter extends BaseAdapter {

    /** 列表最多保留的消息数 */
    private static final int MAX_MESSAGES = 200;

    private final ListView listView;
    private final List<ChannelInfo> messages;
    private final boolean invert;
    private final ChatItemRenderer renderer;

    public MessageAdapter(Context context, ListView listView, List<ChannelInfo> messages, boolean invert) {
        this.listView = listView;
        this.messages = messages;
        this.invert = invert;
        this.renderer = invert ? new HoloItemRenderer(context) : new FrameItemRenderer(context);
        // The adapter attaches itself to the ListView here and scrolls to the newest row, so
        // constructing it is enough to show the kept messages.
        listView.setAdapter(this);
        scrollToNewest();
    }

    /** 追加一条消息并滚到最新处 */
    public void addMessage(ChannelInfo msg) {
        messages.add(msg);
        // Each add drops at most one message, so the cap holds only while the list starts at or
        // below MAX_MESSAGES. For example, the add that makes 201 entries removes index 0, the
        // oldest.
        if (messages.size() > MAX_MESSAGES) {
            messages.remove(0);
        }
        notifyDataSetChanged();
        scrollToNewest();
    }

    private void scrollToNewest() {
        if (!messages.isEmpty()) {
            // The newest message is row 0 when inverted and the last row otherwise.
            listView.setSelection(invert ? 0 : messages.size() - 1);
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChannelInfo getItem(int position) {
        // For an inverted list of 5 messages, position 0 reads index 4 (the newest) and position 4
        // reads index 0.
        return messages.get(invert ? messages.size() - 1 - position : position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return renderer.getView(getItem(position), convertView, parent);
    }
}
