/*
 * Lists a group's members under a search box, and either opens a member's details or returns the
 * chosen member id to the caller. handleIntent finds the group from the intent, onItemSelected
 * asks MemberListMessage for its members, and appendItems keeps a full copy in allMembers. Typing
 * in the search header rebuilds the visible items from that copy through afterTextChanged, which
 * also runs again after each append. Pull-to-refresh and load-more are both turned off.
 */
package com.belvilor.ryb.chat.detail;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.fragment.ListBaseFragment;
import com.belvilor.app.fragment.PullListFragment;
import com.belvilor.app.util.Logger;
import com.belvilor.app.view.loadmore.AbstractLoadMoreContainer;
import com.belvilor.ryb.R;
import com.belvilor.ryb.message.detail.MemberListMessage;
import com.belvilor.ryb.contact2.ContactCache;
import com.belvilor.ryb.contact2.Group;
import com.belvilor.ryb.d.user.User;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import lib.common.base.util.StringUtils;

/**
 * 描述：群组成员界面
 */
public class GroupMemberListFragment extends ListBaseFragment<User> implements TextWatcher {

    /** 群组id */
    public static final String groupIdExtra = "group_id";

    /** 群组环信ID */
    public static final String imIdExtra = "im_id";

    /** 是否需要返回用户id */
    public static final String retResultExtra = "ret_result";

    /** 返回的用户id */
    public static final String memberIdExtra = "member_id";

    /**
     * Null when neither extra matches a cached group; then no member request is made and
     * getCacheKey returns null.
     */
    private Group group;

    private EditText searchInput;

    /** 选择联系人时，不是直接打开成员详情，是返回 */
    private boolean returnResult;

    /**
     * Unfiltered members from the last append, while items holds the filtered list that is shown.
     */
    private List<User> allMembers = new ArrayList<User>();

    @Override
    protected AbilityListHandler<User> createPresenter() {
        return new MemberListMessage();
    }

    @Override
    protected String getCacheKey() {
        // With no group or no base key there is no cache key; otherwise the group id is appended,
        // e.g. base "members_" and group id "42" give "members_42", so each group caches
        // separately.
        if(group == null)
        {
            return null;
        }
        
        String key =  super.getCacheKey();
        if(StringUtils.isEmpty(key))
        {
            return null;
        }
        
        return key.concat(group.getId());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Because items was just cleared, the size check below only skips the copy when allMembers
        // is empty, where copying would add nothing anyway.
        items.clear();

        // Lower-cases the text before matchesKeyword, so typing "LI" filters as "li"; a null
        // Editable counts as empty and restores the whole list.
        String filter = s == null ? "" : s.toString().toLowerCase();
        if (TextUtils.isEmpty(filter)) {
            if (items.size() != allMembers.size()) {
                items.addAll(allMembers);
            }

        } else {
            for (User contact : allMembers) {
                if (contact.matchesKeyword(filter)) {
                    items.add(contact);
                }
            }
        }

        refresh();
    }

    @Override
    protected void setupPtrFrame(PtrFrameLayout ptrFrame) {
        super.setupPtrFrame(ptrFrame);
        // Keeps the pull frame set up by the base class but disables pulling to refresh.
        setRefreshEnabled(false);
    }

    @Override
    protected boolean appendItems(List<User> pageItems) {
        // super adds the page to items, that combined list becomes the new unfiltered copy, and
        // the current search text is applied again so a load during a search stays filtered.
        boolean ret = super.appendItems(pageItems);

        allMembers.clear();
        allMembers.addAll(items);

        // searchInput is null until setupListView runs, and in that case items stay unfiltered.
        if (searchInput != null) {
            afterTextChanged(searchInput.getText());
        }

        return ret;
    }

    @Override
    public int getTitleRes() {
        return R.string.im_title_group_member;
    }

    @Override
    public int getFunctionId() {
        return 2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (searchInput != null) {
            // Detaches the watcher so the header's EditText no longer calls back into this
            // fragment.
            searchInput.removeTextChangedListener(this);
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // Defaults to false, which means a tap opens the member's detail screen.
        returnResult = intent.getBooleanExtra(retResultExtra, false);

        String groupId = intent.getStringExtra(groupIdExtra);
        // A non-empty group id is used first; otherwise the group is looked up by the im_id extra.
        // Either lookup may leave group null.
        if (StringUtils.isEmpty(groupId)) {
            String imId = intent.getStringExtra(imIdExtra);
            group = ContactCache.getInstance().getGroup(imId);

        } else {
            group = ContactCache.getInstance().getGroupById(groupId);
        }
    }

    @Override
    protected void initLoadMore(AbstractLoadMoreContainer content) {
        super.initLoadMore(content);

        // Switches off the load-more behaviour the base class has just set up.
        setLoadMoreEnabled(false);
    }

    @Override
    protected void setupListView(ListView listView) {
        super.setupListView(listView);

        // searchInput comes from a view built from list_head_search via createItemView, and this
        // fragment watches every text change on it.
        View header = createItemView(R.layout.list_head_search);
        searchInput = (EditText) header.findViewById(R.id.search_input);
        searchInput.addTextChangedListener(this);

        // 列表分割线颜色
        setDividerRes(R.drawable.line_solid);

        setAdapter(new MemberListAdapter());

        listView.setEmptyView(null);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动列表时隐藏输入法键盘
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    hideSoftInput();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {}
        });
    }

    @Override
    protected void onItemSelected(AbilityListHandler<User> presenter) {
        // Without a group no request is made; the cast matches the MemberListMessage that
        // createPresenter builds.
        if (group != null) {
            ((MemberListMessage) presenter).requestMembers(group.getId(), group.getType());
        }
    }

    @Override
    protected void onItemClicked(User data, PullListFragment<User, ListView>.ItemClickInfo holder) {
        if (data == null) {
            Logger.error("item click is null");
            return;
        }

        // In result mode the chosen id goes back under member_id with RESULT_OK and the screen
        // closes; otherwise the member's detail screen opens.
        if (returnResult) {
            Intent intent = new Intent();

            // 返回联系人id
            intent.putExtra(memberIdExtra, data.getId());

            setResult(Activity.RESULT_OK, intent);

            finish();
        } else {
            UserDetailFragment.openDetail(data.getId());
        }
    }

    private class MemberListAdapter extends PullListFragment<User, ListView>.DataAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_list_user, null);
            }

            User item = (User) getItem(position);

            ImageView header = (ImageView) convertView.findViewById(R.id.avatar);
            TextView nameView = (TextView) convertView.findViewById(R.id.name);
            TextView remarkView = (TextView) convertView.findViewById(R.id.remark);
            ImageLoader.load(header, item.getAvatarUrl());
            nameView.setText(item.getName());

            remarkView.setVisibility(View.VISIBLE);
            // Type 2 is labelled parent and any other type teacher; the remark view is forced
            // visible because it carries this label.
            remarkView.setText(item.getType() == 2 ? R.string.common_text_parent
                    : R.string.common_text_teacher);

            return convertView;
        }

    }

}
