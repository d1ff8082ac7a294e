package com.belvilor.ryb.kindergarten.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.base.Task;
import com.belvilor.app.broadcast.LocalBroadcastHelper;
import com.belvilor.app.function.FunctionTipManager;
import com.belvilor.app.util.DelayedTask;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.entrance.EntranceMessageProvider;
import com.belvilor.ryb.kindergarten.notice.list.NoticeModule;
import com.belvilor.ryb.contact.ContactListFragment;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.support.message.MessageListView;

/**
 * 消息界面
 *
 */
public class MessageTabFragment extends BaseFragment {

    /**
     * 30, 52 and 54 are the ids of the game, social and remind categories. The social row also
     * counts 51, which PersonalMessageFragment resets.
     */
    private static final int[] UNREAD_TYPES = { 2, 1, 30, 51, 52, 53, 54, 14 };

    private MessageListView  listView;

    private DelayedTask      refresher;

    /**
     * Refreshes the list and updates the tab tip with its total unread count. It skips the work
     * when the view is not yet created.
     */
    private Task             refreshTask    = new Task() {
                                                @Override
                                                public void execute() {
                                                    if (null != listView) {
                                                        listView.refresh();
                                                        setBadgeCount(listView.getTotalUnreadCount());
                                                    }
                                                }
                                            };

    /**
     * Broadcasts go through refresher instead of refreshing directly. The null check covers a
     * broadcast arriving after onPause cleared refresher.
     */
    private BroadcastReceiver eventReceiver  = new BroadcastReceiver() {
                                                @Override
                                                public void onReceive(Context context, Intent intent) {
                                                    if (refresher != null) {
                                                        refresher.schedule();
                                                    }
                                                }
                                            };

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {

        SparseArray<View.OnClickListener> listeners = super.getActionListeners();

        listeners.put(R.drawable.icon_bar_contact, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceHolderActivity.start(ContactListFragment.class);
            }
        });

        return listeners;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
}

    @Override
    public void onPause() {
        // Unregisters before cancelling, so no new broadcast schedules work on a refresher being
        // dropped.
        LocalBroadcastHelper.getInstance().unregister(eventReceiver);
        refresher.cancel();
        refresher = null;

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastHelper.getInstance().register(eventReceiver,
                                                    "com.belvilor.product.IM_EVENT_RECEIVED",
                                                    "com.belvilor.product.MSG_EVENT_RECEIVED");

        // Recreated on each resume because onPause nulls it. The first refresh runs at once, not
        // after the delay.
        refresher = new DelayedTask(500, refreshTask);
        refreshTask.execute();
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        listView = (MessageListView) rootView.findViewById(R.id.list_view);

        // Teachers get the extra EntranceMessageProvider row. All other categories and their order
        // are the same for both roles.
        if (InfoManager.getInstance().getAccountInfo().isTeacher()) {
            listView.setExtraList(new NoticeModule(),

                                  // 待办通知
                                  new EntranceMessageProvider(),

                                  // 家园游戏
                                  new GameMessageCategory(),

                                  //互动通知
                                  new SocialMessageCategory(),

                                  // 消息提醒
                                  new RemindMessageCategory());
        } else {
            listView.setExtraList(new NoticeModule(),

                    // 家园游戏
                    new GameMessageCategory(),

                    //互动通知
                    new SocialMessageCategory(),

                    // 消息提醒
                    new RemindMessageCategory());
        }
    }

    /**
     * True as soon as any type in UNREAD_TYPES has a positive count. It stops scanning at the
     * first type whose running total is positive.
     */
    @Override
    public boolean updateUnread(int position, boolean onCenter) {

        FunctionTipManager manager = FunctionTipManager.getInstance();
        int unreadTotal = 0;
        for (int type : UNREAD_TYPES) {
            unreadTotal += manager.getCount(type);

            if (unreadTotal > 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_messages;
    }

    @Override
    public int getFunctionId() {
        return 0;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_title_conversation;
    }

}
