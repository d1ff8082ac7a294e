/*
 * Drives a post-editing form: it binds optional form views, fills them and a shared PublishBean
 * from a PublishedInfo, opens pickers on tap and writes their results back into the model. The
 * expected order is bindViews, then bindData, with the host forwarding onActivityResult and
 * onSaveInstanceState here. Picker results come back through request codes 257 to 262, each
 * handled by one branch of onActivityResult. When both are present, a plain TextView (timeText,
 * rangeText) is used ahead of its PropertyItemView counterpart throughout. saveForm copies the
 * typed text, date and range checkbox into the model.
 */
package com.belvilor.ryb.kindergarten.list;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.dialog.DateTimePicker;
import com.belvilor.app.util.Logger;
import com.belvilor.app.view.widget.PropertyItemView;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.classrange.ClassRangeFragment;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.publish.PublishBean;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.student.StudentSelectFragment;
import com.belvilor.ryb.tag.TagSelectFragment;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.widget.ListHelper;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.theme.activity.ActivityItem;
import com.belvilor.ryb.kindergarten.ability.theme.activity.ThemeActivitySelectFragment;
import com.belvilor.ryb.kindergarten.theme.ThemeInfo;
import com.belvilor.ryb.kindergarten.theme.ThemeListRequest;
import com.belvilor.ryb.kindergarten.theme.ThemeSelectFragment;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class PublishFormPresenter implements View.OnClickListener {

    private ActivityHost host;
    private PublishBean model;

    /**
     * Read once at construction; used to resolve classes to display names and as the default class
     * list.
     */
    private UserInfo account;

    private CheckBox rangeCheckBox;

    private TextView timeText;

    private TextView rangeText;
    private EditText describeInput;

    private PropertyItemView labelItem;
    private PropertyItemView classesItem;

    private PropertyItemView recordTimeItem;
    private PropertyItemView relativeItem;

    private PropertyItemView themeItem;
    private PropertyItemView themeActivityItem;
    private PropertyItemView rangeItem;

    /**
     * DatePicker months are zero-based, so 1 is added: month index 0 becomes "01". The result is a
     * zero-padded yyyy-MM-dd string, the same form bindData writes and saveForm extends with a
     * time.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            String date = String.format(Locale.getDefault(), "%d-%02d-%02d", year, monthOfYear + 1,
                    dayOfMonth);

            if (timeText != null) {
                timeText.setText(date);
            } else if (recordTimeItem != null) {
                recordTimeItem.setValueText(date);
            }
        }
    };

    public PublishFormPresenter(ActivityHost host, PublishBean model) {
        this.host = host;
        this.model = model;

        this.account = InfoManager.getInstance().getAccountInfo();
    }

    /**
     * Looks up the theme that covers today for one of the account's class stages and, if one is
     * found, makes it the form's theme label. The request completes asynchronously; the method
     * returns early when no theme view is bound or the account has no class types.
     */
    private void loadCurrentTheme() {

        if (themeItem == null) {
            return;
        }

        final List<Integer> classTypes = InfoManager.getInstance().getAccountInfo().getClassTypes();
        if (classTypes.isEmpty()) {
            return;
        }

        AbilityListHandler<ThemeInfo> request = new ThemeListRequest();
        request.setCallback(new AbilityListHandler.MessageCallback<ThemeInfo>() {

            @Override
            public void onResult(int rspCode, List<ThemeInfo> infoList) {

                // Both sides are zero-padded yyyy-MM-dd strings, so string order equals date order
                // and the check below is an inclusive range: a theme that ends today still
                // matches.
                String date = DateFormatUtil.format(new Date(), "yyyy-MM-dd");
                if (infoList == null || infoList.isEmpty()) {
                    return;
                }

                // Only the first theme that passes all checks is applied; themes missing either
                // date or belonging to another stage are skipped.
                for (ThemeInfo info : infoList) {
                    String beginDate = info.getBeginDate();
                    String endDate = info.getEndDate();

                    if (StringUtils.isEmpty(beginDate) || StringUtils.isEmpty(endDate)) {
                        Logger.debug("begin or end date is empty");
                        continue;
                    }

                    if (!classTypes.contains(info.getStage())) {
                        Logger.debug("theme not belong to teacher's grade");
                        continue;
                    }

                    if (beginDate.compareTo(date) <= 0 && endDate.compareTo(date) >= 0) {

                        Logger.debug("find current theme: ", info.toString());

                        // Type 1 holds both the theme (code 36) and the theme activity (code 37),
                        // so this also drops any chosen activity label and its id.
                        model.removeLabelsOfType(1);
                        model.addLabel(info.toLinkInfo());
                        model.setActivityId((String) null);

                        // The views are refreshed here because this result arrives after bindData
                        // has already rendered them.
                        refreshPropertyItems();

                        break;
                    }
                }
            }
        });
        request.refresh();
    }

    private void refreshClasses() {
        if (classesItem != null) {
            // resolveClasses maps the model's classes onto the account's ClassInfo entries to get
            // their names.
            List<ClassInfo> infoList = account.resolveClasses(model.getClasses());

            classesItem.setValueText(ListHelper.joinNames(infoList));
        }
    }

    private void refreshStudents() {

        if (relativeItem != null) {
            relativeItem.setValueText(ListHelper.joinNames(model.getStudents()));
        }
    }

    /**
     * When no label has code 36 or 37, the matching view is blanked.
     */
    private void refreshPropertyItems() {

        // The labels view lists every label, while the two theme views below show only their own
        // code.
        if (labelItem != null) {
            labelItem.setValueText(ListHelper.joinTypeNames(model.getLabels()));
        }

        // 类型 1 的标签中，编码 36 为主题，37 为主题活动
        List<TagItem> labels = model.getLabels();
        if (themeItem != null) {

            // Each view is cleared first and then set from any matching label; with several
            // matches, the last one in list order wins.
            if (CollectionUtils.size(labels) == 0) {
                themeItem.setValueText("");
            } else {
                themeItem.setValueText("");
                for (TagItem label : labels) {
                    if (label.getType() == 1 && label.getCode() == 36) {
                        themeItem.setValueText(label.getName());
                    }
                }
            }
        }

        if (themeActivityItem != null) {

            if (CollectionUtils.size(labels) == 0) {
                themeActivityItem.setValueText("");
            } else {
                themeActivityItem.setValueText("");
                for (TagItem label : labels) {
                    if (label.getType() == 1 && label.getCode() == 37) {
                        themeActivityItem.setValueText(label.getName());

                    }
                }
            }
        }

    }

    /**
     * True when any type-1 label with code 36 exists; bindData uses it to decide whether to look
     * up today's theme.
     */
    private boolean hasTheme() {
        List<TagItem> labels = model.getLabels();
        if (labels != null && !labels.isEmpty()) {
            for (TagItem label : labels) {

                if (label.getType() == 1 && label.getCode() == 36) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sends the id of the current theme label (the last one if there are several) as "x_selected"
     * so the picker can preselect it; the extra is left out when there is none. The result comes
     * back as request 262 and is handled by onRecordResult.
     */
    protected void openThemePicker() {
        String themeId = null;

        List<TagItem> labels = model.getLabels();
        if (labels != null && !labels.isEmpty()) {
            for (TagItem label : labels) {

                if (label.getType() == 1 && label.getCode() == 36) {
                    themeId = label.getId();
                }
            }
        }

        Intent intent = new Intent();

        if (!StringUtils.isEmpty(themeId)) {
            intent.putExtra("x_selected", themeId);
        }

        PlaceHolderActivity.startFragmentForResultWithIntent(host, ThemeSelectFragment.class,
                intent, 262);
    }

    /**
     * The result comes back as request 257 and is handled by onLabelResult.
     */
    protected void openLabelPicker() {
        TagSelectFragment.launch(host, model.getLabels(), 257);
    }

    /**
     * Copies the view contents into the model; onSaveInstanceState also calls it before writing
     * the model out.
     */
    public void saveForm() {
        if (describeInput != null) {
            model.setTitle(describeInput.getText().toString());
        }

        if (timeText != null) {

            // The form holds only a day, so midnight is appended: a picked "yyyy-MM-dd" is stored
            // as "yyyy-MM-dd 00:00:00".
            model.setRecordTime(timeText.getText().toString() + " 00:00:00");
        } else if (recordTimeItem != null) {
            model.setRecordTime(recordTimeItem.getValueText() + " 00:00:00");
        }

        if (rangeCheckBox != null) {
            // Checked maps to type 2 and unchecked to type 0, the same values applyRange sets for
            // the public and private ranges.
            model.setType(rangeCheckBox.isChecked() ? 2 : 0);
        }
    }

    @Override
    public void onClick(View v) {
        // The TextView and PropertyItemView ids of the date and range fields open the same picker;
        // the classes item opens the range screen in class-only mode.
        int id = v.getId();

        if (id == R.id.tv_time_select || id == R.id.piv_record_time) {
            showDatePicker();

        } else if (id == R.id.tv_range_select || id == R.id.piv_range) {
            openRangePicker();
        } else if (id == R.id.piv_label) {
            openLabelPicker();
        } else if (id == R.id.piv_relative) {

            openStudentPicker();
        } else if (id == R.id.piv_theme) {
            openThemePicker();
        } else if (id == R.id.piv_theme_activity) {
            openThemeActivityPicker();
        } else if (id == R.id.piv_classes) {
            launchRangePicker(true);
        }
    }

    /**
     * Must run before bindData, because every fill and refresh step checks these fields for null
     * and skips views that are missing. Only views found in the given layout get this presenter as
     * their click listener.
     */
    public void bindViews(View holder) {
        describeInput = (EditText) holder.findViewById(R.id.et_describe);
        rangeCheckBox = (CheckBox) holder.findViewById(R.id.ck_range_select);

        rangeText = (TextView) holder.findViewById(R.id.tv_range_select);
        timeText = (TextView) holder.findViewById(R.id.tv_time_select);

        recordTimeItem = (PropertyItemView) holder.findViewById(R.id.piv_record_time);
        labelItem = (PropertyItemView) holder.findViewById(R.id.piv_label);
        classesItem = (PropertyItemView) holder.findViewById(R.id.piv_classes);

        relativeItem = (PropertyItemView) holder.findViewById(R.id.piv_relative);

        themeItem = (PropertyItemView) holder.findViewById(R.id.piv_theme);
        themeActivityItem = (PropertyItemView) holder.findViewById(R.id.piv_theme_activity);

        rangeItem = (PropertyItemView) holder.findViewById(R.id.piv_range);

        if (rangeText != null) {
            rangeText.setOnClickListener(this);
        }

        if (recordTimeItem != null) {
            recordTimeItem.setOnClickListener(this);
        }

        if (labelItem != null) {
            labelItem.setOnClickListener(this);
        }

        if (classesItem != null) {
            classesItem.setOnClickListener(this);
        }

        if (relativeItem != null) {

            relativeItem.setOnClickListener(this);
        }

        if (timeText != null) {
            timeText.setOnClickListener(this);
        }

        if (themeItem != null) {
            themeItem.setOnClickListener(this);
        }

        if (themeActivityItem != null) {
            themeActivityItem.setOnClickListener(this);
        }

        if (rangeItem != null) {
            rangeItem.setOnClickListener(this);
        }

    }

    /**
     * Opens the picker at the date currently shown; nothing opens when neither date view is bound.
     */
    protected void showDatePicker() {

        String date = null;
        if (timeText != null) {
            date = timeText.getText().toString();
        } else if (recordTimeItem != null) {
            date = recordTimeItem.getValueText();
        }

        if (date != null) {
            DateTimePicker.showDatePicker(host.getActivity(), date, dateSetListener);
        }
    }

    /**
     * No current selection is passed; the result comes back as request 260 and is handled by
     * onThemeActivityResult.
     */
    protected void openThemeActivityPicker() {
        PlaceHolderActivity.startFragmentForResult(host, ThemeActivitySelectFragment.class,
                260);
    }

    /**
     * The current students are sent as a JSON array under "x_students"; the result comes back as
     * request 259.
     */
    protected void openStudentPicker() {
        Intent intent = new Intent();

        intent.putExtra("x_students", JsonArrayUtils.toJson(model.getStudents()));

        PlaceHolderActivity.startFragmentForResultWithIntent(host, StudentSelectFragment.class,
                intent, 259);
    }

    /**
     * The JSON array under "data" replaces the model's students; an empty value keeps them, and a
     * JSONException is logged and leaves them as they were.
     */
    protected void onStudentsResult(Intent data) {
        if (model == null) {
            return;
        }

        String value = data.getStringExtra("data");
        if (StringUtils.isEmpty(value)) {
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray(value);

            model.setStudents(JsonArrayUtils.parseList(Student.class, jsonArray));

            refreshStudents();

        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Handles the theme picker (request 262): an empty result clears the theme; otherwise the
     * chosen theme becomes the only type-1 label. Either way the activity id is cleared, so it
     * never outlives the activity label removed along with the other type-1 labels.
     */
    protected void onRecordResult(Intent data) {
        if (model == null) {
            return;
        }

        String value = data.getStringExtra("data");
        if (StringUtils.isEmpty(value)) {

            model.removeLabelsOfType(1);

            model.setActivityId((String) null);

        } else {

            ThemeInfo theme = new ThemeInfo();
            theme.parseJson(value);

            model.removeLabelsOfType(1);
            model.addLabel(theme.toLinkInfo());

            model.setActivityId((String) null);

        }

        refreshPropertyItems();
    }

    /**
     * Handles the theme activity picker (request 260): the chosen activity replaces every type-1
     * label, including any theme, and its id becomes the model's activity id; an empty result
     * clears both.
     */
    protected void onThemeActivityResult(Intent data) {
        if (model == null) {
            return;
        }

        String value = data.getStringExtra("data");
        if (StringUtils.isEmpty(value)) {

            model.removeLabelsOfType(1);

            model.setActivityId((String) null);
        } else {

            ActivityItem actItem = new ActivityItem();
            actItem.parseJson(value);

            model.removeLabelsOfType(1);
            model.addLabel(actItem.toEntity());

            model.setActivityId(actItem.getId());
        }

        refreshPropertyItems();
    }

    /**
     * Does nothing when no list can be parsed from the result; otherwise the list goes to
     * mergeLabels and the views are refreshed.
     */
    protected void onLabelResult(Intent intent) {
        if (model == null) {
            return;
        }

        List<TagItem> labels = TagSelectFragment.parseResultTags(intent);
        if (labels != null) {
            model.mergeLabels(labels);

            refreshPropertyItems();
        }
    }

    /**
     * The form is copied into the model first, so the saved "ins_pub" string includes text typed
     * and picks made since the last save.
     */
    public void onSaveInstanceState(Bundle outState) {
        Logger.callerInfo();

        if (outState != null) {

            saveForm();

            outState.putString("ins_pub", model.toString());
        }
    }

    /**
     * Fills the bound views and the model from a post or a draft. isFromDraft decides whether a
     * post without an id is treated as new, with defaults applied, or as a draft that keeps its
     * own values.
     */
    public void bindData(PublishedInfo publishedInfo, boolean isFromDraft) {

        String describe = publishedInfo.getDescription();
        if (describeInput != null && !StringUtils.isEmpty(describe)) {

            describeInput.setText(describe);
            describeInput.setSelection(describe.length());

        }

        if (timeText != null || recordTimeItem != null) {

            String recordTime = publishedInfo.getRecordTime();
            if (StringUtils.isEmpty(recordTime)) {
                // A missing record time defaults to today; a longer value such as "yyyy-MM-dd
                // HH:mm:ss" (19 chars) is cut to its first 10 chars, the date part.
                recordTime = DateFormatUtil.format(new Date(), "yyyy-MM-dd");
            } else {

                if (StringUtils.length(recordTime) > 10) {
                    recordTime = recordTime.substring(0, 10);
                }
            }

            if (timeText != null) {
                timeText.setText(recordTime);
            } else if (recordTimeItem != null) {
                recordTimeItem.setValueText(recordTime);
            }
        }

        if (rangeText != null || rangeItem != null) {

            // Range choice, traced: a new post (not a draft, empty id) starts public with all of
            // the account's classes; status 0 gives private; otherwise it is public when the
            // attached class count equals the account's, e.g. 3 of 3, and partial when they
            // differ, e.g. 2 of 3. Only the counts are compared, not the ids.
            if (!isFromDraft && StringUtils.isEmpty(publishedInfo.getId())) {

                applyRange(1, account.getClassList());
            } else {

                List<ClassInfo> classInfos = publishedInfo.getAttachments();
                if (publishedInfo.getStatus() == 0) {

                    // 私有
                    applyRange(2, classInfos);
                } else {
                    if (CollectionUtils.size(classInfos) == CollectionUtils
                            .size(account.getClassList())) {
                        applyRange(1, classInfos);
                    } else {
                        applyRange(3, classInfos);
                    }
                }
            }
        }

        // Drafts keep whatever state the checkbox already has; new posts start checked, and edited
        // posts are checked unless their status is 0.
        if (rangeCheckBox != null && !isFromDraft) {
            if (StringUtils.isEmpty(publishedInfo.getId())) {
                rangeCheckBox.setChecked(true);
            } else {

                rangeCheckBox.setChecked(publishedInfo.getStatus() != 0 ? true : false);
            }
        }

        // 班级显示
        if (classesItem != null) {
            // Attached classes take priority; without them, an account with exactly one class gets
            // that class filled in, while an account with several leaves the model's classes
            // unchanged here.
            if (CollectionUtils.size(publishedInfo.getAttachments()) > 0) {
                model.setClasses(publishedInfo.getAttachments());

                refreshClasses();
            } else {
                List<ClassInfo> classInfos = account.getClassList();

                if (CollectionUtils.size(classInfos) == 1) {

                    // 单个班级，自动填入
                    model.setClasses(classInfos);

                    refreshClasses();
                }
            }
        }

        // Students and labels are set after the range step, so they replace the student list that
        // a private range cleared in applyRange.
        model.setStudents(publishedInfo.getRelatedList());
        model.setLabels(publishedInfo.getLabels());

        refreshStudents();

        refreshPropertyItems();

        // 未设置主题，且存在今日主题时，自动赋值
        if (!hasTheme()) {
            loadCurrentTheme();
        }
    }

    /**
     * 打开范围选择
     */
    protected void openRangePicker() {

        launchRangePicker(false);
    }

    /**
     * isSelectMode picks request 261, where only the class list comes back, or 258, where the
     * range type and classes go through onRangeResult. The ids of the classes already chosen go
     * under "list_cls_id" so the screen can show them; the extra is absent when none are chosen.
     */
    private void launchRangePicker(boolean isSelectMode) {
        Intent intent = new Intent();

        List<ClassInfo> classInfos = model.getClasses();
        if (CollectionUtils.size(classInfos) > 0) {

            ArrayList<String> clsIds = new ArrayList<>(classInfos.size());

            for (ClassInfo classInfo : classInfos) {
                clsIds.add(classInfo.getId());
            }

            intent.putStringArrayListExtra("list_cls_id", clsIds);
        }

        int reqId = isSelectMode ? 261 : 258;

        intent.putExtra("select_mode", isSelectMode);

        PlaceHolderActivity.startFragmentForResultWithIntent(host, ClassRangeFragment.class,
                intent, reqId);
    }

    /**
     * Returns true for all six request codes this presenter issues, even when the picker was
     * cancelled or returned no data, and false for any other code; -1 is Activity.RESULT_OK.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 257) {
            if (-1 == resultCode && data != null) {

                onLabelResult(data);
            }

            return true;

        } else if (requestCode == 258) {
            if (-1 == resultCode && data != null) {

                onRangeResult(data);
            }

            return true;
        } else if (requestCode == 259) {
            if (-1 == resultCode && data != null) {

                onStudentsResult(data);
            }

            return true;
        } else if (requestCode == 262) {

            if (-1 == resultCode && data != null) {

                onRecordResult(data);
            }

            return true;

        } else if (requestCode == 260) {
            if (-1 == resultCode && data != null) {

                onThemeActivityResult(data);
            }

            return true;
        } else if (requestCode == 261) {

            if (-1 == resultCode && data != null) {
                // Class-only mode changes the classes but leaves the range type, the range text
                // and the students as they were.
                model.setClasses(ClassRangeFragment.parseSelectedClassIds(data));
                refreshClasses();
            }

            return true;
        }

        return false;
    }

    protected void onRangeResult(Intent data) {

        // A result without "range_type" is treated as 2, the private range.
        int rangeType = data.getIntExtra("range_type", 2);
        List<ClassInfo> classInfos = ClassRangeFragment.parseSelectedClassIds(data);

        applyRange(rangeType, classInfos);
    }

    /**
     * Always stores the classes first. Type 2 marks the model private (type 0) and clears the
     * related students; types 1 and 3 both set model type 2 and differ only in the displayed text.
     * Type 1 shows the public text, and type 3 shows a generic partial text on the TextView or the
     * resolved class names on the PropertyItemView. Any other type changes only the classes.
     */
    private void applyRange(int rangeType, List<ClassInfo> classInfos) {

        model.setClasses(classInfos);

        if (rangeType == 2) {

            if (rangeText != null) {
                rangeText.setText(R.string.com_range_private);
            } else if (rangeItem != null) {
                rangeItem.setValueText(R.string.com_range_private);
            }

            model.setType(0);

            model.setStudents((List<Student>) null);

            refreshStudents();

        } else if (rangeType == 1) {

            if (rangeText != null) {
                rangeText.setText(R.string.com_range_public);
            } else if (rangeItem != null) {
                rangeItem.setValueText(R.string.com_range_public);
            }

            model.setType(2);

        } else if (rangeType == 3) {

            if (rangeText != null) {
                rangeText.setText(R.string.com_range_part);
            } else if (rangeItem != null) {

                List<ClassInfo> infoList = account.resolveClasses(classInfos);

                rangeItem.setValueText(ListHelper.joinNames(infoList));
            }

            model.setType(2);
        }
    }
}
