/*
 * Turns live-room IM commands into on-screen effects. onCommand sends each command type to a
 * handler that appends a chat row, changes the viewer count, plays a heart animation or raises an
 * action. Rows are posted to the bound ListView and added through the MessageAdapter built in
 * attachViews over the messages list, and the count is redrawn on the bound TextView. Joins and
 * exits by the local user, matched through selfId, raise actions instead of rows. After the
 * dispatch, every command is also passed to the MessageListener.
 */
package com.belvilor.aclive.im;

import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.aclive.widget.IMHeartLayout;
import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.util.Logger;
import com.tencent.TIMMessage;

import com.belvilor.base.bean.abs.DeviceChannel;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImMessageHandler implements PlayStatsReporter.Listener {

    private IMHeartLayout heartLayout;
    private ListView      listView;

    private TextView countView;

    /**
     * The viewer count goes up on join and down on exit. It is shown through countFormat.
     */
    private int          viewerCount = 0;
    private String       countFormat;
    private ActionListener actionListener;
    private MessageListener messageListener;

    private MessageAdapter       adapter;
    /**
     * Passed to each new MessageAdapter; clearMessages empties it and then notifies the current
     * adapter.
     */
    private List<ChannelInfo> messages = new ArrayList<>();

    /**
     * Compared with contact ids in handleJoin and handleExit to find the local user; it is set
     * through setRoomId.
     */
    private String selfId = null;
    private String roomId = null;

    /**
     * Overwrites the running count with initValue and redraws it at once.
     */
    public void bindCountView(TextView countView, String countFormat, int initValue) {

        this.countView = countView;
        this.countFormat = countFormat;
        this.viewerCount = initValue;

        // 更新显示内容

        refreshCountText();
    }

    private void refreshCountText() {

        if (null != countView) {
            // The posted Runnable reads viewerCount when it runs, so quick changes show the latest
            // value.
            countView.post(new Runnable() {

                @Override
                public void run() {

                    // countFormat gets the formatted count as its only argument, so it needs one
                    // string placeholder to show it.
                    String countString = StringUtils.formatCount(viewerCount);
                    countView.setText(String.format(Locale.getDefault(), countFormat, countString));
                }
            });
        }
    }

    public void attach(ListView messageView, IMHeartLayout heartLayout) {

        attachViews(messageView, heartLayout, false);
    }

    public void postSelfPraise() {

        // 发布自己点赞的消息

        addPraiseMessage(ContactItem.getSelf());
    }

    public void clearMessages() {

        if (null != adapter) {
            messages.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public boolean hasRoomId() {

        return !StringUtils.isEmpty(roomId);
    }

    private void handleTextCommand(ContactItem contact, String text) {

        Logger.debug("text: ", text);

        // 将文本解析为整数
        int action = CollectionUtils.parseInt(text, -1);
        // parseInt falls back to -1, so text that is not a number, or is negative, raises no
        // action. Example: text "2" gives onAction(2, contact id).
        if (null != actionListener && action >= 0) {
            actionListener.onAction(action, contact.getId());
        }
    }

    public void attachViews(ListView messageView, IMHeartLayout heartLayout, boolean invert) {

        // Detaches the old list view and heart layout so they no longer point at this handler's
        // adapter and listener.
        if (null != listView) {
            listView.setAdapter(null);
        }

        // 清除心心层回调
        if (null != this.heartLayout) {
            this.heartLayout.setOnPraiseListener(null);
        }

        this.listView = messageView;
        this.heartLayout = heartLayout;

        // The new adapter is built over the same messages list, so earlier messages carry over;
        // invert is passed straight through.
        adapter = new MessageAdapter(messageView.getContext(), messageView, messages, invert);
    }

    private void addTextMessage(final ContactItem contact, String text) {

        // Renames the shared self ContactItem object itself, so the new name also shows in later
        // rows.
        if (contact.isSelf()) {
            // 修改自己的显示标签
            contact.setDisplayName("我");
        }

        final ChannelInfo msg = new ChannelInfo();
        msg.setChannel(contact);
        msg.setLabel(text);
        // Id 0 gives the plain text colors in the renderers; joins use 1 and praises use 3.
        msg.setId(0);

        appendMessage(msg);
    }

    private void handleExit(ContactItem contact) {

        // The count never goes below zero; an exit at zero is only logged.
        if (viewerCount > 0) {
            viewerCount--;
        } else {
            // 接受多次退出请求，目前人数为负数
            Logger.debug("接受多次退出请求，目前人数为负数");
        }

        refreshCountText();

        if (StringUtils.isEqual(selfId, contact.getId())) {
            if (null != actionListener) {
                actionListener.onAction(ActionListener.ACTION_EXIT, contact.getId());
            }
        }
    }

    private void addPraiseMessage(ContactItem contact) {

        // The heart animation plays only for praise from other users.
        if (contact.isSelf()) {
            contact.setDisplayName("我");
        } else {
            // 心心动画不是自己操作的
            if (null != heartLayout) {
                heartLayout.addHeart();
            }
        }

        final ChannelInfo msg = new ChannelInfo();
        msg.setChannel(contact);
        msg.setLabel("点了个赞");
        msg.setId(3);

        appendMessage(msg);
    }

    @Override
    public void onRoomResult(int errCode, String roomId) {

        Logger.debug("code: ", Integer.toString(errCode), " | msg: ", roomId);

        // Only a zero code stores the room id; hasRoomId then reports it until onLoggedOut clears
        // it.
        if (0 == errCode) {
            this.roomId = roomId;
        }
    }

    /**
     * Stores selfId, the id that handleJoin and handleExit compare with contact ids.
     */
    public void setRoomId(String selfId) {
        this.selfId = selfId;
    }

    @Override
    public void onLoggedOut() {

        Logger.callerInfo();
        roomId = null;
    }

    @Override
    public void onMessage(int errCode, TIMMessage msg) {

        Logger.callerInfo();
    }

    public void sendTextMessage(String text) {

        addTextMessage(ContactItem.getSelf(), text);
    }

    @Override
    public void onCommand(int type, ContactItem contact, String text) {

        // Types are 1 text, 2 join, 3 exit, 4 praise, 5 system row and 10 numeric action; any
        // other type goes to default and changes nothing here.
        switch (type) {
            case 5: {
                addSystemMessage(contact, text);
                break;
            }
            case 2: {
                handleJoin(contact);
                break;
            }
            case 1: {
                addTextMessage(contact, text);
                break;
            }
            case 10: {
                handleTextCommand(contact, text);
                break;
            }
            case 4: {
                addPraiseMessage(contact);
                break;
            }
            case 3: {
                handleExit(contact);
                break;
            }
            default:
                // ignore
                break;
        }

        // Runs after every type, ignored ones included.
        if (null != messageListener) {
            messageListener.onCommand(type, contact);
        }
    }

    private void handleJoin(ContactItem contact) {
        // Joins by the local user also raise the count, but they add no row.
        viewerCount++;

        refreshCountText();

        if (StringUtils.isEqual(selfId, contact.getId())) {
            if (null != actionListener) {
                actionListener.onAction(ActionListener.ACTION_JOIN, contact.getId());
            }
        } else {
            final ChannelInfo msg = new ChannelInfo();
            msg.setChannel(contact);
            msg.setLabel("加入直播室");
            msg.setId(1);

            appendMessage(msg);
        }
    }

    private void addSystemMessage(ContactItem contact, String text) {

        final ChannelInfo msg = new ChannelInfo();
        msg.setChannel(contact);
        msg.setLabel(text);
        msg.setId(0);

        appendMessage(msg);
    }

    // 追加消息到消息列表

    private void appendMessage(final ChannelInfo msg) {

        // With no list bound, the message is dropped, not queued; posting runs the adapter update
        // on the view's thread.
        if (null != listView) {
            listView.post(new Runnable() {

                @Override
                public void run() {
                    adapter.addMessage(msg);
                }
            });
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public interface ActionListener {

        /**
         * handleExit and handleJoin pass these values as onAction's first argument;
         * handleTextCommand passes parsed numbers through the same method, so its values can match
         * these.
         */
        static final int ACTION_EXIT = 2;
        static final int ACTION_JOIN = 3;

        void onAction(int action, String id);
    }

    public interface MessageListener {

        void onCommand(int action, DeviceChannel channel);
    }
}
