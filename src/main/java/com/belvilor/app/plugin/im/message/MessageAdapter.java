/*
 * List adapter for one conversation that keeps an array snapshot of its messages and builds a row
 * view for each message type. Refreshes and scroll requests are posted to a main-thread Handler,
 * so they are applied in order. A reload copies the conversation's messages into the array and
 * notifies the list, and scroll tasks queued after it see the new array. Rows are created by
 * message type and rebound when reused.
 */
package com.belvilor.app.plugin.im.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.belvilor.app.plugin.im.chat.ChatMessageListView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.List;

public class MessageAdapter extends BaseAdapter
{
    // message type: receive or send message
    private static final int VIEW_TYPE_TXT_RECEIVE = 1;

    /**
     * Each type and direction gets its own value, so ListView only hands a recycled row to a
     * message of the same type and direction.
     */
    private static final int VIEW_TYPE_TXT_SEND = 2;

    private static final int VIEW_TYPE_IMAGE_SEND = 3;

    private static final int VIEW_TYPE_LOCATION_SEND = 4;

    private static final int VIEW_TYPE_LOCATION_RECEIVE = 5;

    private static final int VIEW_TYPE_IMAGE_RECEIVE = 6;

    private static final int VIEW_TYPE_VOICE_SEND = 7;

    private static final int VIEW_TYPE_VOICE_RECEIVE = 8;

    private static final int VIEW_TYPE_VIDEO_SEND = 9;

    private static final int VIEW_TYPE_VIDEO_RECEIVE = 10;

    private static final int VIEW_TYPE_FILE_SEND = 11;

    private static final int VIEW_TYPE_FILE_RECEIVE = 12;

    private Context context;

    private EMConversation conversation;

    /**
     * Null until the first reload runs; getCount and getItem treat that as an empty list.
     */
    private EMMessage[] messages = null;

    private ChatMessageListView.MessageActionListener messageListener;

    /**
     * Written by scrollToPosition and read by scrollToPositionTask on the main thread; -1 means no
     * target.
     */
    private int pendingPosition = -1;

    /**
     * True from the moment a refresh is posted until reloadMessages finishes. It is volatile so
     * the main thread's reset is seen by requestRefresh on any thread.
     */
    private volatile boolean refreshPending = false;

    // posts tasks to the main thread
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private Runnable refreshTask = new Runnable()
    {
        @Override
        public void run()
        {
            reloadMessages();
        }
    };

    private Runnable scrollToEndTask = new Runnable()
    {
        @Override
        public void run()
        {
            // 将ListView定位到最后一行
            if (messages != null && messages.length > 0)
            {
                // Uses the array as it stands when the task runs, that is, after any refresh
                // posted before it.
                listView.setSelection(messages.length - 1);
            }
        }
    };

