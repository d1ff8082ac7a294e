/*
 * Translates a text chat message with a cancelable server task, then switches between the original
 * and the translation by setting attributes on the message itself. translate either reuses a
 * stored translation or sends the original body under the key "text", and stores the reply's
 * "text" in ATTR_TEXT. show and restoreOriginal both write ATTR_FLAG and send a local IM-event
 * broadcast so the chat list redraws. Message rows read these two attributes to decide which text
 * to display.
 */
package com.belvilor.app.plugin.im;

import android.content.Intent;

import com.belvilor.app.broadcast.LocalBroadcastHelper;
import com.belvilor.app.common.ability.model.KeyValueRequest;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.base.bean.json.MsgJsonBody;
import com.belvilor.im.easemob.R;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * 文本消息翻译：由服务端（MSG_TRANSLATE，按请求里的用户语言）翻译，译文存在消息属性里，
 * 可切回原文。完成后发 IM 事件广播刷新聊天列表
 */
public class MessageTranslator {

    /** 消息属性：是否显示译文、译文 */
    public static final String ATTR_FLAG = "ac_tl_flag";

    public static final String ATTR_TEXT = "ac_tl_text";

    private static final MessageTranslator INSTANCE = new MessageTranslator();

    private MessageTranslator() {
    }

    public static MessageTranslator getInstance() {
        return INSTANCE;
    }

    /**
     * Non-text messages are ignored, and a message that already has ATTR_TEXT switches back to its
     * translation without a new request.
     */
    public void translate(final EMMessage message) {
        if (message.getType() != EMMessage.Type.TXT) {
            return;
        }
        // 翻过的直接切回译文
        if (message.getStringAttribute(ATTR_TEXT, null) != null) {
            show(message, true);
            return;
        }
        CancelableTask<MsgJsonBody> task = new CancelableTask<>("MSG_TRANSLATE", MsgJsonBody.class);
        task.setCallback(new CancelableTask.ResponseCallback<MsgJsonBody>() {
            @Override
            public void onResponse(int code, MsgJsonBody response) {
                // A non-zero code and a reply without "text" both end in the failure toast and
                // leave the message unchanged.
                String text = code == 0 ? response.getString("text") : null;
                if (text == null) {
                    ToastUtils.show(AppEnvInitializer.getInstance().getContext(), R.string.im_translate_failed);
                    return;
                }
                // The translation is stored before the flag is set, so the redraw that show
                // triggers already finds it.
                message.setAttribute(ATTR_TEXT, text);
                show(message, true);
            }
        });
        task.send(new KeyValueRequest("text", ((TextMessageBody) message.getBody()).getMessage()));
    }

    /**
     * Only clears the flag; the stored translation stays, so a later translate shows it again
     * without a request.
     */
    public void restoreOriginal(EMMessage message) {
        show(message, false);
    }

    /**
     * Sets the display flag and broadcasts the IM event so that listeners refresh the chat list.
     */
    private void show(EMMessage message, boolean translated) {
        message.setAttribute(ATTR_FLAG, translated);
        Intent intent = new Intent("com.belvilor.product.IM_EVENT_RECEIVED");
        intent.putExtra("event", 8194);
        LocalBroadcastHelper.getInstance().sendBroadcast(intent);
    }
}
