/*
 * Holds one feedback submission (content, contact and time) and writes it into the JSON object
 * built by the base class. SuggestionFragment fills it through the setters and sends it with
 * FeedbackRequest.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui.settings;

import com.belvilor.app.util.Logger;

import lib.common.base.data.json.JsonArrayUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈实体
 *
 */

public class FeedbackEntity extends JsonArrayUtils {

    /**
     * 联系方式
     */
    private String contact;

    /**
     * 反馈内容
     */
    private String content;

    /**
     * 反馈时间
     */
    private String feedbackTime;

    @Override
    public JSONObject toJson() {

        // Starts from the base class's object, so its keys are kept and these three are added on
        // top.
        JSONObject jsonObject = super.toJson();

        // org.json's put removes the key when the value is null, so an unset field is left out of
        // the object.
        try {
            jsonObject.put("content", content);
            jsonObject.put("contact", contact);
            jsonObject.put("feedbackTime", feedbackTime);
        }
        catch (JSONException e) {
            // A failure is only logged, and the object is returned as far as it was filled.
            Logger.logException(e);
        }

        return jsonObject;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFeedbackTime(String feedbackTime) {
        this.feedbackTime = feedbackTime;
    }

    public String getContact() {
        return contact;
    }

    public String getContent() {
        return content;
    }

    public String getFeedbackTime() {
        return feedbackTime;
    }
}
