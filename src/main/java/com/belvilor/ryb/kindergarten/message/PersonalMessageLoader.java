package com.belvilor.ryb.kindergarten.message;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.component.message.request.BaseRequest;
import com.belvilor.app.util.Logger;

public class PersonalMessageLoader extends AbilityListHandler<PersonalMessage> {

    public static final String EVENT_LIST = "MSG_PERSONAL_MESSAGES";

    /**
     * Read when the query is serialised, so it must be set before refresh starts a request.
     */
    private int            type;

    public PersonalMessageLoader() {
        super(EVENT_LIST, PersonalMessage.class, "personalMsgList");
    }


    /**
     * Sets the filter before refreshing, so the first request already carries the new type.
     */
    public void loadType(int type) {
        this.type = type;
        refresh();
    }

    /**
     * Parsed pages are used as they arrive, with no post-processing.
     */
    @Override
    protected void onDataLoaded(List<PersonalMessage> data) {
    }

    @Override
    protected BaseRequest createRequest(String pagingHeader) {
        BaseRequest query = new PersonalMessageQuery();
        query.setKey(pagingHeader);

        return query;
    }

    /**
     * Inner class so each page request carries the loader's current type next to the paging
     * header.
     */
    private class PersonalMessageQuery extends BaseRequest {

        @Override
        public JSONObject toJson() {
            JSONObject object = super.toJson();

            try {
                object.put("type", type);
            }
            catch (JSONException e) {
                Logger.logException(e);
            }

            return object;
        }
    }
}
