/*
 * Makes a span of text clickable, so a tap opens UserDetailFragment for the stored user id.
 */
package com.belvilor.ryb.chat.detail;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 描述：实现用户信息详情点击
 */
public class MemberClickSpan extends ClickableSpan {

    private String userId;

    public MemberClickSpan(String userId) {
        this.userId = userId;
    }

    @Override
    public void onClick(View widget) {
        UserDetailFragment.openDetail(userId);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Only sets a fixed text color; super is not called, so the default link color and
        // underline are not applied.
        ds.setColor(0xf0ff8b00);
    }

}
