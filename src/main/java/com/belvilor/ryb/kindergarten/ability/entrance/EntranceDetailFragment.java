/*
 * Shows one student's entry and leave records for a single day, with a date label, a list, and an
 * empty or loading view. The student comes from the account's default student when it has one,
 * otherwise from the intent extras; the day defaults to today. initViews wires the list and sends
 * the first query through EntranceListRequest, and the history action opens a date picker whose
 * result triggers a new query. onResult copies the first returned entry's records into
 * receiveInfo, which EntranceRecordAdapter reads on each refresh; onDestroyView stops the request.
 */
package com.belvilor.ryb.kindergarten.ability.entrance;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.plugin.image.display.PhotoBrowserLauncher;
import com.belvilor.app.view.calendar.DatePickerFragment;
import com.belvilor.app.view.widget.EmptyView;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.kindergarten.R;
import lib.android.base.model.BaseItem;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.Date;
import java.util.List;

/**
 * EntranceDetailFragment
 */
public class EntranceDetailFragment extends BaseFragment implements AbilityListHandler
        .MessageCallback<EntranceReceiveInfo> {

    /**
     * 数据展示
     */
    private EntranceReceiveInfo receiveInfo = new EntranceReceiveInfo();

    /**
     * 日期
     */
    private String date;

    /**
     * 布局view
     */
    private TextView dateText;

    /**
     * adapter
     */
    private BaseAdapter adapter;

    /**
     * 空数据
     */
    private EmptyView emptyView;

    /**
     * 请求数据
     */
    private EntranceListRequest request = new EntranceListRequest();

    /**
     * Request code for the date picker, matched in onActivityResult.
     */
    public static final int REQUEST_PICK_DATE = 0;

    /**
     * The extra holds the student data as a string, handed to parseJson.
     */
    public static final String EXTRA_STUDENT_INFO = "student_student_info";

    /**
     * Extra with the day to show. It is read only when the account has no default student;
     * otherwise the day falls back to today.
     */
    public static final String EXTRA_ENTRANCE_DATE = "entrance_date";

    @Override
    protected void handleIntent(Intent data) {
        // An account with a student always views its default student; the intent extras, including
        // the date, are then ignored.
        if (InfoManager.getInstance().getAccountInfo().hasStudent()) {
            ContactItem studentInfos = InfoManager.getInstance().getAccountInfo().getDefaultStudent();
            receiveInfo.setId(studentInfos.getId());
            receiveInfo.setName(studentInfos.getName());
        } else if (data != null) {
            date = data.getStringExtra(EXTRA_ENTRANCE_DATE);

            String studentInfo = data.getStringExtra(EXTRA_STUDENT_INFO);
            receiveInfo.parseJson(studentInfo);
        }

        // When no day was given, today's "yyyy-MM-dd HH:mm:ss" text is cut to its first 10
        // characters, the yyyy-MM-dd part. The length check guards the substring.
        if (StringUtils.isEmpty(date)) {
            String now = DateFormatUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
            if (now.length() == 19) {
                date = now.substring(0, 10);
            }
        }

        // The screen title is the student's name, filled in by either branch above.
        getBaseActivity().setTitle2(receiveInfo.getName());
    }

    @Override
    protected void initViews(View paramView) {
        adapter = new EntranceRecordAdapter();

        dateText = (TextView) paramView.findViewById(R.id.text_date);
        dateText.setText(ImageLoader.formatDate(getActivity(), date));

        emptyView = (EmptyView) paramView.findViewById(R.id.view_empty);

        ListView listView = (ListView) paramView.findViewById(R.id.list_view);
        // The list shows emptyView whenever the adapter has no rows, so loading and no-data states
        // appear through it.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        // The callback is set before the first query so that its reply reaches onResult.
        request.setCallback(this);

        // Queries only if no records are shown yet. The one day is passed as both start and end.
        if (adapter.getCount() == 0) {
            emptyView.showLoading().setVisibility(View.VISIBLE);
            request.queryByStudent(date, date, receiveInfo.getId());
        }
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        SparseArray<View.OnClickListener> sparseArray = super.getActionListeners();
        // The history action opens DatePickerFragment for a result under REQUEST_PICK_DATE; no
        // extras are passed to it.
        sparseArray.put(R.string.common_text_history, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PlaceHolderActivity.startFragmentForResultWithIntent(EntranceDetailFragment.this,
                        DatePickerFragment.class,
                        null, REQUEST_PICK_DATE);
            }
        });
        return sparseArray;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 日期选择器
        if (requestCode == REQUEST_PICK_DATE && resultCode == Activity.RESULT_OK
                && data != null) {
            // The picked day replaces date. The label, the query and the loading view are all
            // updated from it, so later picks keep working on the latest day.
            date = data.getStringExtra("extra_date_picked");
            dateText.setText(ImageLoader.formatDate(getActivity(), date));
            request.queryByStudent(date, date, receiveInfo.getId());
            emptyView.showLoading().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the pending request before the views go away, so a late reply does not touch a
        // destroyed list.
        if (request != null) {
            request.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onResult(int status, List<EntranceReceiveInfo> list) {
        // Status 0 means success. An empty list clears the records and shows no data.
        if (status == 0) {
            if (CollectionUtils.size(list) < 1) {
                receiveInfo.setRecords(null);
                adapter.notifyDataSetChanged();
                emptyView.showNoData().setVisibility(View.VISIBLE);
                return;
            }
            // Only the first entry's records are used. The no-data view is shown when that entry
            // has no records, but its records are still stored.
            if (CollectionUtils.size(list.get(0).getRecords()) != 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.showNoData().setVisibility(View.VISIBLE);
            }

            receiveInfo.setRecords(list.get(0).getRecords());
            adapter.notifyDataSetChanged();
        } else {
            // On failure the error is shown, then the list is cleared and the no-data view shown,
            // just as for an empty reply.
            showError(status);
            receiveInfo.setRecords(null);
            adapter.notifyDataSetChanged();
            emptyView.showNoData().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_entrance_detail;
    }

    /**
     * Rows come from receiveInfo's records. getRecords never returns null, so getCount and getItem
     * are valid even before any reply.
     */
    private class EntranceRecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return CollectionUtils.size(receiveInfo.getRecords());
        }

        @Override
        public EntranceRecord getItem(int position) {
            return receiveInfo.getRecords().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_entrance_detail, null);
            }
            final EntranceRecord record = getItem(position);

            int type = record.getType();

            // 接收类型
            TextView typeText = (TextView) convertView.findViewById(R.id.text_enter);
            // Only TYPE_ENTER counts as entry; any other type, including 0 from a missing field,
            // shows the leave style and text.
            typeText.setBackgroundResource(type == EntranceRecord.TYPE_ENTER ? R.drawable
                    .bg_date_normal : R.drawable.bg_date_exception);
            typeText.setText(type == EntranceRecord.TYPE_ENTER ? R.string.module_entrance_enter :
                    R.string.module_entrance_leave);

            // 接收人
            TextView parentText = (TextView) convertView.findViewById(R.id.tv_entrance_parent);
            parentText.setText(R.string.module_entrance_parent);
            // The label is set from the resource first, and the name is appended to it, giving
            // label plus name in one view.
            parentText.append(record.getUserName());

            // 接架时间
            TextView timeText = (TextView) convertView.findViewById(R.id.tv_entrance_time);
            timeText.setText(type == EntranceRecord.TYPE_ENTER ? R.string
                    .module_entrance_enter_time : R
                    .string.module_entrance_leave_time);
            // Keeps only hour and minute of the receive time; for example, a time part of 08:05:30
            // shows as 08:05.
            timeText.append(DateFormatUtil.convert(record.getReceiveTime(),
                    "yyyy-MM-dd HH:mm:ss",
                    "HH:mm"));

            // 快照
            convertView.findViewById(R.id.image_enter_snap).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new listener on each bind captures this row's record. The one photo URL
                    // serves as both the full image and the thumbnail.
                    BaseItem item = new BaseItem();
                    item.setUrl(record.getPhotoUrl());
                    item.setThumbUrl(record.getPhotoUrl());
                    PhotoBrowserLauncher.launch(item);
                }
            });
            return convertView;
        }
    }

}
