/*
 * Conversation-list entry for notices: it binds a summary plus a header with the notice icon and
 * title, and opens the notices when tapped. Parent accounts get a two-segment screen with an
 * unread list and a read list. Other accounts get a single NoticeListFragment. onDelete returns
 * false.
 */
package com.belvilor.ryb.kindergarten.notice.list;

import android.content.Context;
import android.widget.ListView;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.base.SegmentActivity;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.support.message.ConversationViewHolder;
import com.belvilor.ryb.support.message.MessageItem;

/**
 * 通知，告知，通告模块
 */
public class NoticeModule extends MessageItem {

    public NoticeModule() {
        super(1);
    }

    @Override
    public void bindView(Context context, ConversationViewHolder holder) {
        bindSummary(holder);
        bindHeader(holder, R.mipmap.news_icon_bulletin, R.string.module_title_notice);
    }

    @Override
    public void onOpen(ListView listView) {

        // The account type picks the layout. For parents, the unread segment is index 0 and is the
        // one shown first.
        if (InfoManager.getInstance().getAccountInfo().isParentType()) {
            NoticeListFragment unreadFragment = new NoticeListFragment();
            unreadFragment.setType(NoticeListFragment.TYPE_UNREAD);

            NoticeListFragment readFragment = new NoticeListFragment();
            readFragment.setType(NoticeListFragment.TYPE_READ);

            SegmentActivity.launch(new BaseFragment[]{unreadFragment, readFragment}, 0, false);
        } else {
            PlaceHolderActivity.start(NoticeListFragment.class);
        }
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public boolean onDelete(ListView listView) {
        return false;
    }

}
