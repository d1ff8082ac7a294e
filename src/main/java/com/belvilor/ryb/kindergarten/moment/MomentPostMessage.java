/*
 * Publish task for a class moment, given both the modify and post message names. A restored task
 * reads its bean back as MomentExtraInfo. createMomentInfo rebuilds a MomentInfo from that bean
 * and the task's resources, and onEdit opens the publish page with it.
 */
package com.belvilor.ryb.kindergarten.moment;

import android.content.Intent;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.db.TreeTask;
import com.belvilor.ryb.publish.PublishTask;

import java.util.Date;

import org.json.JSONObject;

import lib.common.base.util.time.DateFormatUtil;

/**
 * 课堂时刻发布消息
 * 
 */
public class MomentPostMessage extends PublishTask {

	public static final String MSG_POST_NAME = "MSG_CLASS_DYNAMIC_POST";

	public static final String MSG_MOD_NAME = "MSG_CLASS_DYNAMIC_MOD";

	/**
	 * 构方方法
     * 
     */
    public MomentPostMessage() {
        // Used for a fresh post (the number 258 goes to the base); the second constructor restores
        // a task from a stored TreeTask.
        super(258, MSG_MOD_NAME, MSG_POST_NAME);
    }

    /**
     * 构方方法
     * 
     */
    public MomentPostMessage(TreeTask task) {
        super(task, MSG_MOD_NAME, MSG_POST_NAME);
    }

	@Override
	public boolean isEditable() {
		return true;
	}

	public MomentInfo createMomentInfo() {

		MomentInfo moment = new MomentInfo();
		moment.fillFrom(bean);
		// A new post (no anchor) takes the task's id; an edit keeps the bean's anchor.
		moment.setId(isAnchorEmpty() ? getId() : bean.getAnchor());
		moment.setItems(collectResources());
		
		// The post time is the task's creation time formatted as a date, not the time the server
		// accepts it.
		moment.setPostTime(DateFormatUtil.format(new Date(getCreateTime())));
		return moment;
	}

	@Override
	protected void readFromJson(JSONObject jObj) {
		super.readFromJson(jObj);

		MomentExtraInfo moment = new MomentExtraInfo();
		// A missing "bean" object gives null, which MomentExtraInfo.fromJson skips after the base
		// call, leaving classify and the switch at 0.
		moment.fromJson(jObj.optJSONObject("bean"));
		
		setBean(moment);
	}

	@Override
	public void onEdit() {
		Intent intent = new Intent();
		
		MomentInfo moment = createMomentInfo();
		// The id set by createMomentInfo is cleared, so the publish page gets the moment without
		// one.
		moment.setId((String) null);
		
		intent.putExtra("x_anchor", moment.toString());
		PlaceHolderActivity.startWithIntent(MomentPublishFragment.class, intent);

	}

}
