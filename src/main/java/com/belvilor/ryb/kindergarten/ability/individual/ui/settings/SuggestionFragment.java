/*
 * Feedback form: the user types a suggestion and an optional contact, and the title bar's send
 * action calls submitFeedback. submitFeedback checks the trimmed content, packs content, contact
 * and the current time into a FeedbackEntity, and sends it through one reused FeedbackRequest
 * while a loading dialog shows. onResult hides the dialog. On success it finishes the hosting
 * activity; on failure it keeps the form open and shows a failure toast.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui.settings;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import com.belvilor.app.function.request.DataHandler.DataHandlerCallback;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.ryb.kindergarten.R;

import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.Date;

/**
 * 意见反馈界面
 *
 */
public class SuggestionFragment extends BaseFragment implements DataHandlerCallback {

    private EditText suggestionInput;
    private EditText contactInput;
    /**
     * Created on the first send and reused on later attempts; stopped and cleared in
     * onDestroyView.
     */
    private FeedbackRequest feedbackRequest;

    private void submitFeedback() {
        // The contact is sent as typed, untrimmed and possibly empty; only the content is
        // required.
        String contact = contactInput.getText().toString();
        String content = suggestionInput.getText().toString().trim();

        // Whitespace-only content counts as empty: the field gets focus, a toast explains, and
        // nothing is sent.
        if (StringUtils.isEmpty(content)) {
            focusView(suggestionInput);

            ToastUtils.show(getActivity(), R.string.common_tip_content_empty);
            return;
        }

        FeedbackEntity feedback = new FeedbackEntity();

        feedback.setContent(content);
        feedback.setContact(contact);
        feedback.setFeedbackTime(DateFormatUtil.format(new Date()));

        // The callback is attached only when the handler is created, because the same instance is
        // kept.
        if (feedbackRequest == null) {
            feedbackRequest = new FeedbackRequest();
            feedbackRequest.setCallback(this);
        }

        feedbackRequest.send(feedback);

        showLoadingDialogRes(R.string.common_sending);
    }

    @Override
    protected void initViews(View view) {

        super.initViews(view);

        suggestionInput = view.findViewById(R.id.suggestion);
        contactInput = view.findViewById(R.id.contact);
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        SparseArray<View.OnClickListener> buttons = super.getActionListeners();

        // Adds a send button, keyed by its label resource, to the base class's action buttons.
        buttons.put(R.string.common_text_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        return buttons;
    }

    @Override
    public void onDestroyView() {
        if (feedbackRequest != null) {
            feedbackRequest.stop();
            feedbackRequest = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResult(int errCode) {
        Activity activity = getActivity();
        // Once the fragment is detached there is no activity, and the result is ignored, the
        // loading dialog included.
        if (activity != null) {
            if (errCode == 0) {
                hideLoading();
                // The toast uses the finishing activity's context and is shown after finish has
                // been requested.
                activity.finish();
                ToastUtils.show(activity, R.string.module_feedback_success);
            } else {
                hideLoading();
                ToastUtils.show(activity, R.string.module_feedback_fail);
            }
        }
    }

    @Override
    public int getPageType() {
        return 8;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_title_suggestion;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_suggestion;
    }
}
