/*
 * A publish task for resource imports, sent under the MSG_RES_IMPORT name. When it reads itself
 * from JSON, it rebuilds its bean as a ResImportBean from the nested bean object, so the classify
 * value is kept.
 */
package com.belvilor.ryb.kindergarten.ability.cloud;

import com.belvilor.app.db.TreeTask;
import com.belvilor.ryb.publish.PublishTask;

import org.json.JSONObject;

/**
 * @desc: 资源导入消息
 */
public class ResImportMessage extends PublishTask {

	public static final String RES_IMPORT_MSG = "MSG_RES_IMPORT";

	public ResImportMessage() {
		super(262, RES_IMPORT_MSG, RES_IMPORT_MSG);
	}

	public ResImportMessage(TreeTask treeTask) {
		super(treeTask, RES_IMPORT_MSG, RES_IMPORT_MSG);
	}

	@Override
	protected void readFromJson(JSONObject json) {
		super.readFromJson(json);

		ResImportBean bean = new ResImportBean();
		bean.fromJson(json.optJSONObject("bean"));
		setBean(bean);
	}
}
