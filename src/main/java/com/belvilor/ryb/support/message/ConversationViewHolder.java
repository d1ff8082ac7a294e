/*
 * Holds the views of one message-list row, looked up once from the inflated row so adapters can
 * bind them without repeated findViewById calls. Callers keep it in the row's tag and reuse it
 * with that row.
 */
package com.belvilor.ryb.support.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.ryb.R;

/**
 * 消息列表一行（conversation_list_row）的视图
 */
public class ConversationViewHolder {

    public final ImageView avatar;

    public final TextView nameText;

    public final TextView unreadBadge;

    public final TextView messageText;

    public final TextView timeText;

    public final View stateIcon;

    public final View muteIcon;

    public ConversationViewHolder(View row) {
        avatar = (ImageView) row.findViewById(R.id.avatar);
        nameText = (TextView) row.findViewById(R.id.name);
        unreadBadge = (TextView) row.findViewById(R.id.unread_msg_number);
        messageText = (TextView) row.findViewById(R.id.message);
        timeText = (TextView) row.findViewById(R.id.time);
        stateIcon = row.findViewById(R.id.msg_state);
        muteIcon = row.findViewById(R.id.view_conv_state);
    }
}
