/*
 * Collects an activity's name, description, date and target classes, then hands a PubActivityBean
 * to CompassSelectFragment as the next step. If the user already has a stored draft, handleIntent
 * leaves this form and opens ActivityRecordFragment instead. The date defaults to today and is
 * changed through a date picker. Classes are picked in ClassRangeFragment, whose result returns
 * through onActivityResult with request code 261 and is resolved against the user's own classes.
 * Leaving with text entered asks for confirmation first.
 */
package com.belvilor.ryb.kindergarten.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.db.cache.JsonCache;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.dialog.DateTimePicker;
import com.belvilor.app.view.widget.PropertyItemView;
import com.belvilor.ryb.classrange.ClassRangeFragment;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.platform.info.InfoManager;

import com.belvilor.ryb.widget.ListHelper;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.time.DateFormatUtil;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 填写活动信息界面
 */

public class PublishActivityFragment extends BaseFragment {

    private EditText nameEdit;
    private EditText descEdit;
    private UserInfo user = InfoManager.getInstance().getAccountInfo();
    private PropertyItemView classPicker;
    private PropertyItemView timePicker;
    /**
     * Held as yyyy-MM-dd text, both for the default and for picker results.
     */
    private String activityDate;

    /**
     * 选择的班级列表
     */
    private List<ClassInfo> selectedClasses;


    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        nameEdit = (EditText) rootView.findViewById(R.id.et_name);
        descEdit = (EditText) rootView.findViewById(R.id.et_desc);
        classPicker = (PropertyItemView) rootView.findViewById(R.id.piv_pub_classes);
        timePicker = (PropertyItemView) rootView.findViewById(R.id.piv_activity_time);
        rootView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        classPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClassPicker();
            }
        });

        timePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        // Shows the date and any class selection prepared in handleIntent.
        timePicker.setValueText(activityDate);
        // Passing the current selection also resolves it against the user's classes and sets the
        // picker text.
        updateSelectedClasses(selectedClasses);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // 读取草稿
        com.belvilor.app.db.JsonCache cache = JsonCache.getJson(user.makeKey(PubActivityBean.DRAFT_KEY));
        // An existing draft sends the user straight to the record page, which restores it.
        if (null != cache) {
            // 进入记录页面
            finish();
            PlaceHolderActivity.start(ActivityRecordFragment.class);
        }

        if (StringUtils.isEmpty(activityDate)) {
            activityDate = DateFormatUtil.format(new Date(), "yyyy-MM-dd");
        }

        // A user with exactly one class from getClassesWithStatusZero gets it preselected; with
        // none or several, nothing is preselected.
        List<ClassInfo> classes = user.getClassesWithStatusZero();
        if (classes.size() == 1) {
            selectedClasses = new ArrayList<>(1);
            selectedClasses.add(classes.get(0));
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.module_intel_shot_pub_title;
    }

    @Override
    public int getFunctionId() {
        return 48;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_intel_shot_activity;
    }


    /**
     * 选择日期
     */
    private void showDatePicker() {
        // The picker opens on the current activityDate.
        DateTimePicker.showDatePicker(getActivity(), activityDate, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are 0-based, hence month + 1; month 0 with day 5 gives the
                // suffix -01-05.
                activityDate = String.format(Locale.getDefault(), "%d-%02d-%02d", year, (month + 1), day);
                if (null != timePicker) {
                    timePicker.setValueText(activityDate);
                }
            }
        });
    }

    /**
     * Requires a non-empty name and at least one class, showing a toast and stopping otherwise;
     * the description may be empty. The bean travels as text in the x_pub_bean extra, and this
     * page finishes once the next one is started.
     */
    private void submit() {
        String name = nameEdit.getText().toString();
        if (StringUtils.isEmpty(name)) {
            showToastRes(R.string.module_intel_shot_name_hint);
            return;
        }

        int size = CollectionUtils.size(selectedClasses);

        if (size == 0) {
            showToastRes(R.string.module_intel_shot_class_empty);
            return;
        }

        PubActivityBean bean = new PubActivityBean();
        bean.setActivityName(name);
        bean.setActivityDesc(descEdit.getText().toString());
        bean.setClasses(selectedClasses);
        bean.setActivityTime(activityDate);
        bean.setNurId(InfoManager.getInstance().getSchoolInfo().getId());

        Intent data = new Intent();
        data.putExtra("x_pub_bean", bean.toString());
        PlaceHolderActivity.startWithIntent(CompassSelectFragment.class, data);
        finish();
    }


    /**
     * 更新选择的班级列表
     *
     * @param classes 班级列表
     */
    private void updateSelectedClasses(List<ClassInfo> classes) {
        // Each id is looked up in the user's own classes and ids that aren't found are dropped, so
        // the selection only holds the user's ClassInfo objects. A null or empty input leaves an
        // empty list, and the picker then shows the choose-class prompt.
        List<ClassInfo> finalClasses = new ArrayList<>();

        if (CollectionUtils.size(classes) > 0) {
            for (ClassInfo item : classes) {
                ClassInfo info = user.findClassById(item.getId());
                if (null != info) {
                    finalClasses.add(info);
                }
            }
        }

        selectedClasses = finalClasses;
        String classesName = ListHelper.joinNames(finalClasses);
        if (StringUtils.isEmpty(classesName)) {
            classPicker.setValueText(getString(R.string.module_class_choose));
        } else {
            classPicker.setValueText(classesName);
        }
    }

    /**
     * 打开选择班级界面
     */
    private void openClassPicker() {
        // The current selection's ids go out under list_cls_id so the picker can mark them; with
        // nothing selected, that extra is omitted.
        Intent data = new Intent();

        if (CollectionUtils.size(selectedClasses) > 0) {
            List<String> classIds = new ArrayList<>(selectedClasses.size());
            for (ClassInfo info : selectedClasses) {
                classIds.add(info.getId());
            }

            // The cast holds because classIds was created as an ArrayList.
            data.putStringArrayListExtra(
                    "list_cls_id", (ArrayList<String>) classIds);
        }

        data.putExtra("select_mode", true);

        // 261 must match the check in onActivityResult.
        PlaceHolderActivity.startFragmentForResultWithIntent(
                this, ClassRangeFragment.class, data, 261);
    }

    /**
     * With both fields empty it returns false and shows nothing; otherwise it shows a discard
     * prompt and returns true. Confirming finishes the page without saving anything. The selected
     * classes and date are not counted as input.
     */
    @Override
    public boolean onBackPressed() {

        String name = nameEdit.getText().toString();
        String desc = descEdit.getText().toString();

        if (StringUtils.isEmpty(name) && StringUtils.isEmpty(desc)) {
            return false;
        }

        showConfirmDialog(R.string.module_intel_record_create_drop, new ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                 finish();
            }

            @Override
            public void onCancel(Dialog dialog) {

            }
        });

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results that carry data change the selection; a cancelled picker keeps the
        // previous classes.
        if (requestCode == 261) {
            if (Activity.RESULT_OK == resultCode && null != data) {
                List<ClassInfo> list = ClassRangeFragment.parseSelectedClassIds(data);
                updateSelectedClasses(list);
            }
        }
    }

}
