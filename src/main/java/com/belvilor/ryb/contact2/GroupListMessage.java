/*
 * Requests the authenticated group list, replacing the default refresh with a single request whose
 * page size is 1000; onDataLoaded does nothing with the result.
 */
package com.belvilor.ryb.contact2;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.component.message.request.BaseRequest;

import java.util.List;

/**
 * Title: GroupListMessage
 */
public class GroupListMessage extends AbilityListHandler<Group> {
    public static final String MESSAGE_TYPE = "MSG_GROUP_LIST";

    public GroupListMessage() {
        super(MESSAGE_TYPE, Group.class, "groupList");

        setAuthRequired(true);
    }

    @Override
    public void refresh() {
        BaseRequest request = createRequest("");

        request.setPageSize(1000);

        sendRequest(request);
    }

    @Override
    protected void onDataLoaded(List<Group> groupList) {
    }
}
