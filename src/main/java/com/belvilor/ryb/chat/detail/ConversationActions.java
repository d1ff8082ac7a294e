/*
 * Connects a conversation's settings screen to its chat data: the pinned and muted switches, a
 * clear-history button and a delete button. The constructor looks up the conversation and the
 * cached ChatSetting, and bind wires the views. Switch changes only edit the in-memory setting.
 * release persists it to ChatSettingCache and drops both references, so callers need bind after
 * construction and release at the end, after which onChanged ignores input.
 */
package com.belvilor.ryb.chat.detail;

import android.view.View;
import android.widget.TextView;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.activity.DialogButton;
import com.belvilor.app.db.ChatSetting;
import com.belvilor.app.db.cache.ChatSettingCache;
import com.belvilor.app.util.Logger;
import com.belvilor.app.view.widget.SwitchButton;
import com.belvilor.ryb.R;
import com.belvilor.ryb.contact2.ContactCache;
import com.belvilor.ryb.support.conversation.chat.ChatActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import lib.common.base.util.StringUtils;

/**
 * 描述：聊天信息设置操作
 */
public class ConversationActions implements SwitchButton.OnChangedListener {

    /** 会话设置对象 */
    private ChatSetting setting;

    private EMConversation conversation;

    /**
     * The conversation is only fetched for a non-empty name, so it stays null otherwise and bind
     * does nothing; the setting is loaded in every case.
     */
    ConversationActions(String userName) {
        if (!StringUtils.isEmpty(userName)) {
            conversation = EMChatManager.getInstance().getConversation(userName);
        }

        setting = getSetting(userName);
    }

    /**
     * Saves the switch changes made since construction, then clears both fields so later onChanged
     * calls return early.
     */
    void release() {
        // 保存对应的设置
        ChatSettingCache.saveSetting(setting);

        conversation = null;
        setting = null;
    }

    /**
     * 设置点击监听
     */
    void bind(View view) {
        if (view == null) {
            Logger.error("view is null.");
            return;
        }

        // Without a conversation none of the controls are wired, including the switches, which
        // keep their layout defaults.
        if (conversation == null) {
            Logger.error("conversation not found.");
            return;
        }

        bindSwitches(view);

        // 设置清空动作
        bindClearButton(view);

        // 设置删除动作
        bindDeleteButton(view);
    }

    private void bindSwitches(View view) {
        // 设置置顶开关
        SwitchButton btnFixTop = (SwitchButton) view.findViewById(R.id.btn_fix_top);

        // 设置消息免打扰开关
        SwitchButton btnMute = (SwitchButton) view.findViewById(R.id.btn_mute_notifications);

        // Either switch may be missing from a layout; each is seeded from the stored setting
        // before this listener is attached, so seeding does not reach onChanged through this
        // object.
        if (btnFixTop != null) {
            btnFixTop.setChecked(setting.isPinned());
            btnFixTop.setOnChangedListener(this);
        }

        if (btnMute != null) {
            btnMute.setChecked(setting.isMuted());
            btnMute.setOnChangedListener(this);
        }
    }

    private void bindClearButton(View view) {
        final TextView btnEmpty = (TextView) view.findViewById(R.id.btn_muc_empty);
        // A conversation with zero messages starts with the is-empty label instead of the layout's
        // text.
        if (conversation != null && conversation.getAllMsgCount() == 0) {
            btnEmpty.setText(R.string.module_muc_detail_is_empty);
        }

        btnEmpty.setOnClickListener(new DialogButton(R.string.module_muc_detail_empty_sure,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the stored history by the conversation's user name and switches
                        // the label to the already-empty text.
                        if (conversation != null) {
                            EMChatManager.getInstance().clearConversation(conversation.getUserName());
                            btnEmpty.setText(R.string.module_muc_detail_al_empty);
                        }
                    }
                }));
    }

    private void bindDeleteButton(View view) {
        View btnDelete = view.findViewById(R.id.btn_delete);
        if (btnDelete == null) {
            return;
        }

        // Deletes the conversation by its user name, then calls ActivityStack.finishUntil with
        // ChatActivity to leave the chat screens.
        btnDelete.setOnClickListener(new DialogButton(R.string.common_btn_delete_tip,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 删除会话
                        EMChatManager.getInstance().deleteConversation(conversation.getUserName());

                        // 退出当前聊天
                        ActivityStack.getInstance().finishUntil(ChatActivity.class);
                    }
                }));
    }


    @Override
    public void onChanged(SwitchButton view) {
        // After release both fields are null, so late switch events are dropped.
        if (conversation == null || setting == null) {
            return;
        }

        boolean checked = view.isChecked();

        // One listener serves both switches, told apart by view id; any other id is ignored.
        if (view.getId() == R.id.btn_fix_top) {
            setting.setPinned(checked);

        } else if (view.getId() == R.id.btn_mute_notifications) {
            setting.setMuted(checked);
        }
    }



    /**
     * Settings are keyed by the id ContactCache resolves from the chat id, not by the chat id
     * itself.
     */
    public static ChatSetting getSetting(String chatId) {
        return ChatSettingCache.getSetting(ContactCache.getInstance().resolveUserId(chatId));
    }

}
