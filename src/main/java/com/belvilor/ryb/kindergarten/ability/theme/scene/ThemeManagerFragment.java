/*
 * Lists one theme's activities and lets the user rename or delete each. handleIntent parses the
 * theme from the "data" extra into the instance made by the constructor, and the adapter reads
 * that theme's activity list directly, so callbacks only change the model and call
 * notifyDataSetChanged. Edit opens a name dialog leading to updateActivityName; delete asks for
 * confirmation before deleteActivity. Each change is applied locally only after its request
 * reports code 0, and on back the whole theme is returned as a string under "data" with RESULT_OK.
 */
package com.belvilor.ryb.kindergarten.ability.theme.scene;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.dialog.InputDialog;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.theme.activity.ActivityItem;
import com.belvilor.ryb.kindergarten.ability.theme.activity.ActivitySetRequest;
import com.belvilor.ryb.kindergarten.theme.ThemeInfo;

import lib.common.base.util.CollectionUtils;

/**
 * 当个活动主题配置
 */
public class ThemeManagerFragment extends BaseFragment {

    private ThemeInfo theme;

    /**
     * Each request is created on first use, keeps one callback, and is stopped and dropped in
     * onDestroyView.
     */
    private ActivitySetRequest updateRequest;
    private ActivitySetRequest deleteRequest;

    /**
     * Targets read by the callbacks; each new call overwrites them.
     */
    private ActivityItem renamingActivity;
    private String newName;
    private ActivityItem deletingActivity;

    private ThemeManagerAdapter adapter;

    /**
     * The theme is created up front so the adapter and onBackPressed never see null, even before
     * handleIntent fills it.
     */
    public ThemeManagerFragment() {
        theme = new ThemeInfo();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_listview;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        ListView listView = rootView.findViewById(R.id.list_view);
        // The adapter field is set here; the callbacks check it for null before refreshing.
        listView.setAdapter(adapter = new ThemeManagerAdapter());
    }

    @Override
    protected void handleIntent(Intent data) {
        super.handleIntent(data);

        // The JSON under "data" fills the theme made in the constructor; the title bar then shows
        // its name.
        theme.parseJson(data.getStringExtra("data"));
        getTitleBar().setTitle(theme.getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this, the next rename or delete builds a new request and callback.
        if (updateRequest != null) {
            updateRequest.stop();
            updateRequest = null;
        }

        if (deleteRequest != null) {
            deleteRequest.stop();
            deleteRequest = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        // The extra holds the theme with every rename and deletion confirmed here, under the same
        // key handleIntent reads.
        intent.putExtra("data", theme.toString());
        setResult(Activity.RESULT_OK, intent);
        return super.onBackPressed();
    }

    /**
     * Opens a name dialog for the given activity; its trimmed text goes straight to
     * updateActivityName.
     */
    private void showAddDialog(final ActivityItem activity) {
        InputDialog dialog = new InputDialog(getActivity(), new ConfirmListener() {
            @Override
            public void onCancel(Dialog dialog) {
                // do nothing
            }

            @Override
            public void onConfirm(Dialog dialog) {
                String name = ((InputDialog) dialog).getInputText().toString().trim();
                updateActivityName(activity, name);
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setTitle(getString(R.string.module_activity_add_hint));
    }

    private void updateActivityName(final ActivityItem activity, final String name) {
        // The loading dialog stays until the callback hides it, for success and error alike.
        showLoadingDialogRes(R.string.common_requesting);
        // The request and its callback are created on first use and stopped in onDestroyView; the
        // callback renames the activity of the latest call.
        if (updateRequest == null) {
            updateRequest = new ActivitySetRequest();
            updateRequest.setCallback(new CancelableTask.ResponseCallback<ActivityItem>() {
                @Override
                public void onResponse(int rspCd, ActivityItem result) {
                    hideLoading();
                    if (rspCd == 0) {
                        // The stored name, not the returned item, is written to the local
                        // activity.
                        renamingActivity.setName(newName);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // On error the list keeps the old name.
                        ThemeManagerFragment.this.showError(rspCd);
                    }
                }
            });
        }
        renamingActivity = activity;
        newName = name;
        updateRequest.updateActivity(activity.getId(), name);
    }

    private void deleteActivity(final ActivityItem activity) {
        // Same pattern as the rename: loading is shown now and hidden by the callback.
        showLoadingDialogRes(R.string.common_requesting);
        if (deleteRequest == null) {
            deleteRequest = new ActivitySetRequest();
            deleteRequest.setCallback(new CancelableTask.ResponseCallback<ActivityItem>() {
                @Override
                public void onResponse(int rspCd, ActivityItem result) {
                    hideLoading();
                    // The activity of the latest call is removed from the local theme only after
                    // the server confirms the deletion.
                    if (rspCd == 0) {
                        theme.removeActivity(deletingActivity);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ThemeManagerFragment.this.showError(rspCd);
                    }
                }
            });
        }
        deletingActivity = activity;
        deleteRequest.deleteActivity(activity.getId());
    }

    /**
     * 主题管理adapter
     */
    class ThemeManagerAdapter extends BaseAdapter {

        LayoutInflater inflater;

        ThemeManagerAdapter() {
            this.inflater = LayoutInflater.from(ThemeManagerFragment.this.getActivity());
        }

        @Override
        public int getCount() {
            // Row count follows the theme's list, so removals show after notifyDataSetChanged.
            return CollectionUtils.size(theme.getActivities());
        }

        @Override
        public ActivityItem getItem(int position) {
            return theme.getActivities().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as id, so ids shift after a deletion.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; their text and both click listeners are set again below
            // for the current activity.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_theme_act_manager, parent, false);
            }

            final ActivityItem activity = getItem(position);
            TextView nameText = convertView.findViewById(R.id.tv_name);
            nameText.setText(activity.getName());

            convertView.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddDialog(activity);
                }
            });

            // The listener keeps this row's activity until the confirm dialog is answered.
            convertView.findViewById(R.id.btn_delete).setOnClickListener(
                new DeleteClickListener(this, activity));

            return convertView;
        }

        /**
         * 删除button监听
         */
        class DeleteClickListener implements View.OnClickListener {

            ThemeManagerAdapter adapter;
            ActivityItem activity;

            DeleteClickListener(ThemeManagerAdapter adapter, ActivityItem activity) {
                this.adapter = adapter;
                this.activity = activity;
            }

            @Override
            public void onClick(View v) {
                // Nothing is deleted until the confirmation dialog is accepted.
                showConfirmDialog(R.string.module_theme_act_delete_tip, new DeleteConfirmListener(this));
            }

            /**
             * 删除提示确认监听
             */
            class DeleteConfirmListener implements ConfirmListener {

                DeleteClickListener clickListener;

                DeleteConfirmListener(DeleteClickListener clickListener) {
                    this.clickListener = clickListener;
                }

                @Override
                public void onCancel(Dialog dialog) {
                    // do nothing
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    // Deletes the activity captured by the enclosing click listener.
                    deleteActivity(clickListener.activity);
                }
            }
        }
    }

}
