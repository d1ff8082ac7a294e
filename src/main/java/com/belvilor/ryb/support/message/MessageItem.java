/*
 * Row model for one function category in the message list, keyed by an integer type. saveMessage
 * writes the category's latest summary as JSON into preferences under a key scoped to the current
 * session, then broadcasts a message event. bindSummary later reads that summary back and adds the
 * unread count from the function tip counter. Subclasses supply the header, open, priority and
 * delete behaviour by overriding the protected and public hooks.
 */
package com.belvilor.ryb.support.message;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.belvilor.app.broadcast.BroadcastActions;
import com.belvilor.app.broadcast.LocalBroadcastHelper;
import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.AppSession;
import com.belvilor.app.data.prefs.AppPreferences;
import com.belvilor.app.function.FunctionTipManager;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * 消息列表中的一个功能分类行（通知、考勤、提醒……）：显示该类最近一条消息的摘要、时间和未读数，
 * 最近一条由 saveMessage 按当前账号保存
 */
public class MessageItem {

    /** 功能编号 */
    private final int type;

    public MessageItem(int type) {
        this.type = type;
    }

    /**
     * 保存某类的最近一条消息并通知消息列表刷新
     */
    public static void saveMessage(int type, String content, long time) {
        try {
            JSONObject json = new JSONObject().put("content", content).put("time", time);
            AppPreferences.getInstance().putString(key(type), json.toString());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        // The broadcast goes out even when the JSON could not be built, so listeners refresh
        // either way.
        LocalBroadcastHelper.getInstance().sendAction(BroadcastActions.MSG_EVENT_RECEIVED);
    }

    private static String key(int type) {
        AppSession session = AppEnv.getSession();
        // The session id in the key keeps accounts from sharing summaries: session "u42" and type
        // 3 give "msg_item_u42_3". Without a session the id part is empty.
        return "msg_item_" + (session == null ? "" : session.getId()) + "_" + type;
    }

    private JSONObject lastMessage() {
        try {
            // A missing entry reads as "{}" and a corrupt one as an empty object, so callers never
            // get null.
            return new JSONObject(AppPreferences.getInstance().getString(key(type), "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** 填写该行 */
    public void bindView(Context context, ConversationViewHolder holder) {
        bindSummary(holder);
    }

    /** 点击该行 */
    public void onOpen(ListView listView) {
    }

    /**
     * 长按删除该行的消息摘要
     *
     * @return 是否已删除
     */
    public boolean onDelete(ListView listView) {
        // Only the stored summary is removed, and the tip counter's unread count is untouched. It
        // always returns true, so the list refreshes.
        AppPreferences.getInstance().getPreferences().edit().remove(key(type)).apply();
        return true;
    }

    /** 排序优先级，大的在前 */
    public int getPriority() {
        return 0;
    }

    public int getUnreadCount() {
        return FunctionTipManager.getInstance().getCount(type);
    }

    protected void bindHeader(ConversationViewHolder holder, int iconRes, int titleRes) {
        holder.avatar.setImageResource(iconRes);
        holder.nameText.setText(titleRes);
        holder.muteIcon.setVisibility(View.INVISIBLE);
        holder.stateIcon.setVisibility(View.GONE);
    }

    protected void bindSummary(ConversationViewHolder holder) {
        JSONObject last = lastMessage();
        long time = last.optLong("time");
        holder.messageText.setText(last.optString("content"));
        // A zero time, as when no message has been saved, leaves the time text empty.
        holder.timeText.setText(time > 0 ? ImageLoader.formatTime(new Date(time)) : "");
        int unread = getUnreadCount();
        holder.unreadBadge.setText(String.valueOf(unread));
        // INVISIBLE keeps the badge's space in the row when nothing is unread.
        holder.unreadBadge.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
