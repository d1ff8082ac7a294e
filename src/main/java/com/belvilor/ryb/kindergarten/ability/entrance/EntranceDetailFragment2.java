/*
 * Shows one student's gate check-in and check-out records for a single day. handleIntent picks the
 * student and the day: the account's default student for a parent, the intent extras otherwise,
 * and today when no date is set. initViews builds the list and starts the first load, and
 * loadRecords asks an EntranceListRequest for that student across the whole day. The reply arrives
 * in onResult, which stores the first returned entry's records in the shared student object that
 * the list adapter reads on every call. The history button opens a date picker whose result
 * changes the day and reloads.
 */
package com.belvilor.ryb.kindergarten.ability.entrance;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.function.request.AbilityListHandler.MessageCallback;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.plugin.image.display.PhotoBrowserLauncher;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.view.calendar.DatePickerFragment;
import com.belvilor.app.view.widget.EmptyView;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;

import lib.android.base.model.BaseItem;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.Date;
import java.util.List;

/**
 * 家长/老师考勤列表详情界面
 */
public class EntranceDetailFragment2 extends BaseFragment implements MessageCallback<EntranceReceiveInfo> {

    // 按日期查询考勤请求码
    public static final int REQUEST_PICK_DATE = 0;

    // 启动参数
    public static final String EXTRA_STUDENT_INFO = "student_student_info";
    /**
     * Both extras are read only when the account is not a parent; the student extra is parsed into
     * the student object by EntranceReceiveInfo.parseJson.
     */
    public static final String EXTRA_ENTRANCE_DATE = "entrance_date";

    /**
     * Reads its rows straight from student.getRecords(), so refreshing the list means setting new
     * records on student and calling notifyDataSetChanged.
     */
    private BaseAdapter adapter;
    private EmptyView emptyView;

    // 考勤详情拉取工具
    private EntranceListRequest rangeFetcher;
    /**
     * Created once in the constructor and kept across view re-creation; it carries the queried
     * student's id and name plus the latest day's records.
     */
    private EntranceReceiveInfo student;

    private TextView dateView;
    /**
     * Day in yyyy-MM-dd form; loadRecords appends the start and end clock times to it.
     */
    private String date;

    public EntranceDetailFragment2() {

        super();

        // Must exist before handleIntent, which only sets fields on it, and before getCount, which
        // calls getRecords on it.
        this.student = new EntranceReceiveInfo();
    }

