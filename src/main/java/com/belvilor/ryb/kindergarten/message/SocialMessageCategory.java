package com.belvilor.ryb.kindergarten.message;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.function.FunctionTipManager;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.support.message.ConversationViewHolder;
import com.belvilor.ryb.support.message.MessageItem;

/**
 * 互动通知类型
 *
 *
 */
public class SocialMessageCategory extends MessageItem {

    /**
     * 52 matches PersonalMessageFragment's function id for TYPE_AT, so summaries saved there
     * appear on this row.
     */
    public SocialMessageCategory() {
        super(52);
    }

    @Override
    public void bindView(Context context, ConversationViewHolder holder) {
        bindSummary(holder);
        bindHeader(holder, R.mipmap.news_icon_comment, R.string.module_title_msg_social);
    }

    /**
     * Adds the count for 51 to this row's own count. PersonalMessageFragment resets 51 when the @
     * list loads.
     */
    @Override
    public int getUnreadCount() {
        FunctionTipManager manager = FunctionTipManager.getInstance();
        return manager.getCount(52) + manager.getCount(51);
    }

    /**
     * Opens the personal message list filtered to @ mentions.
     */
    @Override
    public void onOpen(ListView listView) {
        Intent intent = new Intent();
        intent.putExtra(PersonalMessageFragment.EXTRA_TYPE, PersonalMessage.TYPE_AT);
        PlaceHolderActivity.startWithIntent(PersonalMessageFragment.class, intent);
    }

    @Override
    public boolean onDelete(ListView listView) {
        return false;
    }
}
