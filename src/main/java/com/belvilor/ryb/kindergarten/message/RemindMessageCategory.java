package com.belvilor.ryb.kindergarten.message;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.support.message.ConversationViewHolder;
import com.belvilor.ryb.support.message.MessageItem;

/**
 * 消息提醒
 *
 *
 */
public class RemindMessageCategory extends MessageItem {

    /**
     * 54 matches PersonalMessageFragment's function id for TYPE_COMMENT, so summaries saved there
     * appear on this row.
     */
    public RemindMessageCategory() {
        super(54);
    }

    @Override
    public void bindView(Context context, ConversationViewHolder holder) {
        bindSummary(holder);
        bindHeader(holder, R.mipmap.news_icon_remind, R.string.module_title_msg_remind);
    }

    /**
     * Opens the personal message list filtered to comments.
     */
    @Override
    public void onOpen(ListView listView) {
        Intent intent = new Intent();
        intent.putExtra(PersonalMessageFragment.EXTRA_TYPE, PersonalMessage.TYPE_COMMENT);
        PlaceHolderActivity.startWithIntent(PersonalMessageFragment.class, intent);
    }

    @Override
    public boolean onDelete(ListView listView) {
        return false;
    }
}
