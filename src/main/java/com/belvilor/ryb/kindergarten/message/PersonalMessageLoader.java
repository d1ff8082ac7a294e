package com.belvilor.ryb.kindergarten.message;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.logic.ability.AbilityListHandler;
import com.belvilor.app.logic.ability.param.PageRequest;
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
    protected void onParsed(List<PersonalMessage> data) {
    }

    @Override
    protected PageRequest createRequest(String pagingHeader) {
        PageRequest query = new PersonalMessageQuery();
        query.setPageHeader(pagingHeader);

        return query;
    }

    /**
     * Inner class so each page request carries the loader's current type next to the paging
     * header.
     */
    private class PersonalMessageQuery extends PageRequest {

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
