/*
 * Shows one student's avatar, name, birthday, hobby and sex, found in the account by the id in the
 * request, and lets accounts authorized for that student edit them. Avatar, name and birthday
 * changes go through studentPresenter, whose callback copies the returned student into the one
 * held here and redraws. Hobby and sex are edited on separate screens, and onResume redraws from
 * the held student. The identify row passes a face import navigator for the student to
 * runWithPermissions, along with the camera and storage write permissions.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.util.Logger;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.dialog.DateTimePicker;
import com.belvilor.app.dialog.InputDialog;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.ryb.app.BaseApplication;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.b.faceimport.FaceImportNavigator;
import com.belvilor.ryb.kindergarten.profile.update.StudentModifyMessage;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.Calendar;

/**
 * 学生信息页面
 *
 */
public class StudentInfoFragment extends BaseFragment implements AvatarPicker.AvatarCallback,
                                                                 CancelableTask.ResponseCallback<Student> {


    public static final String EXTRA_STU_ID = "extra_stu_id";

    private TextView nameView;
    private TextView birthdayView;
    private TextView hobbyView;
    private TextView sexView;
    private ImageView avatarView;

    /**
     * Set in handleIntent and read by initViews, refreshViews and the editors, so handleIntent has
     * to run before any of them.
     */
    private Student student;
    /**
     * Bound to this student's id. Its setResUrl, setName and setMobile calls carry the avatar,
     * name and birthday changes, and every reply comes back through onResponse.
     */
    private StudentModifyMessage studentPresenter;

    private AvatarPicker avatarHelper;

    /**
     * 弹出日期选择框设置学生生日
     */
    private void showBirthdayPicker() {

        // These serve as fallbacks while parsing: a year or day that fails to parse keeps 2010 or
        // 1.
        int year = 2010;
        int month = 0;
        int day = 1;

        String birthday = StringUtils.nullToEmpty(student.getBirthday());
        String[] dateParts = birthday.split("\\.");
        // A stored birthday has the form year.month.day. With exactly three parts the picker opens
        // on that date; any other shape, including an empty birthday, opens it on today.
        if (dateParts.length == 3) {
            // 以已有生日为准显示
            year = CollectionUtils.parseInt(dateParts[0], year);
            // The picker counts months from 0, so a stored month of "06" becomes 5. A month that
            // fails to parse falls back to 1 and so becomes January.
            month = CollectionUtils.parseInt(dateParts[1], 1) - 1;
            day = CollectionUtils.parseInt(dateParts[2], day);
        } else {
            // 默认显示当前日期
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);
        }

        DatePickerDialog datePickDialog = new DateTimePicker(getActivity(), 3,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        String selectedDate = DateFormatUtil.format(year, month, day);
                        // The shown birthday changes only after onResponse reports success and
                        // refreshViews runs.
                        studentPresenter.setMobile(selectedDate);
                    }
                }, year, month, day);

        datePickDialog.setCanceledOnTouchOutside(false);
        datePickDialog.show();
    }

    /**
     * 打开设置学生爱好的界面
     */
    private void openHobbyEditor() {
        Intent input = new Intent();
        input.putExtra(EditTextFragment.EXTRA_TITLE, getString(R.string.module_my_info_hobby));
        input.putExtra(EditTextFragment.EXTRA_CONTENT, student.getHobby());
        input.putExtra(StudentHobbyFragment.EXTRA_STUDENT_ID, student.getId());

        PlaceHolderActivity.startWithIntent(StudentHobbyFragment.class, input);
    }


    private void showNameEditor() {
        InputDialog inputDialog = new InputDialog(getActivity(), new ConfirmListener() {

            @Override
            public void onConfirm(Dialog dialog) {
                InputDialog nameDialog = (InputDialog) dialog;
                String text = nameDialog.getInputText().toString().trim();

                // A blank or whitespace-only name is dropped, and no update is made.
                if (!StringUtils.isEmpty(text)) {
                    studentPresenter.setName(text);
                }
            }

            @Override
            public void onCancel(Dialog dialog) {

            }
        });

        inputDialog.setCancelable(true);
        inputDialog.setCanceledOnTouchOutside(false);
        inputDialog.show();
        inputDialog.setTitle(getString(R.string.module_title_modify_nick));
        // Prefills with the text currently shown, which is the "not set" label when the student
        // has no name.
        inputDialog.setInputText(nameView.getText());
    }

    /**
     * 打开设置学生性别界面
     */
    private void openSexEditor() {
        Intent input = new Intent();
        input.putExtra("object_id", student.getId());

        PlaceHolderActivity.startWithIntent(SexChooseFragment.class, input);
    }

    /**
     * 显示学生基本信息
     */
    private void refreshViews() {
        // Posted to the UI thread so the method can be called from onResponse as well as from
        // onResume.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ImageLoaderUtil.displayRawImage(avatarView, student.getAvatarUrl(), BaseApplication.CHILD_AVATAR_OPTIONS);

                // An empty name, birthday or hobby shows the "not set" label instead of a blank.
                String defaultContent = getString(R.string.common_btn_not_set);
                String childName = student.getName();
                String childBirth = student.getBirthday();
                String childHobby = student.getHobby();

                nameView.setText(StringUtils.isEmpty(childName) ? defaultContent : childName);
                birthdayView.setText(StringUtils.isEmpty(childBirth) ? defaultContent : childBirth);
                hobbyView.setText(StringUtils.isEmpty(childHobby) ? defaultContent : childHobby);
                // 显示子女性别
                sexView.setText(SexChooseFragment.getSexText(student.getSex()));
            }
        });
    }
    /**
     * 请求识别所需权限
     */
    private void requestIdentifyPermissions() {
        // 应用添加使用相机，文件读写权限
        String cameraPermission = "android.permission.CAMERA";
        String externalWritePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
        runWithPermissions(new FaceImportNavigator(student.getId()), cameraPermission,externalWritePermission);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is forwarded to the avatar picker, whatever its request code.
        avatarHelper.handleResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // The picker and presenter are released before the base class tears down the view.
        avatarHelper.release();
        studentPresenter.stop();

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.callerInfo();

        super.onSaveInstanceState(outState);

        // 保存选图状态
        if (avatarHelper != null) {
            // Saves the picker's state so that onRestoreState can hand it back after the fragment
            // is recreated.
            avatarHelper.saveState(outState);
        }
    }

    @Override
    protected void initViews(View parentView) {
        avatarView = (ImageView) parentView.findViewById(R.id.iv_avatar);
        nameView = (TextView) parentView.findViewById(R.id.tv_name);
        birthdayView = (TextView) parentView.findViewById(R.id.tv_birthday);
        hobbyView = (TextView) parentView.findViewById(R.id.tv_hobby);
        sexView = (TextView) parentView.findViewById(R.id.tv_sex);

        // The edit listeners are set only for accounts authorized for this student, so for other
        // accounts these rows do not respond. The identify row below is wired for everyone.
        if (InfoManager.getInstance().getAccountInfo().isAuthorizedFor(student.getId())) {
            // 可编辑孩子信息
            parentView.findViewById(R.id.layout_avatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    avatarHelper.showDialog();
                }
            });

            parentView.findViewById(R.id.layout_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNameEditor();
                }
            });

            parentView.findViewById(R.id.layout_sex).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSexEditor();
                }
            });

            parentView.findViewById(R.id.layout_birthday).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBirthdayPicker();
                }
            });

            parentView.findViewById(R.id.layout_hobby).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHobbyEditor();
                }
            });
        }


        parentView.findViewById(R.id.layout_identify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestIdentifyPermissions();
            }
        });
    }

    @Override
    protected void handleIntent(Intent requestParam) {
        // A null request gives a null id here rather than failing at this point.
        String stuId = (requestParam != null) ?
                requestParam.getStringExtra(EXTRA_STU_ID) : null;

        UserInfo userInfo = InfoManager.getInstance().getAccountInfo();
        student = userInfo.findStudentById(stuId);

        // 初始化头像选择帮助类
        avatarHelper = new AvatarPicker(this, this);

        // 初始化presenter用于更新学生信息
        studentPresenter = new StudentModifyMessage(student.getId());
        studentPresenter.setCallback(this);
    }

    @Override
    public void onResponse(int errorId, Student student) {
        hideLoading();

        if (errorId == 0) {
            // 更新本地学生信息，刷新显示
            this.student.copyFrom(student);
            refreshViews();
        } else {
            showError(errorId);
        }
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        // 恢复图片选择保存的状态
        if (avatarHelper != null) {
            avatarHelper.restoreState(savedState);
        }
    }

    /**
     * The chosen image path is sent as the new avatar, and the avatar shown changes after
     * onResponse reports success.
     */
    @Override
    public void onAvatarSelected(String imagePath) {
        // 更新学生头像
        studentPresenter.setResUrl(imagePath);
    }

    @Override
    public int getTitleRes() {
        return R.string.module_my_info_child;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_child_info;
    }
}
