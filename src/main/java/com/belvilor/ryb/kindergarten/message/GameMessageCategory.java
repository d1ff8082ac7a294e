package com.belvilor.ryb.kindergarten.message;

import android.content.Context;
import android.widget.ListView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.parentage.task.TaskListFragment;
import com.belvilor.ryb.support.message.ConversationViewHolder;
import com.belvilor.ryb.support.message.MessageItem;

/**
 * 家园游戏消息分类
 *
 *
 */
public class GameMessageCategory extends MessageItem {

    /**
     * 30 is also in MessageTabFragment.UNREAD_TYPES, so this row's unread count feeds the tab tip.
     */
    public GameMessageCategory() {
        super(30);
    }

    @Override
    public void bindView(Context context, ConversationViewHolder holder) {
        bindSummary(holder);
        bindHeader(holder, R.mipmap.news_icon_prt_game, R.string.module_prt_game_title);
    }

    @Override
    public void onOpen(ListView listView) {
        PlaceHolderActivity.start(TaskListFragment.class);
    }

    /**
     * Returns false for every delete request on this row.
     */
    @Override
    public boolean onDelete(ListView listView) {
        return false;
    }
}