    @Override
    public SparseArray<OnClickListener> getActionListeners() {

        // Adds to the base class's listeners, keyed by the button's string resource id.
        SparseArray<OnClickListener> listeners = super.getActionListeners();

        // 设置'历史记录'操作按钮
        listeners.put(R.string.common_text_history, new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the date picker for a result; the picked day comes back in
                // onActivityResult under REQUEST_PICK_DATE.
                PlaceHolderActivity.startFragmentForResultWithIntent(EntranceDetailFragment2.this, DatePickerFragment.class, null,
                        REQUEST_PICK_DATE);
            }
        });

        return listeners;
    }

    @Override
    protected int getLayoutResId() {

        return R.layout.fragment_entrance_detail;
    }

    @Override
    protected void initViews(View realView) {

        this.adapter = new EntranceDetailAdapter();
        this.dateView = (TextView) realView.findViewById(R.id.text_date);
        // Shows the day that handleIntent set, formatted for display.
        this.dateView.setText(ImageLoader.formatDate(getActivity(), this.date));

        this.emptyView = (EmptyView) realView.findViewById(R.id.view_empty);
        ListView listView = (ListView) realView.findViewById(R.id.list_view);
        // The ListView shows the empty view while the adapter has no rows; onResult also sets its
        // visibility directly.
        listView.setEmptyView(this.emptyView);

        listView.setAdapter(this.adapter);

        // On first creation the student has no records, so the count is zero and a load starts;
        // when the view is rebuilt after records arrived, the kept records are shown without a new
        // request.
        if (this.adapter.getCount() == 0) {
            loadRecords();
        }
    }

    private void loadRecords() {

        // Created lazily and then reused; onDestroyView stops it but keeps the reference, so later
        // loads go through the same instance and callback.
        if (this.rangeFetcher == null) {
            this.rangeFetcher = new EntranceListRequest();
            this.rangeFetcher.setCallback(this);
        }

        showLoadingDialogRes(R.string.common_requesting);

        // Covers the whole day: a date of yyyy-MM-dd gives the range yyyy-MM-dd 00:00:00 to
        // yyyy-MM-dd 23:59:59.
        String startTime = StringUtils.concat(this.date, " 00:00:00");
        String endTime = StringUtils.concat(this.date, " 23:59:59");
        this.rangeFetcher.queryByStudent(startTime, endTime, this.student.getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // 跳转到指定时间日期的考勤记录
        if (requestCode == REQUEST_PICK_DATE && resultCode == Activity.RESULT_OK && intent != null) {
            // The picker returns the day under this key; it replaces date before the label is
            // redrawn and the records are reloaded.
            this.date = intent.getStringExtra("extra_date_picked");
            this.dateView.setText(ImageLoader.formatDate(getActivity(), this.date));

            loadRecords();
        }
    }

    @Override
    public void onDestroyView() {

        if (this.rangeFetcher != null) {
            // Stops the fetcher before the views go away; the reference is kept, so loadRecords
            // reuses it later.
            this.rangeFetcher.stop();
        }

        super.onDestroyView();
    }

    @Override
    protected void handleIntent(Intent intent) {

        UserInfo userInfo = InfoManager.getInstance().getAccountInfo();

        // A parent always sees the account's default student, and the intent is not read, so the
        // day falls back to today below.
        if (userInfo.isParentType()) {
            ContactItem studentInfo = InfoManager.getInstance().getAccountInfo().getDefaultStudent();
            this.student.setId(studentInfo.getId());
            this.student.setName(studentInfo.getName());
        } else if (intent != null) {
            // 获取指定日期
            this.date = intent.getStringExtra(EXTRA_ENTRANCE_DATE);
            // 获取学生的基本信息
            this.student.parseJson(intent.getStringExtra(EXTRA_STUDENT_INFO));
        }

        // Falls back to today: the current time formatted as yyyy-MM-dd HH:mm:ss is 19 characters
        // and its first 10 are the yyyy-MM-dd day; any other length leaves date empty.
        if (StringUtils.isEmpty(this.date)) {
            String date = DateFormatUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
            if (date.length() == 19) {
                this.date = date.substring(0, 10);
            }
        }

        BaseActivity activity = getBaseActivity();
        // The screen title is the student's name, taken from the account or from the parsed extra.
        activity.setTitle2(this.student.getName());
    }

    @Override
    public void onResult(int errno, List<EntranceReceiveInfo> reception) {

        hideLoading();

        // Stays null on an error, on an empty reply or when the adapter is not yet built, which
        // clears the previously shown records.
        List<EntranceRecord> records = null;
        if (errno == 0) {
            // 取第一条数据
            if (this.adapter != null && CollectionUtils.size(reception) > 0) {
                // Only the first entry is used; the query names a single student.
                records = reception.get(0).getRecords();
            }
        } else {
            showError(errno);
        }

        this.student.setRecords(records);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

        if (CollectionUtils.size(records) == 0) {
            // With no records the empty view is switched to its no-data state and shown; otherwise
            // it is hidden.
            this.emptyView.showNoData().setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    private class EntranceDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Zero when the records are null, which is the case before the first reply and after a
            // failed one.
            return CollectionUtils.size(student.getRecords());
        }

        @Override
        public EntranceRecord getItem(int position) {

            return student.getRecords().get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Rows are recycled, so every text, background and the click listener below are
                // set again on each bind.
                convertView = View.inflate(getActivity(), R.layout.item_entrance_detail, null);
            }

            /* 设置详情内容 */
            final EntranceRecord record = getItem(position);

            int type = record.getType();
            TextView enterText = (TextView) convertView.findViewById(R.id.text_enter);
            // Entry records get the normal background and the enter label; any other type is shown
            // as a leave with the exception background.
            int backgroundRes = type == EntranceRecord.TYPE_ENTER ? R.drawable.bg_date_normal : R.drawable.bg_date_exception;
            enterText.setBackgroundResource(backgroundRes);
            enterText.setText(type == EntranceRecord.TYPE_ENTER ? R.string.module_entrance_enter : R.string.module_entrance_leave);

            TextView parentText = (TextView) convertView.findViewById(R.id.tv_entrance_parent);
            parentText.setText(R.string.module_entrance_parent);
            parentText.append(record.getUserName());

            TextView timeView = (TextView) convertView.findViewById(R.id.tv_entrance_time);
            timeView.setText(type == EntranceRecord.TYPE_ENTER ? R.string.module_entrance_enter_time : R.string.module_entrance_leave_time);
            // Only the clock time is kept: a receive time of yyyy-MM-dd 08:05:30 is shown as
            // 08:05.
            String time = DateFormatUtil.convert(record.getReceiveTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm");
            timeView.append(time);

            convertView.findViewById(R.id.image_enter_snap).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The same photo URL serves as thumbnail and full image; record is final, so
                    // the listener shows the row it was bound with.
                    BaseItem imageItem = new BaseItem();
                    imageItem.setThumbUrl(record.getPhotoUrl());
                    imageItem.setUrl(record.getPhotoUrl());
                    PhotoBrowserLauncher.launch(imageItem);
                }
            });

            return convertView;
        }

    }
}
