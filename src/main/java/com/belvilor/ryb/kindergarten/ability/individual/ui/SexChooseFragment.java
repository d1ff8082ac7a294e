/*
 * Lets the user pick male, female or secret, either for the signed-in account or, when
 * KEY_OBJECT_ID is given, for that student. handleIntent picks the target and a matching modify
 * message. A tap sends the new value and marks that row as pending. onResponse either saves the
 * value into the cached contact and closes, or shows the error and re-enables the list.
 * selectedSex is -1 while nothing is pending, and SexAdapter draws every row from selectedSex and
 * the contact's current sex.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.profile.update.BaseModifyMessage;
import com.belvilor.ryb.kindergarten.profile.update.StudentModifyMessage;
import com.belvilor.ryb.kindergarten.profile.update.UserModifyMessage;
import lib.common.base.util.StringUtils;

/**
 * 性别选择界面
 *
 */
public class SexChooseFragment extends BaseFragment implements CancelableTask.ResponseCallback<ContactItem> {

    /**
     * Extra holding a student id; when it is missing or empty, the signed-in user is edited
     * instead.
     */
    public static final String KEY_OBJECT_ID = "object_id";

    // 性别类型
    private static final int[] SEX_VALUES = new int[]{0, 1, 2};

    private BaseModifyMessage sexEditor;

    // 当前选中的性别
    private int selectedSex;

    private ContactItem user;
    private BaseAdapter adapter;

    /**
     * 根据性别的值，输出字符串值
     *
     * @param sex 性别的值
     * @return 性别的文本名称
     */
    public static String getSexText(int sex) {
        Context ctx = AppEnvInitializer.getInstance().getContext();
        if (ctx == null) {
            return "";
        }
        // Value 1 maps to female and 0 to male; 2 and any other value map to the "secret" text.
        // Without an app context the result is an empty string.
        if (sex == 1) {
            return ctx.getString(R.string.common_text_sex_female);
        } else if (sex == 0) {
            return ctx.getString(R.string.common_text_sex_male);
        } else {
            return ctx.getString(R.string.common_text_sex_secret);
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.module_title_choose_sex;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_listview;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (sexEditor != null) {
            sexEditor.stop();
            sexEditor = null;
        }
    }

    @Override
    protected void initViews(View layoutView) {
        super.initViews(layoutView);

        // 布局列表
        ListView listView;
        listView = (ListView) layoutView.findViewById(R.id.list_view);

        // 列表源适配器
        adapter = new SexAdapter();
        listView.setAdapter(adapter);

        // 项目选中
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While a request is pending, further taps are ignored.
                if (selectedSex >= 0) {
                    return;
                }

                selectedSex = SEX_VALUES[position];
                // Picking the current value closes the screen without sending a request, for
                // example tapping position 0 when getSex() is already 0.
                if (selectedSex == user.getSex()) {
                    finish();
                    return;
                }

                sexEditor.setSex(selectedSex);
                // Redraws the list so the chosen row shows its progress bar and the other rows
                // show as unchecked.
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        String userId = intent.getStringExtra(KEY_OBJECT_ID);
        if (StringUtils.isEmpty(userId)) {
            sexEditor = new UserModifyMessage();
            user = InfoManager.getInstance().getAccountInfo();
        } else {
            sexEditor = new StudentModifyMessage(userId);
            user = InfoManager.getInstance().getAccountInfo().findStudentById(userId);
        }

        // A student id that matches no student falls back to an empty ContactItem, so later getSex
        // calls have an object to read.
        if (user == null) {
            user = new ContactItem();
        }

        sexEditor.setCallback(this);

        // Starts with no pending choice, so rows show the current sex as checked.
        selectedSex = -1;
    }

    @Override
    public void onResponse(int code, ContactItem object) {
        if (code == 0) {
            // The new value is written into the cached contact only after the server accepts it.
            user.setSex(selectedSex);
            finish();
        } else {
            showError(code);
            // Clearing the pending value and redrawing puts the check mark back on the current sex
            // and accepts taps again.
            selectedSex = -1;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 展示列表数据的适配器
     *
     */
    private class SexAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return SEX_VALUES.length;
        }

        @Override
        public String getItem(int position) {
            return getSexText(SEX_VALUES[position]);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_sex_choose, null);
            }

            View imgMark;
            View imgProgress;
            imgMark = convertView.findViewById(R.id.iv_mark);
            imgProgress = convertView.findViewById(R.id.progress_bar);

            TextView sextText;
            sextText = (TextView) convertView.findViewById(R.id.tv_sex);
            sextText.setText(getItem(position));

            // Three states: the pending row shows progress with a transparent mark; while
            // something is pending, the other rows show unchecked; otherwise the current sex is
            // checked and the rest use the selectable drawable.
            if (selectedSex == SEX_VALUES[position]) {
                imgProgress.setVisibility(View.VISIBLE);
                imgMark.setBackgroundResource(R.color.transparent);
            } else {
                imgProgress.setVisibility(View.GONE);
                if (selectedSex >= 0) {
                    imgMark.setBackgroundResource(R.drawable.image_sel_check_btn_unchecked);
                } else if (SEX_VALUES[position] == user.getSex()) {
                    imgMark.setBackgroundResource(R.drawable.image_sel_check_btn_checked);
                } else {
                    imgMark.setBackgroundResource(R.drawable.sel_img_sel_check_btn);
                }
            }

            return convertView;
        }

    }

}
