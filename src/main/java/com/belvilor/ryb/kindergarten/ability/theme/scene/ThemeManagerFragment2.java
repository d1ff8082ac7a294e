/*
 * Lets the user manage a list of themes that arrives as a JSON array in the "data" extra. Each row
 * shows the theme's name, its activity count and a delete button. Tapping a row opens
 * ThemeManagerFragment with that theme. When it comes back with RESULT_OK, the returned JSON is
 * merged into the entry with the same ID. Delete asks for confirmation, then calls ThemeDelRequest
 * and removes the theme once the server replies. On back, the current list is handed to the caller
 * as JSON, so edits and deletions go back with it.
 */
package com.belvilor.ryb.kindergarten.ability.theme.scene;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.theme.ThemeDelRequest;
import com.belvilor.ryb.kindergarten.theme.ThemeInfo;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.List;

/**
 * 主题管理页面
 *
 */
public class ThemeManagerFragment2 extends BaseFragment {

    /**
     * onActivityResult acts only on results that carry this request code.
     */
    private static final int REQUEST_PICK_ACT = 0x10;

    private ThemeManagerAdapter adapter;

    private ThemeDelRequest deleteService;

    /**
     * Set just before each delete request, and the success callback removes this object from
     * themes. The callback reads this field rather than its own parameter, because it is created
     * only once.
     */
    private ThemeInfo deletingTheme;

    /**
     * Parsed from the "data" extra as a JSON array. It is the list handed back in
     * onBackPressed, so edits and deletions made here reach the caller.
     */
    private List<ThemeInfo> themes;

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_listview;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        ListView listView = (ListView) rootView.findViewById(R.id.list_view);
        adapter = new ThemeManagerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's theme is sent under "data" as the output of its toString(), and the
                // edited theme comes back in the same extra.
                ThemeInfo theme = (ThemeInfo) parent.getAdapter().getItem(position);

                Intent intent = new Intent();
                intent.putExtra("data", theme.toString());
                PlaceHolderActivity.startFragmentForResultWithIntent(ThemeManagerFragment2.this,
                        ThemeManagerFragment.class, intent, REQUEST_PICK_ACT);
            }
        });
    }

    @Override
    protected void handleIntent(Intent myIntent) {
        super.handleIntent(myIntent);

        themes = JsonArrayUtils.parseList(ThemeInfo.class, myIntent.getStringExtra("data"));
    }

    @Override
    public boolean onBackPressed() {
        Intent data = new Intent();
        // The result is set before the base back handling runs, so the list is in place when the
        // page closes. The method returns whatever the base class returns.
        data.putExtra("data", JsonArrayUtils.toJson(themes));
        setResult(Activity.RESULT_OK, data);

        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        if (REQUEST_PICK_ACT == requestCode && null != data) {
            // The returned JSON is first parsed into a temporary object only to read its ID. The
            // matching entry then re-parses the same JSON in place. For example, a result with ID
            // "t2" updates the existing "t2" object in the list, while an ID with no match is
            // dropped and nothing is added.
            ThemeInfo newTheme = new ThemeInfo();
            String json = data.getStringExtra("data");
            newTheme.parseJson(json);

            if (null != themes) {
                for (ThemeInfo theme : themes) {
                    if (StringUtils.isEqual(theme.getId(), newTheme.getId())) {
                        theme.parseJson(json);
                        break;
                    }
                }
            }

            // Guards a result that arrives when initViews has not created the adapter.
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any delete still running and drops the reference, so a later delete creates a new
        // request and callback.
        if (null != deleteService) {
            deleteService.stop();
            deleteService = null;
        }
    }

    @Override
    public int getPageType() {
        return 36;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_theme_act_manager;
    }

    /**
     * 删除主题
     */
    private void deleteTheme(final ThemeInfo theme) {
        // The loading dialog is hidden in the callback, on both success and failure.
        showLoadingDialogRes(R.string.common_requesting);
        if (null == deleteService) {
            deleteService = new ThemeDelRequest();
            deleteService.setCallback(new DataHandler.DataHandlerCallback() {
                @Override
                public void onResult(int errCode) {
                    hideLoading();
                    // On code 0 the deleted theme is removed and the list redrawn. Any other code
                    // is shown through showToastRes and the list is left as it was.
                    if (0 == errCode) {
                        themes.remove(deletingTheme);
                        adapter.notifyDataSetChanged();
                    } else {
                        showToastRes(errCode);
                    }
                }
            });
        }

        deletingTheme = theme;
        deleteService.removeTheme(theme.getId());
    }

    class ThemeManagerAdapter extends BaseAdapter {

        LayoutInflater inflater;

        ThemeManagerAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item ID, since themes has no stable numeric key
            // here.
            return position;
        }

        @Override
        public ThemeInfo getItem(int position) {
            return themes.get(position);
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(themes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_theme_manager, parent, false);
            }

            final ThemeInfo theme = getItem(position);
            TextView nameText = (TextView) convertView.findViewById(R.id.tv_name);
            TextView numText = (TextView) convertView.findViewById(R.id.tv_describe);
            nameText.setText(theme.getName());
            // The activity count is shown only when hasActivities() is true. Otherwise the "none"
            // text is used.
            if (theme.hasActivities()) {
                // The count is the size of the theme's activities list, formatted into the
                // module_theme_desc_acts string.
                numText.setText(getString(R.string.module_theme_desc_acts, CollectionUtils.size(theme.getActivities())));
            } else {
                numText.setText(R.string.module_theme_desc_none);
            }

            View delBtn = convertView.findViewById(R.id.btn_delete);
            // A new listener is bound each time, capturing this row's theme, so a recycled view
            // deletes the theme it now shows and not an earlier one.
            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion starts only from onConfirm, and cancelling just closes the dialog.
                    showConfirmDialog(R.string.module_theme_delete_tip, new ConfirmListener() {
                        @Override
                        public void onCancel(Dialog dialog) {

                        }

                        @Override
                        public void onConfirm(Dialog dialog) {
                            deleteTheme(theme);
                        }
                    });
                }
            });

            return convertView;
        }
    }

}
