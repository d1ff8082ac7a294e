/*
 * Represents check-in notices in the conversation list. It binds a summary and a check-in header.
 * Opening it starts the parent's detail screen or the teacher's class screen, depending on the
 * account type.
 */
package com.belvilor.ryb.kindergarten.ability.entrance;

import android.content.Context;
import android.widget.ListView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.support.message.ConversationViewHolder;
import com.belvilor.ryb.support.message.MessageItem;

/**
 * 考勤消息Provider类
 */
public class EntranceMessageProvider extends MessageItem {

    public EntranceMessageProvider() {

        super(14);
    }

    @Override
    public void bindView(Context context, ConversationViewHolder viewHolder) {

        bindSummary(viewHolder);

        // The header uses the check-in icon and the entrance message title and is bound after the
        // summary.
        bindHeader(viewHolder, R.mipmap.news_icon_check_in, R.string.module_title_msg_entrance);
    }

    @Override
    public void onOpen(ListView lvChat) {

        // 考勤消息只需要启动考勤统计界面
        UserInfo userInfo = InfoManager.getInstance().getAccountInfo();
        // Only the fragment class is passed, so the detail screen picks the parent's default
        // student and today's date by itself.
        if (userInfo.isParentType()) {
            PlaceHolderActivity.start(EntranceDetailFragment2.class);
        } else {
            PlaceHolderActivity.start(TeacherEntranceFragment.class);
        }
    }

    @Override
    public int getPriority() {

        return 1;
    }

    @Override
    public boolean onDelete(ListView lvChat) {

        // Returns false without touching the list.
        return false;
    }
}
