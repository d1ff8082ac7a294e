/*
 * Shows the one-to-one chat detail screen, which is the inherited user profile plus conversation
 * controls. A ConversationActions is built for the partner's userId in handleIntent and bound to
 * the layout in initViews. It is released in onDestroyView, which saves the pinned and muted
 * switches to the settings cache.
 */
package com.belvilor.ryb.chat.detail;

import android.content.Intent;
import android.view.View;

import com.belvilor.ryb.R;

/**
 * 描述：单聊详情界面
 */
public class ChatDetailFragment extends UserDetailFragment {

    private ConversationActions conversationHelper;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        conversationHelper = new ConversationActions(userId);
    }

    @Override
    protected void initViews(View res) {
        super.initViews(res);

        // Needs conversationHelper from handleIntent, which must run before initViews.
        conversationHelper.bind(res);
    }

    @Override
    public int getTitleRes() {
        return R.string.module_title_chat_detail;
    }
    
    @Override
    public void onDestroyView() {
        conversationHelper.release();
        
        super.onDestroyView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_single_chat_detail;
    }

}
