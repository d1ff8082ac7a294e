/*
 * Publish task of type 261 that carries a CompletionSubmit bean. It is built fresh by the edit
 * page or restored from a stored TreeTask, in which case readFromJson rebuilds the bean from the
 * "bean" object. buildCompletion turns the bean into a CompletionItem so that the list loader can
 * show the upload while it runs. onEdit reopens the edit page with that completion minus its id.
 */
package com.belvilor.ryb.kindergarten.parentage.completion;

import android.content.Intent;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.db.TreeTask;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.publish.PublishTask;

import java.util.Date;

import org.json.JSONObject;

import lib.common.base.util.time.DateFormatUtil;

/**
 * 游戏完成上传控制器
 */
public class CompletionPostMessage extends PublishTask {

    /** 消息: 游戏完成上传 */
    public static final String POST_MESSAGE = "MSG_PARENTAGE_COMPLETION_POST";
    /** 消息: 游戏完成修改 */
    public static final String MOD_MESSAGE = "MSG_PARENTAGE_COMPLETION_MOD";

    @Override
    public boolean isEditable() {
        return true;
    }

    /**
     * 游戏完成上传控制器
     */
    public CompletionPostMessage() {
        // Both the modify and the post message are passed; the base class chooses between them.
        super(261, MOD_MESSAGE, POST_MESSAGE);
    }

    /**
     * 从任务记录恢复上传控制器
     */
    public CompletionPostMessage(TreeTask record) {
        super(record, MOD_MESSAGE, POST_MESSAGE);
    }

    @Override
    protected void readFromJson(JSONObject json) {
        super.readFromJson(json);

        CompletionSubmit item = new CompletionSubmit();
        // The stored bean is read from the "bean" object of the record's JSON.
        item.fromJson(json.optJSONObject("bean"));

        setBean(item);
    }

    /**
     * 获取当前账号的默认学生
     */
    private Student getCurrentStudent() {
        UserInfo user = InfoManager.getInstance().getAccountInfo();

        // Items still being published are always shown under the account's default student.
        return user.getDefaultStudent();
    }

    /**
     * 构建作品信息
     */
    public CompletionItem buildCompletion() {
        CompletionSubmit item = (CompletionSubmit)bean;

        CompletionItem completion = new CompletionItem();
        completion.fillFrom(item);

        // Without an anchor the item takes the task's own id, which
        // CompletionListLoader.onPublished later looks up; with one it takes the existing
        // completion id.
        completion.setId(isAnchorEmpty() ? getId() : item.getAnchor());
        completion.setTaskId(item.getParentageTaskId());
        completion.setItems(collectResources());

        // The post time shown while uploading is the task's creation time.
        completion.setPostTime(DateFormatUtil.format(new Date(getCreateTime())));
        completion.setStudent(getCurrentStudent());

        return completion;
    }

    @Override
    public void onEdit() {
        Intent intent = new Intent();

        CompletionItem completion = buildCompletion();
        // With the id cleared, the edit page receives only the content and no completion id.
        completion.setId((String)null); // 清除发布ID

        intent.putExtra("x_anchor", completion.toString());

        // 打开编辑页
        PlaceHolderActivity.startWithIntent(CompletionEditFragment.class, intent);
    }
}
