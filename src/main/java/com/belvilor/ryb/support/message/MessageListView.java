/*
 * List view for the message page that shows function-category rows followed by IM conversations
 * through a single adapter. Category rows are bound through MessageItem and
 * ConversationViewHolder, while conversation rows are delegated to a ConversationAdapter built on
 * the conversations list. refresh rebuilds and sorts the conversations, recomputes the total
 * unread count and notifies the adapter. It also starts a one-off group list load when the contact
 * cache is not loaded, and that load notifies the adapter again when it succeeds. setExtraList and
 * a successful long-press delete both end in refresh.
 */
package com.belvilor.ryb.support.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belvilor.app.db.ChatSetting;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.ryb.R;
import com.belvilor.ryb.chat.detail.ConversationActions;
import com.belvilor.ryb.contact2.ContactCache;
import com.belvilor.ryb.contact2.Group;
import com.belvilor.ryb.contact2.GroupListMessage;
import com.belvilor.ryb.support.conversation.chat.ChatActivity;
import com.belvilor.ryb.support.conversation.list.ConversationAdapter;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息页列表：先是各功能分类行（按优先级），再是有消息的 IM 会话（置顶在前，新的在前）
 */
public class MessageListView extends ListView {

    private final List<MessageItem> modules = new ArrayList<>();

    private final List<EMConversation> conversations = new ArrayList<>();

    /** 会话行沿用会话列表的样式 */
    private final ConversationAdapter chatAdapter;

    private int totalUnreadCount;

    /** 正在载入的群列表，没有在载入时为空 */
    private GroupListMessage groupLoader;

    /**
     * Positions below modules.size() are category rows; the rest map into conversations with that
     * size subtracted, so with 3 modules position 5 is conversations index 2.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return modules.size() + conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return position < modules.size() ? modules.get(position) : conversations.get(position - modules.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycled category rows and conversation rows from being handed
            // to each other's binders.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < modules.size() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= modules.size()) {
                // Conversation rows are built entirely by the chat adapter, using its own index.
                return chatAdapter.getView(position - modules.size(), convertView, parent);
            }
            // Category rows are inflated once, and their holder is cached in the tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.conversation_list_row, parent, false);
                convertView.setTag(new ConversationViewHolder(convertView));
            }
            modules.get(position).bindView(getContext(), (ConversationViewHolder) convertView.getTag());
            return convertView;
        }
    };

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created before setAdapter, since getView delegates to it from the first layout pass.
        chatAdapter = new ConversationAdapter(context, 0, conversations);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                // Category clicks go to the item; anything else is a conversation and opens a chat
                // by its user name and group flag.
                if (item instanceof MessageItem) {
                    ((MessageItem) item).onOpen(MessageListView.this);
                } else {
                    EMConversation conversation = (EMConversation) item;
                    ChatActivity.startChat(conversation.getUserName(), conversation.isGroup());
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                // Only category rows handle long presses; returning false for conversations leaves
                // the event unhandled.
                if (item instanceof MessageItem && ((MessageItem) item).onDelete(MessageListView.this)) {
                    refresh();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 设置功能分类行，优先级大的在前，相同的按给出的顺序
     */
    public void setExtraList(MessageItem... items) {
        modules.clear();
        modules.addAll(Arrays.asList(items));
        // Collections.sort is stable, so equal priorities keep the given order. rhs minus lhs
        // sorts in descending order, so with priorities 1 and 5 the 5 comes first.
        Collections.sort(modules, new Comparator<MessageItem>() {
            @Override
            public int compare(MessageItem lhs, MessageItem rhs) {
                return rhs.getPriority() - lhs.getPriority();
            }
        });
        refresh();
    }

    /**
     * 重新读取会话并计算未读总数（免打扰的会话不计）
     */
    public void refresh() {
        loadGroups();
        conversations.clear();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            // Conversations with no messages are left out.
            if (conversation.getMsgCount() > 0) {
                conversations.add(conversation);
            }
        }
        // Pinned conversations come first; within the same pin state, the one with the newer last
        // message comes first.
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation lhs, EMConversation rhs) {
                boolean lhsPinned = ConversationActions.getSetting(lhs.getUserName()).isPinned();
                if (lhsPinned != ConversationActions.getSetting(rhs.getUserName()).isPinned()) {
                    return lhsPinned ? -1 : 1;
                }
                return Long.compare(rhs.getLastMessage().getMsgTime(), lhs.getLastMessage().getMsgTime());
            }
        });

        // Every category's unread count is included; a conversation's count is added only when it
        // is not muted.
        totalUnreadCount = 0;
        for (MessageItem module : modules) {
            totalUnreadCount += module.getUnreadCount();
        }
        for (EMConversation conversation : conversations) {
            ChatSetting setting = ConversationActions.getSetting(conversation.getUserName());
            if (!setting.isMuted()) {
                totalUnreadCount += conversation.getUnreadMsgCount();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 群列表尚未载入时载入一次（会话行的群名、群详情与群成员页都按它由 IM 群 id 找到群）
     */
    private void loadGroups() {
        // Skips while a load is in flight or once the cache is loaded, so repeated refreshes start
        // at most one load at a time.
        if (groupLoader != null || ContactCache.getInstance().isLoaded()) {
            return;
        }
        groupLoader = new GroupListMessage();
        groupLoader.setCallback(new AbilityListHandler.MessageCallback<Group>() {
            @Override
            public void onResult(int code, List<Group> groups) {
                // Cleared whatever the result, so after a failure the next refresh tries again.
                groupLoader = null;
                if (code == 0) {
                    ContactCache.getInstance().saveGroups(groups);
                    // Rows are rebound once the cache holds the groups.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        groupLoader.refresh();
    }

    /**
     * Holds the value from the last refresh; adapter notifications alone do not change it.
     */
    public int getTotalUnreadCount() {
        return totalUnreadCount;
    }
}
