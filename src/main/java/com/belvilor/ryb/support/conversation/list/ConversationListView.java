package com.belvilor.ryb.support.conversation.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.db.ChatSetting;
import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.ui.dialog.ConfirmClickListener;
import com.belvilor.app.dialog.OptionDialog;
import com.belvilor.app.view.widget.BaseListView;
import com.belvilor.ryb.R;
import com.belvilor.ryb.chat.detail.ConversationActions;
import com.belvilor.ryb.contact2.ContactCache;
import com.belvilor.ryb.contact2.Group;
import com.belvilor.ryb.support.conversation.chat.ChatActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * List of IM conversations. It owns the list its adapter renders, so every refill has to change
 * that same list in place.
 */
public class ConversationListView extends BaseListView {

    private List<EMConversation> conversations = new ArrayList<>();
    private ConversationAdapter adapter;

    private boolean showGroupChats;

    private int totalUnreadCount;

    public ConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConversationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.showGroupChats = false;
        // The adapter keeps this list object, so reload must clear and refill it rather than
        // assign a new list, or the adapter would keep showing the old rows.
        adapter = new ConversationAdapter(getContext(), 0, conversations);
        setAdapter(adapter);
        setOnItemClickListener(new ItemClickListener());
        setOnItemLongClickListener(new ItemLongClickListener());
    }

    @Override
    public void reload() {
        // Rebuilds the rows from the chat manager, sorts them, refreshes the adapter, then
        // recomputes the unread total. With showGroupChats false, as init leaves it, group
        // conversations are dropped.
        Map<String, EMConversation> all = EMChatManager.getInstance().getAllConversations();
        conversations.clear();

        // Every cached group gets a row. Groups with no local conversation get a placeholder with
        // no messages, and then all real conversations are appended.
        if (showGroupChats) {
            Collection<Group> groups = ContactCache.getInstance().getGroups();
            for (Group group : groups) {
                if (!all.containsKey(group.getImGroupId())) {
                    // empty placeholder for a group without a local conversation
                    EMConversation conversation =
                            new EMConversation(group.getImGroupId(), new ArrayList<EMMessage>(),
                                    EMConversation.EMConversationType.GroupChat, Long.valueOf(0));
                    conversations.add(conversation);
                }
            }
            conversations.addAll(all.values());
        } else {
            Collection<EMConversation> values = all.values();
            for (EMConversation value : values) {
                if (!value.isGroup()) {
                    conversations.add(value);
                }
            }
        }

        sortConversations(conversations);
        adapter.notifyDataSetChanged();

        // Muted conversations don't count. For example, 3 unread in a normal chat and 5 in a muted
        // one give a total of 3.
        totalUnreadCount = 0;
        for (EMConversation conversation : conversations) {
            ChatSetting s = ConversationActions.getSetting(conversation.getUserName());
            if (!s.isMuted()) {
                totalUnreadCount += conversation.getUnreadMsgCount();
            }
        }
    }

    public int getTotalUnreadCount() {
        return totalUnreadCount;
    }

    /**
     * Order is pinned first, then conversations with messages before empty ones, then the newest
     * last message first.
     */
    private void sortConversations(List<EMConversation> conversations) {
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation lhs, EMConversation rhs) {
                ChatSetting lhsSetting = ConversationActions.getSetting(lhs.getUserName());
                ChatSetting rhsSetting = ConversationActions.getSetting(rhs.getUserName());

                if (lhsSetting.isPinned() != rhsSetting.isPinned()) {
                    // If only lhs is pinned, -1 puts it first.
                    return !lhsSetting.isPinned() ? 1 : -1;
                }

                // These checks come before getLastMessage, so that call is only made when both
                // sides have messages.
                if (lhs.getMsgCount() == 0) {
                    return 1;
                }
                if (rhs.getMsgCount() == 0) {
                    return -1;
                }
                Long lh = lhs.getLastMessage().getMsgTime();
                Long rh = rhs.getLastMessage().getMsgTime();

                // The reversed comparison gives descending time, so a message at 2000 sorts above
                // one at 1000.
                return rh.compareTo(lh);
            }
        });
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EMConversation conversation = (EMConversation) parent.getAdapter().getItem(position);

            ChatActivity.startChat(conversation.getUserName(), conversation.isGroup());
        }
    }

    /**
     * Long-press menu for one conversation: pin toggle, clear history, and delete for one-to-one
     * chats only.
     */
    private class ConversationMenuDialog extends OptionDialog {
        private EMConversation conversation;

        ConversationMenuDialog(BaseActivity activity, EMConversation conversation) {
            super(activity);
            this.conversation = conversation;
        }

        @Override
        protected void setupLayout() {
            super.setupLayout();
            setTitle(ContactCache.resolveName(conversation.getUserName(), conversation.isGroup()));
            PinTopClickListener listener =
                    new PinTopClickListener(this, conversation, ConversationListView.this);
            addOption(listener.getPinLabelResId(), listener);

            addOption(R.string.module_muc_detail_empty,
                    new ConfirmClickListener(this, R.string.module_muc_detail_empty_sure,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    EMChatManager.getInstance().clearConversation(conversation.getUserName());
                                    // Reloads so the cleared row drops its summary and unread
                                    // count.
                                    ConversationListView.this.reload();
                                }
                            }));

            // Only one-to-one conversations can be deleted. Group conversations can only be
            // cleared.
            if (conversation.getType() == EMConversation.EMConversationType.Chat) {
                addOption(R.string.module_conversation_delete,
                        new ConfirmClickListener(this, R.string.common_btn_delete_tip,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        EMChatManager.getInstance().deleteConversation(conversation.getUserName());
                                        ConversationListView.this.reload();
                                    }
                                }));
            }
        }
    }

    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            EMConversation conversation = (EMConversation) parent.getAdapter().getItem(position);

            // The dialog needs a BaseActivity. If no activity is on the stack, false leaves the
            // long press unconsumed.
            BaseActivity activity = ActivityStack.getInstance().getTop();
            if (activity != null) {

                new ConversationMenuDialog(activity, conversation).show();
                return true;
            }

            return false;
        }
    }
}
