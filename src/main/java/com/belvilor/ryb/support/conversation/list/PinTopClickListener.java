package com.belvilor.ryb.support.conversation.list;

import android.view.View;

import com.belvilor.app.db.ChatSetting;
import com.belvilor.app.db.cache.ChatSettingCache;
import com.belvilor.app.dialog.OptionDialog;
import com.belvilor.app.view.widget.BaseListView;
import com.belvilor.ryb.R;
import com.belvilor.ryb.chat.detail.ConversationActions;
import com.easemob.chat.EMConversation;

/**
 * Toggles the pinned flag of one conversation, saves it and re-sorts the list.
 */
public class PinTopClickListener implements View.OnClickListener {

    private OptionDialog dialog;

    private ChatSetting conversationInfo;

    private BaseListView listView;

    public PinTopClickListener(OptionDialog dialog, EMConversation conversation,
            BaseListView container) {
        this.dialog = dialog;
        this.listView = container;
        // The setting is read once here. The menu label and the toggle both use this snapshot.
        conversationInfo = ConversationActions.getSetting(conversation.getUserName());
    }

    public int getPinLabelResId() {
        if (conversationInfo.isPinned()) {
            return R.string.im_muc_fix_top_cancel;
        } else {
            return R.string.im_muc_fix_top;
        }
    }

    @Override
    public void onClick(View view) {
        // Dismissed first. The flip is then saved and the list reloaded, so the sort moves the
        // row.
        dialog.dismiss();

        conversationInfo.setPinned(!conversationInfo.isPinned());
        ChatSettingCache.saveSetting(conversationInfo);
        listView.reload();
    }
}
