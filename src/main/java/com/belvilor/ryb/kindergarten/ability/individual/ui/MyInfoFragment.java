/*
 * Edits the signed-in user's avatar, name and sex, and for parent accounts lists their children.
 * Avatar changes go through AvatarPicker; the uploaded URL and any new name are both passed to one
 * lazily created UserModifyMessage. That message's callback, nameListener, merges the server's
 * answer into the account info and redraws the header rows. Sex editing and each child's details
 * open separate fragments, and onResume refreshes the profile and child rows on return. Activity
 * results and saved state are forwarded to the picker, which is created in handleIntent before
 * initViews and released in onDestroyView.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.dialog.InputDialog;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.ryb.app.BaseApplication;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.message.detail.UserDetail;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.profile.update.BaseModifyMessage;
import com.belvilor.ryb.kindergarten.profile.update.UserModifyMessage;
import lib.common.base.util.StringUtils;

/**
 * 个人信息修改
 *
 */
public class MyInfoFragment extends BaseFragment implements AvatarPicker.AvatarCallback {

    private ImageView avatarView;
    private TextView nameView;
    private TextView sexView;
    private ViewGroup childContainer;

    private AvatarPicker avatarPicker;
    private UserModifyMessage nameEditor;

    /**
     * Shared by the name and avatar updates. It always hides the loading dialog first; on error
     * code 0 it merges the returned detail into the cached account info and redraws the profile
     * rows, and on any other code it shows the error and leaves the cache unchanged.
     */
    private CancelableTask.ResponseCallback<UserDetail> nameListener = new CancelableTask.ResponseCallback<UserDetail>() {
        @Override
        public void onResponse(int errcode, UserDetail detail) {
            hideLoading();

            if (errcode != 0) {
                showError(errcode);
                return;
            }

            // 修改成功，保存信息
            InfoManager.getInstance().getAccountInfo().mergeFrom(detail);
            refreshProfile();
        }
    };

    @Override
    public int getTitleRes() {
        return R.string.module_title_my_info;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_info;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Created here, before initViews. The click handler, onActivityResult and onDestroyView use
        // it without a null check.
        avatarPicker = new AvatarPicker(this, this);
    }

    @Override
    protected void initViews(View layoutView) {
        avatarView = (ImageView) layoutView.findViewById(R.id.iv_avatar);
        nameView = (TextView) layoutView.findViewById(R.id.tv_name);
        sexView = (TextView) layoutView.findViewById(R.id.tv_sex);


        layoutView.findViewById(R.id.layout_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avatarPicker.showDialog();
            }
        });
        layoutView.findViewById(R.id.layout_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameDialog();
            }
        });
        layoutView.findViewById(R.id.layout_sex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceHolderActivity.start(SexChooseFragment.class);
            }
        });

        // Only parent accounts get the child list; for others childContainer stays null, so
        // refreshChildren does nothing.
        if (InfoManager.getInstance().getAccountInfo().isParentType()) {
            childContainer = (ViewGroup) layoutView.findViewById(R.id.layout_child);
            populateChildren();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result reaches the picker, which ignores request codes it does not own.
        avatarPicker.handleResult(requestCode, resultCode, data);
    }

    @Override
    public void onAvatarSelected(String url) {
        // Uses the same editor as name changes, so its callback, nameListener, handles the
        // server's answer to the avatar change.
        BaseModifyMessage modifyMessage = getNameEditor();

        // 保存头像地址
        modifyMessage.setResUrl(url);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.callerInfo();
        super.onSaveInstanceState(outState);

        if (avatarPicker != null) {
            // Lets a pending camera capture survive the host being recreated.
            avatarPicker.saveState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshProfile();
        refreshChildren();
    }

    @Override
    public void onDestroyView() {
        // Stops any request in progress and drops the editor, so the next edit creates a new one.
        if (nameEditor != null) {
            nameEditor.stop();
            nameEditor = null;
        }
        avatarPicker.release();
        super.onDestroyView();
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        if (avatarPicker != null) {
            avatarPicker.restoreState(savedInstanceState);
        }
    }

    private void showNameDialog() {
        InputDialog dialog = new InputDialog(getActivity(), new ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                InputDialog inputDialog = (InputDialog) dialog;

                // The text is trimmed; blank input is ignored without sending anything.
                String text = inputDialog.getInputText().toString().trim();
                if (StringUtils.isEmpty(text)) {
                    return;
                }

                getNameEditor().setName(text);
            }

            @Override
            public void onCancel(Dialog dialog) {
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Title and prefilled text are set after show(), using the name currently shown in
        // nameView.
        dialog.setTitle(getString(R.string.module_title_modify_nick));
        dialog.setInputText(nameView.getText());
    }

    // 获取名字信息编辑器
    private BaseModifyMessage getNameEditor() {
        // Created on first use and reused until onDestroyView clears it.
        if (nameEditor == null) {
            nameEditor = new UserModifyMessage();
            nameEditor.setCallback(nameListener);
        }
        return nameEditor;
    }

    private void refreshProfile() {
        ContactItem user = InfoManager.getInstance().getAccountInfo();

        // The avatar is reloaded from the cached account info, which nameListener updates after a
        // successful change.
        ImageLoader.load(avatarView, user.getAvatarUrl());

        if (nameView != null) {
            nameView.setText(user.getName());
        }

        if (sexView != null) {
            // An unknown sex value shows the "secret" text, following
            // SexChooseFragment.getSexText.
            String sexText = SexChooseFragment.getSexText(user.getSex());

            sexView.setText(sexText);
        }
    }

    // 刷新显示小孩信息
    private void refreshChildren() {
        if (childContainer == null) {
            return;
        }

        // Starts at index 1, so the container's first child is never treated as a student row.
        // Each row added by populateChildren carries its Student as its tag, which supplies the
        // fresh avatar, name and class name.
        for (int i = 1; i < childContainer.getChildCount(); i++) {
            View child = childContainer.getChildAt(i);
            Student student = (Student) child.getTag();

            ImageView avatar = (ImageView) child.findViewById(R.id.child_avatar);
            ImageLoaderUtil.displayRawImage(avatar, student.getAvatarUrl(), BaseApplication.CHILD_AVATAR_OPTIONS);
            ((TextView) child.findViewById(R.id.tv_name)).setText(student.getName());
            ((TextView) child.findViewById(R.id.tv_class_name)).setText(student.getClassName());
        }
    }

    // 展示小孩信息
    private void populateChildren() {
        // Runs once per view creation and appends one row per student of the account.
        childContainer.setVisibility(View.VISIBLE);

        for (Student student : InfoManager.getInstance().getAccountInfo().getStudents()) {
            View child = View.inflate(getActivity(), R.layout.item_my_info_child, null);

            child.setTag(student);
            childContainer.addView(child);

            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The student is read from the clicked row's tag, and its id is passed as
                    // "extra_stu_id" to StudentInfoFragment.
                    ContactItem student = (Student) v.getTag();

                    Intent intent = new Intent();
                    intent.putExtra("extra_stu_id", student.getId());
                    PlaceHolderActivity.startWithIntent(StudentInfoFragment.class, intent);
                }
            });

        }
    }
}
