/*
 * Screen for writing and publishing a notice. It collects a title and content, lets the user pick
 * a range through RangeSelectFragment, uploads the selected images and then sends the NoticeDraft.
 * submit checks the input and then either sends the draft at once or starts an UploadTaskList,
 * whose completion sends the draft with the uploaded resources. The draft, uploadTask and
 * publishRequest fields are shared across these steps. A non-null uploadTask blocks a second
 * upload, and the field is cleared on an upload failure or a publish failure so the user can
 * retry.
 */
package com.belvilor.ryb.kindergarten.bulletin.range;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.core.asynctask.AsyncSubTask;
import com.belvilor.app.core.asynctask.CompositeTask;
import com.belvilor.app.core.asynctask.EditableTask;
import com.belvilor.app.core.asynctask.TaskStatus;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.plugin.image.select.MediaScanner;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.app.view.widget.PropertyItemView;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.p.media.ImageResource;
import com.belvilor.ryb.d.p.media.UploadTask;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.widget.ListHelper;
import com.belvilor.ryb.support.resource.query.PhotoAddGridView;

import com.belvilor.base.bean.json.MsgJsonBody;
import lib.common.base.model.PhotoInfo;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告|通知|通告发布
 */
@SuppressWarnings("rawtypes")
public class NoticePublishFragment extends BaseFragment implements CancelableTask.ResponseCallback<MsgJsonBody> {

    // 通知发布指定班级或学生请求码
    public static final int REQUEST_CODE_RANGE = 0x0010;

    private EditText titleInput;
    private EditText contentInput;
    private PhotoAddGridView photoGrid;

    /**
     * Shows the label and value text of the chosen range; applyRangeResult rewrites both on each
     * picker result.
     */
    private PropertyItemView rangeView;

    // 文件上传任务
    private UploadTaskList uploadTask;
    /**
     * Created lazily in submit and reused by later submits. onDestroyView stops it and nulls it,
     * and that null also tells a finishing upload not to send.
     */
    private NoticePublishRequest publishRequest;

    // 待发布草稿
    private NoticeDraft draft = new NoticeDraft();

    /**
     * 打开指定班级或班级学生发布范围选择页面
     */
    private void openRangePicker() {
        // The intent carries the previous selection so the picker can show it. With type -1, no
        // range extras are added.
        Intent request = new Intent();

        if (draft.getType() == 3) {
            // 指定班级，选择需要发布的班级
            request.putExtra("range_type", 3);

            List<ClassStudentRange> clsList = draft.getClassList();
            // Classes are passed only when an earlier selection exists, each by its key text.
            if (CollectionUtils.size(clsList) > 0) {
                // 传递上次选择的班级结果
                ArrayList<String> selectedClasses = new ArrayList<>(clsList.size());
                for (ClassStudentRange item : clsList) {
                    selectedClasses.add(item.getKeyText());
                }
                request.putStringArrayListExtra("list_cls_id", selectedClasses);
            }
        } else if (draft.getType() == 5) {
            // 指定班级学生，默认是根据班级选择
            request.putExtra("range_type", 5);

            List<ClassStudentRange> clsList = draft.getClassList();
            // 取第一个班级
            if (CollectionUtils.size(clsList) > 0) {
                // Type 5 drafts hold one class, because applyRangeResult builds a one-element
                // list. So only index 0 is read, and it goes as a single string rather than a
                // list, together with its students' ids.
                ClassStudentRange range = clsList.get(0);
                request.putExtra("list_cls_id", range.getKeyText());

                // 上次选择的学生
                ArrayList<String> studentIds = new ArrayList<>();
                for (ContactItem stud : range.getItems()) {
                    studentIds.add(stud.getId());
                }
                request.putStringArrayListExtra("list_stud_id", studentIds);
            }
        } else if (draft.getType() == 0) {
            // 全校发布
            request.putExtra("range_type", 0);
        }

        // The result returns through onActivityResult under REQUEST_CODE_RANGE.
        PlaceHolderActivity.startFragmentForResultWithIntent(this, RangeSelectFragment.class, request, REQUEST_CODE_RANGE);
    }

