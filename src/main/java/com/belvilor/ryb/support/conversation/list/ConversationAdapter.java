package com.belvilor.ryb.support.conversation.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.db.ChatSetting;
import com.belvilor.app.db.UserProfile;
import com.belvilor.app.db.cache.UserProfileCache;
import com.belvilor.app.plugin.im.ImSmileUtils;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.util.Logger;
import com.belvilor.app.util.UrlUtils;
import com.belvilor.ryb.R;
import com.belvilor.ryb.chat.detail.ConversationActions;
import com.belvilor.ryb.contact2.ContactCache;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.Date;
import java.util.List;

/**
 * 消息列表adapter
 */
public class ConversationAdapter extends ArrayAdapter<EMConversation> {

    /**
     * The same list object the caller passed in. The adapter reads it directly instead of keeping
     * its own copy.
     */
    private List<EMConversation> conversations;

    public ConversationAdapter(Context context, int textViewResourceId,
            List<EMConversation> objects) {
        super(context, textViewResourceId, objects);

        conversations = objects;
    }

    @Override
    public int getCount() {
        // Reads the shared list, so changes made by its owner show up after notifyDataSetChanged.
        return conversations.size();
    }

    @Override
    public EMConversation getItem(int position) {
        // An out-of-range position gives null instead of an exception, so callers of getItem must
        // allow for null.
        if (position < conversations.size()) {
            return conversations.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the list is re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                                        .inflate(R.layout.conversation_list_row,
                                                parent,
                                                false);
        }

        // The holder is stored in the row's tag, so a recycled row skips the findViewById lookups.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.unreadBadge = (TextView) convertView.findViewById(R.id.unread_msg_number);
            holder.messageText = (TextView) convertView.findViewById(R.id.message);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.stateIcon = convertView.findViewById(R.id.msg_state);
            holder.muteIcon = convertView.findViewById(R.id.view_conv_state);
            convertView.setTag(holder);
        }

        // 获取与此用户/群组的会话
        EMConversation conversation = getItem(position);
        String name = conversation.getUserName();

        // This one setting drives the row background, the mute icon and the badge style.
        ChatSetting cs = ConversationActions.getSetting(name);
        if (cs.isPinned()) {
            convertView.setBackgroundResource(R.drawable.sel_bg_common_btn_top);
        } else {
            convertView.setBackgroundResource(R.drawable.sel_bg_common_btn);
        }

        if (conversation.isGroup()) {
            ImageLoader.load(holder.avatar,
                    UrlUtils.drawableUrl(R.mipmap.icon_conv_group));
            holder.nameText.setText(ContactCache.resolveGroupName(name));
        } else {
            UserProfile po = UserProfileCache.getProfile(name);
            if (po != null) {
                holder.nameText.setText(po.getName());
                ImageLoader.load(holder.avatar, po.getAvatarUrl());
            } else {
                // Without a cached profile, the raw user name is shown and the avatar is given a
                // null URL.
                holder.nameText.setText(name);
                ImageLoader.load(holder.avatar, null);
            }
        }

        if (cs.isMuted()) {
            holder.muteIcon.setVisibility(View.VISIBLE);
            holder.muteIcon.setBackgroundResource(R.drawable.icon_conversation_mute);
        } else {
            holder.muteIcon.setVisibility(View.INVISIBLE);
        }

        // A muted conversation shows a plain marker with no number. Others show the count, e.g.
        // "4".
        if (conversation.getUnreadMsgCount() > 0) {
            if (cs.isMuted()) {
                holder.unreadBadge.setBackgroundResource(R.drawable.icon_new_tip);
                holder.unreadBadge.setVisibility(View.VISIBLE);
                // Cleared because a recycled row may still hold a count from another conversation.
                holder.unreadBadge.setText("");
            } else {
                holder.unreadBadge.setBackgroundResource(R.drawable.common_bg_unread_count);
                holder.unreadBadge.setText(String.valueOf(conversation.getUnreadMsgCount()));
                holder.unreadBadge.setVisibility(View.VISIBLE);
            }
        } else {
            holder.unreadBadge.setVisibility(View.INVISIBLE);
        }

        // Every field set in the branch above is reset here too, so a recycled row doesn't keep
        // another conversation's summary, time or failure icon.
        if (conversation.getMsgCount() != 0) {
            // 把最后一条消息的内容作为item的message内容
            EMMessage lastMessage = conversation.getLastMessage();
            holder.messageText.setText(ImSmileUtils.getSmiledText(getContext(),
                    getMessageSummary(lastMessage, getContext())), TextView.BufferType.SPANNABLE);

            holder.timeText.setText(ImageLoader.formatTime(new Date(lastMessage.getMsgTime())));
            // The failure icon is only for messages this user sent that failed.
            if (lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.FAIL) {
                holder.stateIcon.setVisibility(View.VISIBLE);
            } else {
                holder.stateIcon.setVisibility(View.GONE);
            }
        } else {
            holder.messageText.setText("");
            holder.timeText.setText("");
            holder.stateIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 获取消息文本内容
     *
     * @param message
     *         消息
     * @param context
     *         context
     * @return 消息摘要
     */
    public static String getMessageSummary(EMMessage message, Context context) {
        String ret;

        // A location summary names the sender only for received messages. Text returns its body as
        // is. Any type not listed is logged and gives an empty string.
        switch (message.getType()) {
            case LOCATION:
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    ret = String.format(context.getString(R.string.im_shown_location_recv),
                            message.getFrom());
                } else {
                    ret = context.getString(R.string.im_shown_location);
                }

                return ret;
            case IMAGE:
                return context.getString(R.string.im_shown_image);
            case VOICE:
                return context.getString(R.string.im_shown_voice);
            case VIDEO:
                return context.getString(R.string.im_shown_video);
            case TXT:

                // Assumes a TXT message always carries a TextMessageBody. Any other body would
                // fail this cast.
                TextMessageBody txtBody = (TextMessageBody) message.getBody();

                return txtBody.getMessage();
            case FILE:
                return context.getString(R.string.im_shown_file);
        }

        Logger.error("error, unknown type");
        return "";
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView unreadBadge;
        TextView nameText;
        TextView messageText;
        TextView timeText;
        View stateIcon;
        View muteIcon;
    }
}
