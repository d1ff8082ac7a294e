/*
 * Shows a teacher one day's check-ins for a class: a statistics block plus a grid of students,
 * each marked by whether they have any record that day. Selecting a class runs two requests in
 * order. The statistics query replies to recordsListener, which on success shows the first result
 * and then asks for the chosen class's student records, and that reply lands in onResult, which
 * fills the grid. handleIntent fixes the day and creates the statistics request, initViews builds
 * the grid and fills the class switch, and onDestroyView stops and drops both requests.
 */
package com.belvilor.ryb.kindergarten.ability.entrance;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.function.request.AbilityListHandler.MessageCallback;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.view.ClassSwitchView;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 老师取小孩的考勤列表界面
 */
public class TeacherEntranceFragment extends BaseFragment implements MessageCallback<EntranceReceiveInfo>,
        ClassSwitchView.ClassSelectListener {

    /**
     * Read from the activity intent in initViews; when present, the switch offers only that class.
     */
    public static final String EXTRA_CLASS_ID = "class_id";
    /**
     * Day in yyyy-MM-dd form; when given, the title shows it instead of the default.
     */
    public static final String EXTRA_QUERY_DATE = "query_date";

    private String classId;
    private String queryDate;

    private BaseAdapter adapter;

    private ClassSwitchView classSwitchView;

    private EntranceStatisticsView statisticsView;

    // 班级考勤统计查询工具
    private EntranceStatisticsRequest fetcher;

    // 班级下的学生考勤列表拉取工具
    private EntranceListRequest rangeFetcher;

    /**
     * Replaced by each successful student reply; it is null before the first one, which the
     * adapter treats as zero rows.
     */
    private List<EntranceReceiveInfo> students;

    /**
     * 考勤统计信息查询监听器
     */
    private MessageCallback<EntranceStatistics> recordsListener = new MessageCallback<EntranceStatistics>() {

        @Override
        public void onResult(int errno, List<EntranceStatistics> records) {

            // On success the loading dialog stays up; it is hidden only when the student list
            // reply arrives in onResult.
            if (errno == 0) {
                if (CollectionUtils.size(records) > 0) {
                    EntranceStatistics st = records.get(0);
                    statisticsView.showStatistics(st);
                }

                // The class is read from the switch at reply time, not taken from the class passed
                // to onClassSelected.
                ClassInfo classInfo = classSwitchView.getChosenClass();

                // 拉取指定班级下的学生考勤记录信息
                if (rangeFetcher == null) {
                    // Created on the first successful statistics reply and reused for later
                    // classes until onDestroyView drops it.
                    rangeFetcher = new EntranceListRequest();
                    rangeFetcher.setCallback(TeacherEntranceFragment.this);
                }

                // Uses the same whole-day range as the statistics query, from queryDate 00:00:00
                // to 23:59:59.
                String startTime = StringUtils.concat(queryDate, " 00:00:00");
                String endTime = StringUtils.concat(queryDate, " 23:59:59");
                rangeFetcher.queryByClass(startTime, endTime, classInfo.getId());
            } else {
                // 清除加载提示信息
                hideLoading();

                showError(errno);
            }
        }
    };

    @Override
    public void onDestroyView() {

        // The switch listener is removed first, so no class selection starts a request while both
        // requests are being stopped.
        this.classSwitchView.setClassSelectListener(null);

        if (this.rangeFetcher != null) {
            this.rangeFetcher.stop();
            this.rangeFetcher = null;
        }

        if (this.fetcher != null) {
            this.fetcher.stop();
            this.fetcher = null;
        }

        super.onDestroyView();
    }

    @Override
    protected int getLayoutResId() {

        return R.layout.fragment_entrance_teacher;
    }

    @Override
    protected void initViews(View realView) {

        this.statisticsView = (EntranceStatisticsView) realView.findViewById(R.id.view_statistics);

        // 初始化学生列表
        GridView gridView = (GridView) realView.findViewById(R.id.grid_student);
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads the item through the grid's adapter, which is StudentGridAdapter.
                EntranceReceiveInfo info = (EntranceReceiveInfo) parent.getAdapter().getItem(position);

                // 启动老师查看单个孩子的考勤界面
                Intent intent = new Intent();
                // The detail screen receives the day and the student's string form under these two
                // keys.
                intent.putExtra("entrance_date", queryDate);
                intent.putExtra("student_student_info", info.toString());
                PlaceHolderActivity.startWithIntent(EntranceDetailFragment.class, intent);
            }
        });

        this.adapter = new StudentGridAdapter();
        gridView.setAdapter(this.adapter);

        // 初始化班级切换组件
        this.classSwitchView = (ClassSwitchView) realView.findViewById(R.id.switch_class);
        this.classSwitchView.setClassSelectListener(this);

        // The class id is read again from the activity intent, not taken from the value stored in
        // handleIntent.
        Intent args = getActivity().getIntent();
        this.classId = args.getStringExtra(EXTRA_CLASS_ID);

        UserInfo loginUser = InfoManager.getInstance().getAccountInfo();

        // 判断是否设置了班级信息
        List<ClassInfo> classes = null;
        // No class id means every class the account returns with status zero; otherwise only the
        // matching class is offered.
        if (StringUtils.isEmpty(this.classId)) {
            classes = loginUser.getClassesWithStatusZero();
        } else {
            classes = new ArrayList<ClassInfo>(1);
            ClassInfo classInfo = loginUser.findClassById(this.classId);
            // The result of findClassById is added as is, so the list holds exactly one entry.
            classes.add(classInfo);
        }

        this.classSwitchView.setClasses(classes);
    }

    @Override
    protected void handleIntent(Intent intent) {

        if (intent != null) {
            // 更新为实际的时间
            this.queryDate = intent.getStringExtra(EXTRA_QUERY_DATE);
            this.classId = intent.getStringExtra(EXTRA_CLASS_ID);
        }

        // Without a date, today is used: the first 10 of the 19 characters of yyyy-MM-dd HH:mm:ss
        // give yyyy-MM-dd, and the default title is kept.
        if (StringUtils.isEmpty(this.queryDate)) {
            String date = DateFormatUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
            if (date.length() == 19) {
                this.queryDate = date.substring(0, 10);
            }
        } else {
            // With an explicit date, the title shows that date and the activity's operation
            // buttons are cleared.
            BaseActivity activity = getBaseActivity();
            if (activity != null) {
                activity.setTitle2(this.queryDate);
                activity.clearOperButtons();
            }
        }

        // Created here, so onClassSelected needs handleIntent to have run; its replies go to
        // recordsListener, not to this fragment.
        this.fetcher = new EntranceStatisticsRequest();
        this.fetcher.setCallback(recordsListener);
    }

    @Override
    public void onClassSelected(ClassInfo classInfo) {

        // Skips a missing class or a missing day; the day is empty only if today's formatted time
        // was not 19 characters.
        if (classInfo == null || StringUtils.isEmpty(this.queryDate)) {
            return;
        }

        // 刷新考勤统计信息列表
        showLoadingDialogRes(R.string.common_requesting);

        String startTime = StringUtils.concat(this.queryDate, " 00:00:00");
        String endTime = StringUtils.concat(this.queryDate, " 23:59:59");
        this.fetcher.queryStatistics(startTime, endTime, classInfo.getId());
    }

    @Override
    public int getTitleRes() {

        return R.string.module_entrance_today;
    }

    @Override
    public void onResult(int errno, List<EntranceReceiveInfo> students) {

        hideLoading();

        if (errno == 0) {
            // The reply list replaces the old one, and the adapter reads it on every call.
            this.students = students;

            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        } else {
            showError(errno);
        }
    }

    private class StudentGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return CollectionUtils.size(students);
        }

        @Override
        public EntranceReceiveInfo getItem(int position) {

            return students.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_entrance_student, null);
            }

            EntranceReceiveInfo item = getItem(position);

            ImageView studentImage = (ImageView) convertView.findViewById(R.id.student_img);

            TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);

            View imageTip = convertView.findViewById(R.id.image_entrance_tip);

            nameView.setText(item.getName());
            ImageLoader.load(studentImage, item.getAvatarUrl());
            // A student with at least one record that day gets the checked mark; no records or
            // null records give the unchecked mark.
            int imageRes = CollectionUtils.size(item.getRecords()) > 0 ? R.drawable.image_sel_check_btn_checked
                    : R.drawable.image_sel_check_btn_unchecked;
            imageTip.setBackgroundResource(imageRes);

            return convertView;
        }

    }
}