    private void submit() {
        String text = titleInput.getText().toString();
        // Checks run in order: title, then content, then range. Each failure focuses or opens the
        // matching input and returns before anything is shown or sent.
        if (StringUtils.isEmpty(text)) {
            focusView(titleInput);
            ToastUtils.show(getActivity(), R.string.module_notice_pub_title_hint);
            return;
        }
        String content = contentInput.getText().toString();
        if (StringUtils.isEmpty(content)) {
            focusView(contentInput);
            ToastUtils.show(getActivity(), R.string.module_notice_pub_content_hint);
            return;
        }

        // A negative type means no range has been picked: handleIntent sets -1, and so does a
        // picker result without range_type. The picker opens instead of publishing.
        if (draft.getType() < 0) {
            openRangePicker();
            ToastUtils.show(getActivity(), R.string.module_notice_pub_range_tip);
            return;
        }

        // The text is copied in before the upload guard, so a second tap while uploading still
        // puts the latest edits into the draft that onAllSubTasksDone will send.
        draft.setTitle(text);
        draft.setContent(content);

        showLoadingDialogRes(R.string.common_uploading);

        // 上传任务没有处理完成
        if (uploadTask != null) {
            return;
        }

        // 请求不存在时创建
        if (publishRequest == null) {
            publishRequest = new NoticePublishRequest();
            publishRequest.setCallback(this);
        }

        // 检测是否需要上传文件
        List<PhotoInfo> photoInfoList = photoGrid.getSelectPhotos();
        // With no photos, the draft is sent at once with resources cleared, so nothing from an
        // earlier attempt is carried along.
        if (CollectionUtils.size(photoInfoList) == 0) {

            showLoadingDialogRes(R.string.common_publishing);
            draft.setResources(null);
            publishRequest.send(draft);

            return;
        }

        uploadTask = new UploadTaskList();

        // 添加需要上传的图片内容
        for (PhotoInfo info : photoInfoList) {
            // Only MediaScanner entries supply a path to upload; other PhotoInfo objects are
            // skipped.
            if (info instanceof MediaScanner) {
                MediaScanner media = (MediaScanner) info;
                // 上传选中的图片
                ImageResource item = new ImageResource(media.getPath());
                UploadTask uploadFile = new UploadTask(item);
                uploadTask.addSubTask(uploadFile);
            }
        }

        // Results arrive in UploadTaskList's callbacks, and the draft is sent from
        // onAllSubTasksDone.
        uploadTask.execute();
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        SparseArray<View.OnClickListener> actions = super.getActionListeners();
        // The publish action is keyed by its string resource id and runs submit.
        actions.put(R.string.common_text_publish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return actions;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (null != savedInstanceState) {
            // Restores the draft string that onSaveInstanceState stored under "pub_bean".
            draft.parseJson(savedInstanceState.getString("pub_bean"));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code belongs to the photo grid's picker and is passed on to it.
        if (requestCode == REQUEST_CODE_RANGE) {
            // 设置校园发布范围回调
            if (resultCode != Activity.RESULT_OK || null == data) {
                return;
            }
            applyRangeResult(data);
        } else {
            photoGrid.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the listener keeps onResult and onProgress away from the destroyed views. The
        // task itself keeps running, but onAllSubTasksDone finds publishRequest null and sends
        // nothing.
        if (null != uploadTask) {
            uploadTask.setListener(null);
            uploadTask = null;
        }

        if (null != publishRequest) {
            publishRequest.stop();
            publishRequest = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 保存通知草稿
        outState.putString("pub_bean", draft.toString());

        // The saved draft holds title and content only as of the last submit, because the inputs
        // are copied into it only there. The range is current, since applyRangeResult writes it
        // straight into the draft.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews(View conentView) {
        super.initViews(conentView);

        titleInput = (EditText) conentView.findViewById(R.id.title_input_et);
        contentInput = (EditText) conentView.findViewById(R.id.content_input_et);

        rangeView = (PropertyItemView) conentView.findViewById(R.id.view_pub_range);

        photoGrid = (PhotoAddGridView) conentView.findViewById(R.id.view_photo_add);
        // The grid's own picker results are handed back to it in onActivityResult.
        photoGrid.attachHost(this);
        rangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRangePicker();
            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // -1 marks the range as not chosen, so the first submit opens the picker.
        draft.setType(-1);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_publish_bulletin;
    }

    /**
     * 上传任务列表
     */
    private class UploadTaskList extends EditableTask implements CompositeTask.TaskListener<CompositeTask> {

        /**
         * Collects successful ResourceInfo results in the order they finish. The list becomes the
         * draft's resources.
         */
        List<ResourceInfo> uploadedItems;

        UploadTaskList() {
            super(0);
            uploadedItems = new ArrayList<ResourceInfo>();
            // The task is its own listener for results and progress; onDestroyView removes it.
            setListener(this);
        }

        @Override
        protected void onSubTaskFinished(AsyncSubTask subTask, Object result) {
            // Failed sub-tasks and non-ResourceInfo results are dropped, so the draft can carry
            // fewer resources than there were photos. super is still called for every sub-task.
            if (subTask.isInStatus(TaskStatus.SUCCESS) && result instanceof ResourceInfo) {
                uploadedItems.add((ResourceInfo) result);
            }
            super.onSubTaskFinished(subTask, result);
        }

        @Override
        protected void onAllSubTasksDone() {
            // Posted to the UI thread because it touches the dialog and the draft that submit also
            // writes.
            TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This is null after onDestroyView, so an upload that finishes after the view
                    // is gone sends nothing.
                    if (publishRequest == null) {
                        return;
                    }
                    showLoadingDialogRes(R.string.common_publishing);
                    draft.setResources(uploadedItems);
                    publishRequest.send(draft);
                }
            });
        }

        @Override
        protected void writeToJson(JSONObject json) throws JSONException {
            // The task is not saved. A recreated fragment starts with uploadTask null, and submit
            // uploads again.
            Logger.warn("should not save instance.");
        }

        @Override
        protected void readFromJson(JSONObject json) {
            Logger.warn("should not restore instance.");
        }

        @Override
        public void onResult(CompositeTask task, Object arg1) {
            // Only failure is handled here. On success the draft is sent from onAllSubTasksDone,
            // and uploadTask stays set until a publish failure or destruction.
            if (isInStatus(TaskStatus.FAILED)) {
                uploadTask = null;
                // 文件上传失败处理，提示后，用户可自行重新尝试发布
                hideLoading();
                ToastUtils.show(getActivity(), R.string.error_common_upload_fail);
            }
        }

        @Override
        public void onProgress(CompositeTask task, int percent) {
            // For percent 45, the dialog shows the uploading text followed by ":45%".
            showLoadingDialog(String.format(Locale.getDefault(), "%s:%d%%", getString(R.string.common_uploading),
                    percent));
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.module_title_notice_publish;
    }

    @Override
    public void onResponse(int result, MsgJsonBody sendbody) {

        // The dialog is hidden for both outcomes.
        hideLoading();

        // A result of 0 is treated as success, and the screen closes.
        if (result == 0) {
            ToastUtils.show(getActivity(), R.string.common_publish_success);
            finish();
        } else {
            // 发送失败，允许重新上传
            uploadTask = null;
            showError(result);
        }
    }

    /**
     * 使用发布范围
     *
     * @param result
     */
    private void applyRangeResult(Intent result) {
        // View and draft are reset first, so a result without usable data leaves an empty range
        // rather than the old one.
        rangeView.setValueText(null);
        rangeView.setKeyText(getString(R.string.module_notice_pub_range_hint));
        draft.setClassList((List<ClassStudentRange>) null);

        // A missing range_type gives -1, which submit treats as unchosen.
        draft.setType(result.getIntExtra("range_type", -1));

        if (draft.getType() == 3) {
            // 选择了特定的班级
            List<String> clsIds = result.getStringArrayListExtra("list_cls_id");
            // Example: for ids "a" and "b" where only "a" is found in the account, the draft keeps
            // both ids but the view shows only a's class name.
            if (CollectionUtils.size(clsIds) > 0) {
                UserInfo userInfo = InfoManager.getInstance().getAccountInfo();

                List<String> clsNames = new ArrayList<String>(clsIds.size());
                List<ClassStudentRange> clsList = new ArrayList<ClassStudentRange>(clsIds.size());
                ClassStudentRange classs;
                ClassInfo clsInfo;
                // 将班级转换为名称
                for (String id : clsIds) {
                    classs = new ClassStudentRange();
                    classs.setKey(id);
                    clsList.add(classs);

                    clsInfo = userInfo.findClassById(id);
                    if (null != clsInfo) {
                        clsNames.add(clsInfo.getClassName());
                    }
                }
                draft.setClassList(clsList);

                rangeView.setValueText(ListHelper.joinStrings(clsNames));
                rangeView.setKeyText(getString(R.string.module_notice_label_class));
            }
        } else if (draft.getType() == 5) {
            // 指定班级学生列表
            String clsId = result.getStringExtra("list_cls_id");
            // Without a class id, the draft keeps type 5 with a null class list and the view keeps
            // the reset hint.
            if (!StringUtils.isEmpty(clsId)) {
                ClassStudentRange classs = new ClassStudentRange();
                classs.setKey(clsId);

                ArrayList<String> studsId = result.getStringArrayListExtra("list_stud_id");
                // Students are built with ids only; the names shown come separately from
                // "list_stud_name".
                if (CollectionUtils.size(studsId) > 0) {
                    List<ContactItem> studList = new ArrayList<ContactItem>(studsId.size());
                    // 学生列表
                    Student stud;
                    for (String id : studsId) {
                        stud = new Student();
                        stud.setId(id);
                        studList.add(stud);
                    }
                    classs.replaceItems(studList);
                }
                // A single-element list, which openRangePicker relies on when it reads index 0.
                List<ClassStudentRange> clazzsIdName = new ArrayList<ClassStudentRange>(1);
                clazzsIdName.add(classs);

                draft.setClassList(clazzsIdName);
                ArrayList<String> clsNames = result.getStringArrayListExtra("list_stud_name");
                // 显示选择的学生名称
                rangeView.setValueText(ListHelper.joinStrings(clsNames));
                rangeView.setKeyText(getString(R.string.module_notice_label_define));
            }
        } else if (draft.getType() == 0) {
            // 发布到全校
            rangeView.setKeyText(getString(R.string.module_notice_label_school));
        }
    }
}
