/*
 * Shows the avatar and name of the current session's account. The constructors only inflate the
 * layout and find the two views, so nothing is displayed until refresh is called. Each refresh
 * reads the session again.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.base.bean.abs.DeviceChannel;

/**
 * 我的信息用户信息view
 *
 */
public class MyProfileFaceView extends FrameLayout {


    private ImageView avatarView;
    private TextView nameView;


    public MyProfileFaceView(Context context) {
        this(context, null);
    }

    public void refresh(){
        DeviceChannel account = AppEnv.getSession();
        // Without a session the views keep whatever they last showed.
        if (account != null) {
            ImageLoader.load(avatarView,account.getAvatarUrl());
            nameView.setText(account.getName());
        }
    }

    public MyProfileFaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyProfileFaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Every constructor leads here, so each instance inflates its layout into itself once.
        inflate(context,R.layout.view_profile_face,this);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
    }
}
