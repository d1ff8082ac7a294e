/*
 * Defines the authenticated request for the Teacher contact list; onDataLoaded does nothing, and
 * ContactCache receives the results through the callback it attaches.
 */
package com.belvilor.ryb.contact2;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.ryb.d.user.Teacher;

import java.util.List;

public class ContactListMessage extends AbilityListHandler<Teacher> {
    public static final String MESSAGE_TYPE = "MSG_CONTACTS_LIST";

    public ContactListMessage() {
        super(MESSAGE_TYPE, Teacher.class, "contactList");

        setAuthRequired(true);
    }

    @Override
    protected void onDataLoaded(List<Teacher> teacherList) {
    }
}