    private Runnable scrollToPositionTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (pendingPosition >= 0)
            {
                listView.setSelection(pendingPosition);
            }
        }
    };

    private boolean showUserId;

    private AdapterView listView;

    /**
     * conversation id
     */
    public MessageAdapter(Context context, String neId, AdapterView listView)
    {
        this.context = context;
        this.listView = listView;
        // The conversation is looked up once here, and every later reload reads from it.
        conversation = EMChatManager.getInstance().getConversation(neId);
    }

    private void reloadMessages()
    {
        List<EMMessage> list = conversation.getAllMessages();
        // Copying into a new array gives the list a fixed snapshot between reloads; for example, a
        // conversation of 5 messages gives 5 rows until the next refresh.
        messages = list.toArray(new EMMessage[list.size()]);

        // fetch every message once through the conversation
        for (int i = 0; i < messages.length; i++)
        {
            conversation.getMessage(i);
        }

        notifyDataSetChanged();
        // Cleared only after the reload, so requests that arrive while a reload is queued are
        // merged into it.
        refreshPending = false;
    }

    public void cancelPendingTasks()
    {
        // Removes queued refresh and scroll tasks from the handler.
        mainHandler.removeCallbacks(refreshTask);
        mainHandler.removeCallbacks(scrollToEndTask);
        mainHandler.removeCallbacks(scrollToPositionTask);
    }

    @Override
    public int getCount()
    {
        return null == messages ? 0 : messages.length;
    }

    @Override
    public int getViewTypeCount()
    {
        // view types run from 1 to 12, so the list needs 13 slots
        return 13;
    }

    @Override
    public int getItemViewType(int position)
    {
        EMMessage message = getItem(position);
        if (message == null)
        {
            return -1;
        }

        if (message.getType() == EMMessage.Type.TXT)
        {
            // Each branch returns the receive or send constant of its type; for example, an
            // incoming image gives 6 and an outgoing one gives 3.
            return message.direct == EMMessage.Direct.RECEIVE
                    ? MessageAdapter.VIEW_TYPE_TXT_RECEIVE : MessageAdapter.VIEW_TYPE_TXT_SEND;
        }
        else if (message.getType() == EMMessage.Type.IMAGE)
        {
            return message.direct == EMMessage.Direct.RECEIVE
                    ? MessageAdapter.VIEW_TYPE_IMAGE_RECEIVE : MessageAdapter.VIEW_TYPE_IMAGE_SEND;
        }
        else if (message.getType() == EMMessage.Type.LOCATION)
        {
            return message.direct == EMMessage.Direct.RECEIVE
                    ? MessageAdapter.VIEW_TYPE_LOCATION_RECEIVE
                    : MessageAdapter.VIEW_TYPE_LOCATION_SEND;
        }
        else if (message.getType() == EMMessage.Type.VOICE)
        {
            return message.direct == EMMessage.Direct.RECEIVE
                    ? MessageAdapter.VIEW_TYPE_VOICE_RECEIVE : MessageAdapter.VIEW_TYPE_VOICE_SEND;
        }
        else if (message.getType() == EMMessage.Type.VIDEO)
        {
            return message.direct == EMMessage.Direct.RECEIVE
                    ? MessageAdapter.VIEW_TYPE_VIDEO_RECEIVE : MessageAdapter.VIEW_TYPE_VIDEO_SEND;
        }
        else if (message.getType() == EMMessage.Type.FILE)
        {
            return message.direct == EMMessage.Direct.RECEIVE
                    ? MessageAdapter.VIEW_TYPE_FILE_RECEIVE : MessageAdapter.VIEW_TYPE_FILE_SEND;
        }
        else
        {
            return -1;// invalid
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        EMMessage message = getItem(position);
        // A non-null convertView was built for the same view type, so the cast and reuse keep a
        // matching layout; only new rows are built by type.
        BaseMessageRow row = (BaseMessageRow) convertView;

        if (null == row)
        {
            row = createRowView(context, message, position);
        }

        // 绑定数据操作
        row.bind(message, position, messageListener);

        return row;
    }

    /**
     * 消息列表滚动到指定位置
     */
    public void scrollToPosition(int position)
    {
        // The refresh is posted before the scroll task, and the handler runs tasks in posting
        // order, so the scroll uses the reloaded array. If a refresh is already pending, it was
        // posted earlier and still runs first.
        requestRefresh();
        // Only the latest position is kept, so two calls before the task runs both scroll to the
        // second position.
        pendingPosition = position;
        mainHandler.post(scrollToPositionTask);
    }

    public void requestRefresh()
    {
        // No duplicated submit
        if (!refreshPending)
        {
            // For example, three calls made before the main thread runs the task post it once, and
            // the list reloads once.
            refreshPending = true;
            mainHandler.post(refreshTask);
        }
    }

    /**
     * 消息列表滚动到底部
     */
    public void scrollToBottom()
    {
        requestRefresh();
        mainHandler.post(scrollToEndTask);
    }

    @Override
    public EMMessage getItem(int position)
    {
        // Positions past the array give null instead of throwing.
        return null == messages || position >= messages.length ? null : messages[position];
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so a row's id changes when messages are inserted before it.
        return position;
    }

    /**
     * create row view
     */
    private BaseMessageRow createRowView(Context context, EMMessage message, int position)
    {
        BaseMessageRow row = null;
        // Chooses the row subclass by message type; each row picks its sent or received layout
        // itself.
        switch (message.getType())
        {
            case TXT: // 文本消息
                row = new TextMessageRow(context, message, position, this);
                break;

            case FILE: // 文件消息
                row = new FileMessageRow(context, message, position, this);
                break;
            case IMAGE: // 照片消息
                row = new ImageMessageRow(context, message, position, this);
                break;
            case VOICE: // 语音消息
                row = new VoiceMessageRow(context, message, position, this);
                break;
            case VIDEO: // 视频消息
                row = new VideoMessageRow(context, message, position, this);
                break;
            default:
                break;
        }

        return row;
    }

    public void setMessageListener(ChatMessageListView.MessageActionListener listener)
    {
        this.messageListener = listener;
    }

    /**
     * 修改消息对应的显示方式。 用来显示组消息是否显示发送人ID
     */
    public void setShowUserId(boolean showUserId)
    {
        // Read by BaseMessageRow during bind, so a change shows on the next refresh.
        this.showUserId = showUserId;
    }

    public boolean isShowUserId()
    {
        return showUserId;
    }
}
