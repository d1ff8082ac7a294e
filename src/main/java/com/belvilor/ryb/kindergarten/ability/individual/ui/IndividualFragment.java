/*
 * Shows the "me" tab. The profile header opens MyInfoFragment, and two rows open fixed agreement
 * pages in the in-app web viewer. The class-album row is shown or hidden from the account info
 * read when the fragment is created. The header refreshes on every resume, so edits made in
 * MyInfoFragment show up on return.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui;

import android.view.View;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.plugin.web.WebContentActivity;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;

/**
 * 个人中心界面
 *
 */
public class IndividualFragment extends BaseFragment {

    private MyProfileFaceView profileView;

    /**
     * Read once, when the fragment is created. The class-album row's visibility is fixed from it
     * in initViews.
     */
    private UserInfo userInfo = InfoManager.getInstance().getAccountInfo();
    
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_individual;
    }

    @Override
    protected void initViews(View layoutView) {
        // The header may be missing from the layout, so its click handler and the refresh in
        // onResume are both guarded.
        profileView = (MyProfileFaceView) layoutView.findViewById(R.id.layout_my_info);
        if (profileView != null) {
            profileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the personal-info editor hosted in PlaceHolderActivity.
                    PlaceHolderActivity.start(MyInfoFragment.class);
                }
            });
        }

        View layClassAlbum = layoutView.findViewById(R.id.lay_class_album);
        if(layClassAlbum != null) {
            // Visibility is decided once here; a change to the account's class-album setting shows
            // up only when the view is rebuilt.
            layClassAlbum.setVisibility(userInfo.isClassAlbumEnabled() ? View.VISIBLE : View.GONE);
        }

        layoutView.findViewById(R.id.tv_use_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each agreement row opens a hard-coded page with a hard-coded title in
                // WebContentActivity.
                WebContentActivity.open("服务协议", "http://appdownload.example/acs/protocol/PrivacyProtocol_vendor.html");
            }
        });

        layoutView.findViewById(R.id.tv_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebContentActivity.open("隐私政策", "http://appdownload.example/acs/protocol/Privacy_protect_protocol_vendor.html");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (profileView != null) {
            // Runs on each resume so the header picks up changes made while another screen was on
            // top.
            profileView.refresh();
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.module_title_me;
    }

    @Override
    public int getOptionsMenuId() {
        // 右侧菜单设置为空
        return -1;
    }

}
