/*
 * Action bar for one interactive post: three equal-width buttons for share, comment and praise.
 * The constructor adds them in that order, so each child index equals the matching BUTTON_
 * constant, and every lookup relies on that. bind() points the shared ShareClickListener at the
 * item, writes the share and comment counts, and attaches a new PraisePresenter to the praise
 * button. A comment click is passed on to the registered OperationListener.
 */
package com.belvilor.ryb.controller.main;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.R;
import com.belvilor.ryb.praise.PraisePresenter;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.share.ShareClickListener;

import lib.common.base.util.StringUtils;

/**
 * 互动信息的操作栏
 */
public class InfoItemBottomBar extends LinearLayout {

    /**
     * One instance serves as the share button's click listener for the bar's whole life; each
     * bind() rebinds it, so a share click acts on the last bound item.
     */
    private ShareClickListener infoState=new ShareClickListener();

    public InfoItemBottomBar(Context context) {
        this(context, null);
    }

    public interface OperationListener {
        void onOperation();
    }

    private OperationListener listener;

    public void setOnOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public InfoItemBottomBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The share listener is rebound first, so the share button already targets this item when the
     * counts are shown.
     */
    public void bind(int type, PublishedInfo info) {
        infoState.bind(type,info);
        setButtonText(BUTTON_SHARE,Integer.toString(info.getShareCount()));
        setButtonText(BUTTON_COMMENT,Integer.toString(info.getCommentCount()));
        // A new presenter is made on each bind for the praise button, found by index because it
        // was the third button added.
        new PraisePresenter(getChildAt(BUTTON_PRAISE), type, info);
    }

    public InfoItemBottomBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
     // The order of these three calls fixes the child indices 0, 1 and 2 that the BUTTON_
     // constants name.
     addButton(R.drawable.ic_share_check,"0",infoState);
        addButton(R.drawable.ic_comment_check, "0", new OnClickListener() {
            @Override
            public void onClick(View v) {
               notifyOperation();
            }
        });
        // Because a null listener is passed, addButton attaches no click listener to the praise
        // button.
        addButton(R.drawable.ic_praise_check,"0",null);
    }

    public static final int BUTTON_SHARE = 0;
    public static final int BUTTON_COMMENT = 1;
    public static final int BUTTON_PRAISE = 2;

    public void setButtonText(int type, String text) {
        setButtonContent(type, 0, text);
    }

    /**
     * Passing res 0 keeps the current icon, and an empty or null text keeps the current label. For
     * example, setButtonText(BUTTON_SHARE, "5") changes only the text, because it passes res 0.
     */
    public void setButtonContent(int type, int res, String text) {
        // type must be one of the BUTTON_ indices. The casts match the FrameLayout holding one
        // TextView that addButton builds.
        FrameLayout frameLayout = (FrameLayout) getChildAt(type);
        TextView textView = (TextView) frameLayout.getChildAt(0);
        if (res > 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        }
        if (!StringUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }


    /**
     * Each button's TextView gets the same id, so an id lookup on the bar finds only the first
     * one; this class reaches its buttons by child index instead.
     */
    private View addButton(int resId, String text, OnClickListener listener) {
        Context context=getContext();
        TextView textView = new TextView(context);
        int id = R.id.text_view;
        textView.setId(id);
        textView.setText(text);
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);
        // The label takes its pressed and checked state from the FrameLayout, so the color state
        // list follows the button's state.
        textView.setDuplicateParentStateEnabled(true);
        textView.setTextColor(context.getResources().getColorStateList(R.color.color_sub_text_check));
        textView.setCompoundDrawablePadding(UiUtils.dpToPx(3));
        textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        frameLayout.addView(textView, params);
        if (listener != null) {
            frameLayout.setOnClickListener(listener);
        }
        frameLayout.setBackgroundResource(R.drawable.sel_bg_common_btn);
        // Zero width with weight 1 splits the bar's width equally among the buttons; the height is
        // fixed at 35dp.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, UiUtils.dpToPx(35));
        itemParams.weight=1;

        addView(frameLayout,itemParams);
        return frameLayout;
    }


    /**
     * Comment clicks are dropped when no listener is set.
     */
    private void notifyOperation(){
        if(listener!=null){
            listener.onOperation();
        }
    }
}
