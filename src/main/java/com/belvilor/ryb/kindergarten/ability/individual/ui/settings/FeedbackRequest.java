/*
 * Data handler bound to the "POST_FEEDBACK" message; SuggestionFragment sends a FeedbackEntity
 * through it.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui.settings;

import com.belvilor.app.function.request.DataHandler;

/**
 * [反馈]请求
 *
 */
public class FeedbackRequest extends DataHandler {
    public static final String TYPE = "POST_FEEDBACK";

    public FeedbackRequest() {
        super(TYPE);
    }
}
