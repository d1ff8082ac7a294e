/*
 * Base screen for editing one text value. handleIntent takes the title and the initial text from
 * the request, and initViews prefills the editor with that text. The finish action shows a loading
 * dialog and passes the editor's text to the subclass's saveContent. The dialog stays up until the
 * subclass hides it.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.ryb.kindergarten.R;
import lib.common.base.util.StringUtils;

/**
 * 请输入文本的Fragment
 *
 */
public abstract class EditTextFragment extends BaseFragment {


    /**
     * 请求参数，显示内容
     */
    public static final String EXTRA_CONTENT = "content";
    /**
     * 请求参数，标题
     */
    public static final String EXTRA_TITLE = "title";
    /**
     * content is filled from the request in handleIntent and used to prefill the editor.
     */
    private String content;
    private EditText editText;


    /**
     * 保存文本信息，由子类实现
     *
     * @param text
     */
    protected abstract void saveContent(String text);

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_edit_text;
    }

    @Override
    protected void initViews(View parentView) {
        super.initViews(parentView);

        editText = (EditText) parentView.findViewById(R.id.edit_text);

        // Prefill happens only if handleIntent has already set content by the time the views are
        // built.
        if (!StringUtils.isEmpty(content)) {
            editText.setText(content);
            // Puts the cursor after the prefilled text instead of at the start.
            editText.setSelection(content.length());
        }
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        SparseArray<View.OnClickListener> rightClickMap = super.getActionListeners();
        // The listener map is keyed by the button label's string resource, so this entry adds a
        // finish action to the ones the base class supplies.
        rightClickMap.put(R.string.common_btn_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed as typed, neither trimmed nor checked, so an empty value also
                // reaches saveContent.
                String content = editText.getText().toString();

                showLoadingDialogRes(R.string.common_requesting);
                saveContent(content);
            }
        });

        return rightClickMap;
    }

    @Override
    protected void handleIntent(Intent requestParam) {
        super.handleIntent(requestParam);

        getTitleBar().setTitle(requestParam.getStringExtra(EXTRA_TITLE));

        content = requestParam.getStringExtra(EXTRA_CONTENT);
    }

}
