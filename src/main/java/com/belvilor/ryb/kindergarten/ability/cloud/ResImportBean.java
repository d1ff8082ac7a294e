/*
 * A publish bean that also carries an integer content classify, written to and read from the JSON
 * under the key classify.
 */
package com.belvilor.ryb.kindergarten.ability.cloud;

import com.belvilor.app.util.Logger;
import com.belvilor.ryb.publish.PublishBean;
import com.belvilor.ryb.support.nursery.MomentClassify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: 资源上传bean
 */
public class ResImportBean extends PublishBean {

	/**
	 * 内容分类
	 */
	private int classify;

	public int getClassify() {
		return classify;
	}

	public void setClassify(int classify) {
		this.classify = classify;
	}

	@Override
	public JSONObject toJson() {

		JSONObject json = super.toJson();
		try {
			json.put("classify", getClassify());
		}
		catch (JSONException e) {
			Logger.logException(e);
		}
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		if (json != null) {
			// A missing or unconvertible classify falls back to the code of MomentClassify.OTHER;
			// a null json leaves the field unchanged.
			setClassify(json.optInt("classify", MomentClassify.OTHER.code()));
		}
	}
}
