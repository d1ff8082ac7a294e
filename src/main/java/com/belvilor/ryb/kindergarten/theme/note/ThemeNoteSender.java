/*
 * Task sent under MSG_KEY that takes a ThemeNoteInfo and reports its reply as a NoteInfo to the
 * callback that was set.
 */
package com.belvilor.ryb.kindergarten.theme.note;

import com.belvilor.app.common.task.CancelableTask;

import lib.common.base.data.json.JsonArrayUtils;

public class ThemeNoteSender extends CancelableTask<NoteInfo> {
    /**
     * 测评记录提交
     */
    public static final String MSG_KEY = "MSG_THEME_ACTIVITY_EVA_RECORD";

    public ThemeNoteSender() {
        super(MSG_KEY, NoteInfo.class);
    }

    public void send(ThemeNoteInfo headInfo) {
        send((JsonArrayUtils) headInfo);
    }
}
