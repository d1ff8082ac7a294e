/*
 * Lists the activities published by the signed-in teacher, with name, time and a status text, and
 * keeps a local draft row at the top. handleIntent rebuilds the draft from the per-user JSON cache
 * entry c_act_pub, and appendItems inserts it at the head of the list. Tapping the draft opens
 * ActivityRecordFragment; its delete button clears both the cache entry and the row.
 * onItemSelected loads the teacher's activities through RecordActivityListMessage, and rows other
 * than the draft do nothing when tapped.
 */
package com.belvilor.ryb.kindergarten.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.db.cache.JsonCache;
import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.fragment.ListBaseFragment;
import com.belvilor.app.fragment.PullListFragment;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;
import lib.common.base.util.StringUtils;

import java.util.List;

/**
 * 教师录制的活动信息<br/>
 */
public class RecordActivityFragment extends ListBaseFragment<ActivityDetail> {

    /**
     * Built from the cache in handleIntent. It is null when there is no cached draft and again
     * after the draft is deleted.
     */
    private ActivityDetail draftActivity;

    /**
     * 活动状态描述
     */
    public static String statusText(int status) {
        // Uses the app-wide context so this static method works without a fragment.
        Context context = AppEnvInitializer.getInstance().getContext();

        // Maps status codes -2 through 6 to their labels; any other code gets the generic
        // publish-fail text.
        switch (status) {
            case -2:
                return context.getString(R.string.module_rec_act_status_recording);
            case -1:
                return context.getString(R.string.module_rec_act_status_to_pub);
            case 0:
                //已发布
                return context.getString(R.string.module_rec_act_status_published);
            case 1:
                return context.getString(R.string.module_rec_act_status_wait_rcg);
            case 2:
                //识别中
                return context.getString(R.string.module_rec_act_status_rcg_ing);
            case 3:
                return context.getString(R.string.module_rec_act_status_clip_fail);
            case 4:
                //剪辑中
                return context.getString(R.string.module_rec_act_status_clip_ing);
            case 5:
                return context.getString(R.string.module_rec_act_status_clip_fail);
            case 6:
                //剪辑成功
                return context.getString(R.string.module_rec_act_status_success);
            default:
                return context.getString(R.string.com_publish_fail);
        }
    }

    @Override
    protected AbilityListHandler<ActivityDetail> createPresenter() {
        return new RecordActivityListMessage();
    }

    @Override
    protected boolean appendItems(List<ActivityDetail> items) {
        boolean result = super.appendItems(items);

        // When the base call returns false and a draft exists, the draft goes in at index 0 unless
        // it is already first. The id check keeps repeated calls from adding it twice, e.g. the
        // items [draft, a1] stay as they are.
        if (!result && draftActivity != null) {
            if (this.items.isEmpty() || !StringUtils.isEqual(this.items.get(0).getId(), draftActivity.getId())) {
                this.items.add(0, draftActivity);
            }
        }
        return result;
    }

    @Override
    protected void handleIntent(Intent args) {
        super.handleIntent(args);

        UserInfo user = InfoManager.getInstance().getAccountInfo();
        // The key is made per user, so each account sees only its own draft.
        com.belvilor.app.db.JsonCache cache = JsonCache.getJson(user.makeKey("c_act_pub"));
        if (cache != null) {
            PubActivityBean pubActivity = new PubActivityBean();
            // The cached JSON is parsed into a PubActivityBean, then copied into an ActivityDetail
            // so it fits the list's item type.
            pubActivity.parseJson(cache.getJson());

            draftActivity = new ActivityDetail();
            // c_act_pub marks this row as the draft; onItemClicked and the adapter test getId()
            // against it.
            draftActivity.setActivityId("c_act_pub");
            draftActivity.setActivityName(pubActivity.getActivityName());
            draftActivity.setActivityDesc(pubActivity.getActivityDesc());
            draftActivity.setActivityTime(pubActivity.getActivityTime());
            draftActivity.setPublisherId(user.getId());
            draftActivity.setPublisherName(user.getName());
            // Status -2 shows the recording label from statusText.
            draftActivity.setStatus(-2);
        }
    }

    @Override
    protected void setupListView(ListView listView) {
        super.setupListView(listView);

        setAdapter(new RecordActivityAdapter());
    }

    @Override
    protected void onItemSelected(AbilityListHandler<ActivityDetail> presenter) {
        // The account info serves as the teacher, and its id selects the published-activity query.
        ContactItem teacher = InfoManager.getInstance().getAccountInfo();
        RecordActivityListMessage listLoader = (RecordActivityListMessage) presenter;
        //拉取老师发布的活动
        listLoader.loadActivities(teacher.getId());
    }

    @Override
    protected void onItemClicked(ActivityDetail activityDetail, PullListFragment<ActivityDetail, ListView>.ItemClickInfo itemInfo) {
        // Only the draft row opens anything, namely ActivityRecordFragment.
        if ("c_act_pub".equals(activityDetail.getId())) {
            PlaceHolderActivity.start(ActivityRecordFragment.class);
        }
    }

    @Override
    protected String getCacheKey() {
        // This list uses an empty cache key, unlike ClipHistoryFragment, which keys its list by
        // child.
        return "";
    }

    @Override
    public int getFunctionId() {
        return 48;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_intel_record_activity;
    }

    private class RecordActivityAdapter extends PullListFragment<ActivityDetail, ListView>.DataAdapter {
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_record_activity, parent, false);
            }

            ActivityDetail data = getItem(position);

            TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
            TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
            TextView statusView = (TextView) convertView.findViewById(R.id.tv_status);
            View deleteBtn = convertView.findViewById(R.id.btn_delete);

            nameView.setText(data.getActivityName());
            timeView.setText(ImageLoader.formatTime(data.getCreateTime(), true));
            statusView.setText(statusText(data.getStatus()));

            // The delete button is shown only for the draft. Visibility is set in both branches
            // because rows are recycled.
            if ("c_act_pub".equals(data.getId())) {
                deleteBtn.setVisibility(View.VISIBLE);
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDeleteDraft();
                    }
                });
            } else {
                deleteBtn.setVisibility(View.GONE);
            }

            return convertView;
        }

        private void confirmDeleteDraft() {
            showConfirmDialog(R.string.common_btn_delete_tip, new ConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    // Deletes the cached draft under the same per-user key that handleIntent read.
                    JsonCache.deleteJson(InfoManager.getInstance().getAccountInfo()
                            .makeKey("c_act_pub"));

                    // Removes the row and clears draftActivity, so a later appendItems does not
                    // add it back.
                    removeItem(draftActivity);
                    draftActivity = null;
                }

                @Override
                public void onCancel(Dialog dialog) {

                }
            });
        }
    }

}
