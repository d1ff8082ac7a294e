/*
 * Shows one user's profile and, when allowed, chat and call buttons. handleIntent reads the user
 * id and starts a UserDetailMessage request. A successful response is saved to UserProfileCache
 * with the current time and then bound to the views found in initViews. openDetail is how other
 * screens open it by id, ChatDetailFragment reuses userId, and onDestroyView stops any pending
 * request.
 */
package com.belvilor.ryb.chat.detail;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.db.UserProfile;
import com.belvilor.app.db.cache.UserProfileCache;
import com.belvilor.app.plugin.im.ImManager;
import com.belvilor.app.plugin.image.display.PhotoBrowserLauncher;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.util.Logger;
import com.belvilor.app.view.widget.AttributeTextView;
import com.belvilor.ryb.R;
import com.belvilor.ryb.contact.ContactCallHandler;
import com.belvilor.ryb.message.detail.UserDetail;
import com.belvilor.ryb.message.detail.UserDetailMessage;
import com.belvilor.ryb.contact2.ContactCache;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.support.conversation.chat.ChatActivity;

import lib.android.base.model.BaseItem;
import lib.common.base.util.StringUtils;

/**
 * 描述：好友信息详情
 */
public class UserDetailFragment extends BaseFragment {

    /**
     * Intent extra key that handleIntent reads and openDetail writes.
     */
    public static final String userIdExtra = "user_id";

    private UserDetailMessage userLoader;

    private ImageView avatarView;

    private TextView nameView, typeView;

    private AttributeTextView phoneView, remarkView;

    private View chatButton, callButton;

    /**
     * Protected so ChatDetailFragment can build its conversation helper from the same id; null or
     * empty when the extra is missing.
     */
    protected String userId;

    private CancelableTask.ResponseCallback<UserDetail> loadCallback = new CancelableTask.ResponseCallback<UserDetail>() {

        @Override
        public void onResponse(int errCode, UserDetail response) {
            // On success this first records the user as a recent profile, then fills the views; on
            // error it only shows the error.
            if (errCode == 0) {
                saveRecent(response);

                bindUser(response);
            } else {
                showError(errCode);
            }
        }
    };

    private void saveRecent(UserDetail user) {
        if (user == null) {
            return;
        }

        // Each successful load saves a new profile stamped with System.currentTimeMillis.
        UserProfile profile = new UserProfile();
        profile.setUserId(user.getId());
        profile.setAvatarUrl(user.getAvatarUrl());
        profile.setName(user.getName());
        profile.setTimestamp(System.currentTimeMillis());

        UserProfileCache.saveProfile(profile);
    }

    @Override
    public int getTitleRes() {

        return R.string.module_title_member_detail;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (userLoader != null) {
            userLoader.stop();
            userLoader = null;
        }
    }

    @Override
    protected int getLayoutResId() {

        return R.layout.fragment_member_detail;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        userId = intent.getStringExtra(userIdExtra);
        // With no id nothing is requested, and the views stay as laid out.
        if (StringUtils.isEmpty(userId)) {
            Logger.error("user id is empty.");
            return;
        }

        userLoader = new UserDetailMessage();
        userLoader.setCallback(loadCallback);
        userLoader.requestUser(userId);

    }

    /**
     * 打开好友详情界面
     */
    public static void openDetail(String userId) {
        // Empty ids are dropped here, so callers may pass null, as the member grid does for a
        // position with no user.
        if (StringUtils.isEmpty(userId)) {
            Logger.error("user id is empty.");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(userIdExtra, userId);
        // Opens this fragment inside PlaceHolderActivity with the id as the only extra.
        PlaceHolderActivity.startWithIntent(UserDetailFragment.class, intent);
    }

    @Override
    protected void initViews(View res) {
        super.initViews(res);

        avatarView = (ImageView) res.findViewById(R.id.avatar);
        nameView = (TextView) res.findViewById(R.id.name);
        typeView = (TextView) res.findViewById(R.id.type);
        phoneView = (AttributeTextView) res.findViewById(R.id.atv_phone);
        remarkView = (AttributeTextView) res.findViewById(R.id.atv_remark);
        chatButton = res.findViewById(R.id.btn_chat);
        callButton = res.findViewById(R.id.btn_call);
    }

    private void startChat(final UserDetail user) {
        final String chatId = user.getId();

        // An existing cached profile is kept as it is; only a missing one is created from this
        // response, with null first and fifth arguments and the current time.
        UserProfile profile = UserProfileCache.getProfile(chatId);
        if (profile == null) {
            // 本地没有记录时用本次的数据保存
            profile =
                    new UserProfile(null, chatId, user.getAvatarUrl(), user.getName(), null,
                            System.currentTimeMillis());
            UserProfileCache.saveProfile(profile);
        }

        // 一对一聊天
        ChatActivity.startChat(chatId, false);

    }

    private void bindUser(final UserDetail user) {
        if (user == null) {
            return;
        }

        nameView.setText(user.getName());
        ImageLoader.load(avatarView, user.getAvatarUrl());

        // The avatar only opens the photo browser when an HD URL exists; the browser gets the
        // normal URL as thumbnail and the HD URL as the full image.
        if (!StringUtils.isEmpty(user.getAvatarHD())) {
            // 设置查看用户头像大图
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseItem img = new BaseItem();
                    img.setThumbUrl(user.getAvatarUrl());
                    img.setUrl(user.getAvatarHD());

                    PhotoBrowserLauncher.launch(img);
                }
            });
        }

        // Sex 2 shows no mark; 0 shows the male icon and any other value the female icon, drawn to
        // the right of the name.
        if (user.getSex() != 2) {
            int markRes = user.getSex() == 0 ? R.drawable.icon_mark_male : R.drawable.icon_mark_female;
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, markRes, 0);
        }

        // Type 2 is labelled parent, anything else teacher.
        typeView.setText(user.getType() == 2 ? R.string.common_text_parent
                : R.string.common_text_teacher);

        // The remark row is only made visible when there is remark text.
        if (!StringUtils.isEmpty(user.getRemark())) {
            remarkView.setValueText(user.getRemark());
            remarkView.setVisibility(View.VISIBLE);
        }

        // 是否展示对方教师的电话号码
        boolean phoneVisible = !InfoManager.getInstance().getAccountInfo().isParentType()
                | ContactCache.getInstance().hasUser(user.getId());

        // phoneVisible is true when the account is not a parent, or when ContactCache
        // knows the user. The plain | evaluates both sides, and the result equals ||. A hidden
        // number is replaced by the common_text_sex_secret string.
        String phoneNo = phoneVisible ? user.getMobile() : getString(R.string.common_text_sex_secret);
        phoneView.setValueText(phoneNo);

        // Chat and call buttons are only shown when the number is visible; chat also needs
        // ImManager.enabled and the button in the layout.
        if (phoneVisible) {
            if (chatButton != null && ImManager.enabled) {
                chatButton.setVisibility(View.VISIBLE);
                chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startChat(user);
                    }
                });
            }

            if (callButton != null) {
                callButton.setVisibility(View.VISIBLE);
                // ContactCallHandler receives the whole user and handles the tap.
                callButton.setOnClickListener(new ContactCallHandler(user));
            }
        }
    }

}
