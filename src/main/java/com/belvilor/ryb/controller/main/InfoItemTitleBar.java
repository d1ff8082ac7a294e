/*
 * Header row of an interactive post, inflated from a layout: avatar, name, time, an action text,
 * and a frame for extra buttons. The setters return this so calls can be chained. setPerson stores
 * the author in a reused ContactItem and loads the avatar and name. The constructor's avatar click
 * opens that contact's detail page. setUser shows a student instead and replaces the avatar's
 * click listener with the caller's.
 */
package com.belvilor.ryb.controller.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.ryb.R;
import com.belvilor.ryb.app.BaseApplication;
import com.belvilor.ryb.chat.detail.UserDetailFragment;
import com.belvilor.ryb.d.user.Student;

/**
 *  互动信息的标题栏
 */
public class InfoItemTitleBar extends RelativeLayout {

    private FrameLayout buttonLayout;
    private TextView nameView, timeView, actionView;
    private ImageView avatarView;
    /**
     * A single ContactItem is reused, and the avatar click reads its id when clicked, so the click
     * always goes to the last person set.
     */
    private ContactItem person=new ContactItem();

    public InfoItemTitleBar(Context context) {
        this(context, null);
    }

    public InfoItemTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public InfoItemTitleBar setTime(String text){
        timeView.setText(text);
        return this;
    }

    public InfoItemTitleBar setPerson(String userid,String name,String avatar){
        person.setId(userid);
        person.setName(name);
        person.setAvatar(avatar);
        // The app's own ImageLoader receives the name view as well as the avatar view, along with
        // the stored contact.
        ImageLoader.loadAvatar(avatarView,nameView,person);
        return this;
    }

    public InfoItemTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        View.inflate(context,R.layout.view_info_item_title,this);
        buttonLayout = (FrameLayout) findViewById(R.id.layout_button);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nameView = (TextView) findViewById(R.id.tv_name);
        timeView = (TextView) findViewById(R.id.tv_time);
        actionView = (TextView) findViewById(R.id.tv_action);

        // This default listener stays in place until setUser replaces it.
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetailFragment.openDetail(person.getId());
            }
        });
    }

    public InfoItemTitleBar setUser(Student student,OnClickListener listener){
        nameView.setText(student.getName());
        ImageLoaderUtil.displayRawImage(avatarView,student.getAvatarUrl(),BaseApplication.CHILD_AVATAR_OPTIONS);
        // This replaces the detail-page listener from the constructor, and a later setPerson does
        // not restore it.
        avatarView.setOnClickListener(listener);
        return this;
    }
    public InfoItemTitleBar setAction(String text){
        actionView.setText(text);
        return this;
    }

    /**
     * 清除所有按钮
     */
    public void clearButtons(){
        buttonLayout.removeAllViews();
    }
    /**
     * 添加按钮
     */
    public void addButton(View view) {
        // A null view is ignored.
        if (view == null) {
            return;
        }

        // Duplicates are found by identity, so only the exact same instance is skipped; an
        // equal-looking different view is still added. A view that already has another parent
        // makes addView throw IllegalStateException.
        if (buttonLayout.getChildCount() > 0) {
            for (int i = 0; i < buttonLayout.getChildCount(); i++) {
                if (buttonLayout.getChildAt(i) == view) {
                    return;
                }
            }
        }

        buttonLayout.addView(view);
    }
}
