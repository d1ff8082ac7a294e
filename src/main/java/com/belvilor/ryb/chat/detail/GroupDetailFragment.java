/*
 * Shows a group chat's details: its name, member count, a grid of members and the shared
 * conversation controls. handleIntent reads the chat id from the "chatTo" extra, creates
 * ConversationActions for it, resolves the group id through ContactCache and starts a
 * GroupDetailMessage request. The response goes to loadCallback, which stores the group and calls
 * updateView, while initViews builds the grid and finds the views. onDestroyView releases the
 * conversation settings and stops the pending request.
 */
package com.belvilor.ryb.chat.detail;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.view.widget.AttributeTextView;
import com.belvilor.ryb.R;
import com.belvilor.ryb.message.detail.GroupDetailMessage;
import com.belvilor.ryb.contact2.ContactCache;
import com.belvilor.ryb.contact2.Group;
import com.belvilor.ryb.d.user.User;

import lib.common.base.util.CollectionUtils;

/**
 * 描述：群组详情
 */
public class GroupDetailFragment extends BaseFragment {

    /**
     * Started in handleIntent; stopped and set to null in onDestroyView.
     */
    private GroupDetailMessage loader;

    /**
     * Set only by a successful response; until then the adapter reports zero members.
     */
    private Group group;

    private BaseAdapter memberAdapter;

    private AttributeTextView groupNameView;

    private TextView membersTipView;

    private View memberListButton;

    private ConversationActions conversationHelper;

    private CancelableTask.ResponseCallback<Group> loadCallback = new CancelableTask.ResponseCallback<Group>() {
        @Override
        public void onResponse(int errCode, Group response) {
            // A non-zero errCode leaves group untouched and shows the error instead.
            if (errCode == 0) {
                group = response;
                updateView();
            } else {
                showError(errCode);
            }


        }
    };



    /**
     * Does nothing until initViews has created the adapter and a group has loaded.
     */
    private void updateView() {
        if (memberAdapter == null || group == null) {
            return;
        }

        groupNameView.setValueText(group.getName());
        // The tip string is formatted with the member count, so a group with 12 members passes 12
        // into im_muc_view_members_tip.
        membersTipView
                .setText(getString(R.string.im_muc_view_members_tip, group.getMemberCount()));
        memberAdapter.notifyDataSetChanged();

        // The listener is attached on each update and reads group when clicked, so it opens the
        // member list for the latest loaded group id.
        memberListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看群成员列表
                Intent intent = new Intent();
                intent.putExtra(GroupMemberListFragment.groupIdExtra, group.getId());
                PlaceHolderActivity.startWithIntent(GroupMemberListFragment.class, intent);
            }
        });
    }

    @Override
    public int getTitleRes() {
        return R.string.module_title_muc_detail;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Saves the pinned and muted switches; here it runs after super.onDestroyView, unlike in
        // ChatDetailFragment.
        conversationHelper.release();

        if (loader != null) {
            loader.stop();
            loader = null;
        }
    }

    @Override
    public int getFunctionId() {
        return 2;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_group_chat_detail;
    }

    @Override
    protected void initViews(View res) {
        super.initViews(res);

        GridView gridView = (GridView) res.findViewById(R.id.member_grid_view);
        memberAdapter = new MemberGridAdapter();
        gridView.setAdapter(memberAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null past the member list or before loading; openDetail then
                // gets a null id, logs it and opens nothing.
                User member = (User) parent.getAdapter().getItem(position);
                String memberId = member == null ? null : member.getId();
                UserDetailFragment.openDetail(memberId);
            }
        });

        memberListButton = res.findViewById(R.id.btn_member_list);
        groupNameView = (AttributeTextView) res.findViewById(R.id.atv_group_name);
        membersTipView = (TextView) res.findViewById(R.id.tv_members_tip);

        // conversationHelper is created in handleIntent, so this expects handleIntent to have run
        // before initViews.
        conversationHelper.bind(res);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // The "chatTo" value feeds ConversationActions directly and, once resolved by
        // ContactCache, the group request.
        String chatId = intent.getStringExtra("chatTo");

        conversationHelper = new ConversationActions(chatId);

        String groupId = ContactCache.getInstance().resolveUserId(chatId);

        loader = new GroupDetailMessage();
        loader.setCallback(loadCallback);
        loader.requestGroup(groupId);
    }

    /**
     * Reads the fragment's group field on each call, so notifyDataSetChanged in updateView is what
     * refreshes the grid after a load.
     */
    private class MemberGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (group == null) {
                return 0;
            }

            return CollectionUtils.size(group.getMembers());
        }

        @Override
        public User getItem(int position) {
            if (group == null) {
                return null;
            }

            // Positions at or beyond the member count yield null.
            if (position < CollectionUtils.size(group.getMembers())) {
                return (User) group.getMembers().get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the grid supplies one and only inflates item_grid_user for a
            // new cell.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_grid_user, null);
            }

            User item = getItem(position);

            ImageView header = (ImageView) convertView.findViewById(R.id.avatar);
            TextView status = (TextView) convertView.findViewById(R.id.status);

            TextView nameView = (TextView) convertView.findViewById(R.id.text);
            nameView.setText(item.getName());

            ImageLoader.load(header, item.getAvatarUrl());

            // Type 2 shows the parent label; every other type shows the teacher label.
            status.setText(item.getType() == 2 ? R.string.common_text_parent
                    : R.string.common_text_teacher);

            return convertView;
        }

    }

}
