package com.belvilor.ryb.kindergarten.notice.list;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.fragment.ListBaseFragment;
import com.belvilor.app.fragment.PullListFragment;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.notice.NoticeDeleteRequest;
import com.belvilor.ryb.kindergarten.notice.NoticeDetailFragment;
import com.belvilor.ryb.kindergarten.notice.NoticeInfo;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.support.message.MessageItem;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.List;

/**
 * 公告，通告，通知列表界面
 */
public class NoticeListFragment extends ListBaseFragment<NoticeInfo> {
    public static final int TYPE_ALL = 0;
    // 仅显示未读
    public static final int TYPE_UNREAD = 1;
    // 仅显示已读
    public static final int TYPE_READ = 2;

    // 列表类型:0-全部 1-未读 2-已读
    private int type;
    private UserInfo userProfile;

    @Override
    protected AbilityListHandler<NoticeInfo> createPresenter() {
        NoticeListRequest request = new NoticeListRequest();
        request.setType(type);
        return request;
    }

    @Override
    protected String getCacheKey() {
        // 需要区分不同列表的缓存
        return super.getCacheKey().concat(Integer.toString(type));
    }

    @Override
    protected boolean appendItems(List<NoticeInfo> items) {
        boolean update = super.appendItems(items);
        // 第一次返回数据，保存信息
        if (!update && CollectionUtils.size(items) > 0) {
            NoticeInfo notice = items.get(0);
            long publishTs = DateFormatUtil.toMillis(notice.getPostTime());
            MessageItem.saveMessage(getFunctionId(), notice.getDescription(), publishTs);
        }
        return update;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getFunctionId() {
        return 1;
    }

    @Override
    public int getTitleRes() {
        if (type == TYPE_UNREAD) {
            return R.string.common_text_unread;
        }
        if (type == TYPE_READ) {
            return R.string.common_text_read;
        }
        return R.string.module_title_notice;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_ADD) {
            requestData(false);
        }
    }

    @Override
    protected void handleIntent(Intent data) {
        super.handleIntent(data);

        userProfile = InfoManager.getInstance().getAccountInfo();
    }

    @Override
    protected void setupListView(ListView listView) {
        super.setupListView(listView);

        setAdapter(new NoticeAdapter());
    }

    @Override
    protected void onItemClicked(NoticeInfo data, PullListFragment<NoticeInfo, ListView>.ItemClickInfo holder) {
        if (null != data) {
            Intent intent = new Intent();
            intent.putExtra("notice_bean", data.toString());
            PlaceHolderActivity.startFragmentForResultWithIntent(this, NoticeDetailFragment.class, intent, REQUEST_EDIT);
        }
    }

    /**
     * 列表适配器
     */
    private class NoticeAdapter extends PullListFragment<NoticeInfo, ListView>.DataAdapter {

        @Override
        protected DataHandler createDataHandler() {
            return new NoticeDeleteRequest();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (null == convertView) {
                convertView = View.inflate(getActivity(), R.layout.item_bulletin_list, null);
            }

            // 获取公告、通知或通告
            NoticeInfo mData = (NoticeInfo) getItem(position);

            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvPublisher = (TextView) convertView.findViewById(R.id.tv_publisher);
            TextView tvPublishTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);

            tvTitle.setText(StringUtils.concat("【",
                    getString(NoticeDetailFragment.getNoticeTypeName(mData.getNoticeType())), "】",
                    mData.getTitle()).replaceAll("\n", ""));
            tvPublisher.setText(getString(R.string.common_text_post_by, mData.getUserName()));
            tvPublishTime.setText(ImageLoader.formatTime(mData.getPostTime()));
            tvContent.setText(mData.getDescription());

            if (userProfile.isParentType()) {
                convertView.findViewById(R.id.layout_is_read).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.layout_read_count).setVisibility(View.GONE);
                TextView tvIsRead = (TextView) convertView.findViewById(R.id.tv_is_read);
                ImageView ivIsRead = (ImageView) convertView.findViewById(R.id.image_is_read);

                boolean isRead = mData.getReadFlag() == 1;
                tvIsRead.setText(isRead ? R.string.common_tip_read : R.string.common_tip_unread);
                ivIsRead.setImageResource(isRead ? R.mipmap.bg_com_read : R.mipmap.bg_com_unread);
            } else {
                convertView.findViewById(R.id.layout_is_read).setVisibility(View.GONE);
                convertView.findViewById(R.id.layout_read_count).setVisibility(View.VISIBLE);
                TextView tvUnreadCount = (TextView) convertView.findViewById(R.id.tv_unread_count);
                TextView tvReadCount = (TextView) convertView.findViewById(R.id.tv_read_count);

                if (mData.getNoticeType() == 0) {
                    tvUnreadCount.setVisibility(View.GONE);
                    tvReadCount.setVisibility(View.GONE);
                } else {
                    tvReadCount.setVisibility(View.VISIBLE);
                    tvUnreadCount.setVisibility(View.VISIBLE);
                    tvReadCount.setText(getString(R.string.common_tip_read_count, mData.getReadCount()));
                    tvUnreadCount.setText(getString(R.string.common_tip_unread_count, mData.getUnreadCount()));
                }
            }

            return convertView;
        }

    }
}
