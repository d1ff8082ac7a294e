/*
 * Edits one student's hobby using the shared text editor screen. handleIntent creates a
 * StudentModifyMessage for the student id in the request, and saveContent passes the typed text to
 * it. onResponse hides the loading dialog the base class showed. On success it copies the returned
 * hobby onto the account's matching student and closes the screen; otherwise it shows the error.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui;

import android.content.Intent;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.kindergarten.profile.update.StudentModifyMessage;
import lib.common.base.util.StringUtils;

/**
 * 保存学生爱好Fragment
 *
 */
public class StudentHobbyFragment extends EditTextFragment implements CancelableTask.ResponseCallback<Student> {

    /**
     * 请求参数，学生id
     */
    public static final String EXTRA_STUDENT_ID = "student";

    private String studentId;
    private StudentModifyMessage presenter;

    @Override
    protected void saveContent(String content) {
        if (presenter != null) {
            // 请求更新学生爱好
            presenter.setValiCode(content);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (presenter != null) {
            presenter.stop();
            // Cleared after stopping, so any later saveContent call does nothing.
            presenter = null;
        }
    }

    @Override
    protected void handleIntent(Intent requestParam) {
        super.handleIntent(requestParam);

        studentId = requestParam.getStringExtra(EXTRA_STUDENT_ID);
        // An empty id creates no presenter, and then saveContent does nothing.
        if (!StringUtils.isEmpty(studentId)) {
            presenter = new StudentModifyMessage(studentId);
            presenter.setCallback(this);
        }
    }

    @Override
    public void onResponse(int errorId, Student student) {
        hideLoading();
        if (errorId == 0) {
            Student local = InfoManager.getInstance().getAccountInfo().findStudentById(studentId);
            // If the account has no matching student, the hobby copy is skipped, but the screen
            // still closes.
            if (local != null) {
                local.setHobby(student.getHobby());
            }

            finish();
        } else {
            showError(errorId);
        }
    }

}
