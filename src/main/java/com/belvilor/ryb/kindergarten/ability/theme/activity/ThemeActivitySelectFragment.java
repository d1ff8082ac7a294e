/*
 * Lets the user choose a class, then one of its themes, then one activity, and returns that
 * activity to the calling activity. The class dropdown sits on the activity's title bar. Choosing
 * a class loads its themes through dataLoader, whose result builds the list and binds a second
 * dropdown on the in-layout theme text. Choosing a theme fills the list with that theme's
 * activities. Rows toggle a single selection, and a trailing row opens a dialog that creates a new
 * activity through ActivitySetRequest. The confirm action puts the selection into the result
 * intent and finishes.
 */
package com.belvilor.ryb.kindergarten.ability.theme.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.common.task.CancelableTask.ResponseCallback;
import com.belvilor.app.function.request.AbilityListHandler.MessageCallback;
import com.belvilor.app.function.DropdownSelector;
import com.belvilor.app.function.DropdownSelector.ItemSelectListener;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.dialog.InputDialog;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.theme.ThemeInfo;
import com.belvilor.ryb.kindergarten.theme.ThemeListRequest;

import lib.common.base.model.option.OptionItem;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.List;

/**
 * 主题活动选择界面Fragment
 *
 */
public class ThemeActivitySelectFragment extends BaseFragment implements MessageCallback<ThemeInfo>,
        ItemSelectListener {

    /**
     * Despite its name, this dropdown lists the account's classes and is attached to the title bar
     * text.
     */
    private DropdownSelector themeRequester = new DropdownSelector();
    /**
     * Lists the loaded themes on titleView; it is rebound after each theme load and unbound when
     * the class changes.
     */
    private DropdownSelector activityRequester = new DropdownSelector();

    /**
     * Created with the fragment and reused for every class; its callback is attached in
     * setupTitleBar.
     */
    private ThemeListRequest dataLoader = new ThemeListRequest();
    /**
     * Created on the first add and reused; its callback appends each created activity to the
     * current list.
     */
    private ActivitySetRequest addActivityRequest;

    /**
     * The in-layout theme text, separate from the title bar text that carries the class dropdown.
     */
    private TextView titleView;

    private BaseAdapter adapter;
    private ListView listView;

    /**
     * Key of the class whose themes were last requested; picking the same class again does not
     * reload.
     */
    private String selectedKey;
    private ThemeInfo selectedTheme;
    private ActivityItem selectedActivity;
    /**
     * Rows shown by the adapter, replaced by the selected theme's list on each theme change.
     */
    private List<ActivityItem> activities;

    private void confirmSelection() {
        Intent intent = new Intent();
        // With nothing selected the result is still OK, but the intent carries no "data" extra.
        if (selectedActivity != null) {
            // Puts the theme name in front of the activity name, for example "Spring·Kite".
            selectedActivity.setTheme(selectedTheme);

            // The caller receives the item's string form, not the object.
            intent.putExtra("data", selectedActivity.toString());
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void setupListView() {
        // A new adapter is created on each non-empty theme load and replaces the previous one.
        adapter = new ActivityListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                // The last row is the add row and has no backing item, so its type is checked
                // before getItem is called.
                if (adapter.getItemViewType(position) == ActivityListAdapter.VIEW_TYPE_ADD) {
                    showAddActivityDialog();
                } else {
                    ActivityItem item = (ActivityItem) adapter.getItem(position);
                    toggleActivity(item);
                }
            }
        });
    }

    private void showAddActivityDialog() {
        InputDialog inputDialog = new InputDialog(getActivity(), new ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                InputDialog inputDialog = (InputDialog) dialog;
                // Trimmed, so whitespace-only input reaches addActivity as empty and is dropped
                // there.
                String inputContent = inputDialog.getInputText().toString().trim();

                addActivity(inputContent);
            }

            @Override
            public void onCancel(Dialog dialog) {
            }
        });
        inputDialog.setCancelable(true);
        // The back key can dismiss the dialog, but a tap outside it cannot.
        inputDialog.setCanceledOnTouchOutside(false);
        inputDialog.show();

        inputDialog.setTitle(getString(R.string.module_activity_add_hint));
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        SparseArray<View.OnClickListener> buttons = super.getActionListeners();

        buttons.put(R.string.common_txt_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        return buttons;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops theme loading, detaches both dropdowns and stops any pending add request.
        dataLoader.stop();

        activityRequester.unbind();
        themeRequester.unbind();

        if (addActivityRequest != null) {
            addActivityRequest.stop();
            addActivityRequest = null;
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();

        // The class list comes from the logged-in account's info.
        UserInfo userInfo = InfoManager.getInstance().getAccountInfo();

        // A local title bar text, not the titleView field; the class dropdown is attached here.
        TextView titleView = getBaseActivity().getTitleText();
        themeRequester.bindWithIcon(0, titleView, userInfo.getClassList(), this);

        // From here on the loader reports to onResult; a class pick is what starts a load.
        dataLoader.setCallback(this);
    }

    private void addActivity(String activityName) {
        // Empty names are dropped without any message.
        if (StringUtils.isEmpty(activityName)) {
            return;
        }
        if (addActivityRequest == null) {
            addActivityRequest = new ActivitySetRequest();
            addActivityRequest.setCallback(new ResponseCallback<ActivityItem>() {
                @Override
                public void onResponse(int errCode, ActivityItem theActivity) {
                    if (errCode != 0) {
                        showError(errCode);

                        return;
                    }

                    // A successful reply with no item changes nothing.
                    if (theActivity == null) {
                        return;
                    }
                    // A new activity becomes the selection only when nothing is selected yet, but
                    // it is always appended and the list refreshed.
                    if (selectedActivity == null) {
                        selectedActivity = theActivity;
                    }
                    activities.add(theActivity);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        // The activity is created under the theme currently chosen in the dropdown.
        addActivityRequest.addActivity(selectedTheme.getId(), activityName);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_theme_activity_select;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        titleView = (TextView) view.findViewById(R.id.tv_theme);
        listView = (ListView) view.findViewById(R.id.list_view);
    }

    @Override
    public void onItemSelected(OptionItem item) {
        if (item instanceof ClassInfo) {
            // Picking the class that is already loaded does nothing.
            if (!StringUtils.isEqual(selectedKey, item.getKey())) {
                selectedKey = item.getKey();
                dataLoader.loadList(selectedKey, true);

                // The old themes' dropdown is unbound, and the text shows loading until onResult
                // binds it again.
                activityRequester.unbind();
                titleView.setText(R.string.common_loading);
            }
        } else if (item instanceof ThemeInfo) {
            // Theme picks arrive only after onResult has bound activityRequester, which follows
            // setupListView, so adapter is set by now.
            selectedTheme = (ThemeInfo) item;
            // Switching theme replaces the rows with that theme's activities and clears
            // selectedActivity.
            activities = selectedTheme.getActivities();
            selectedActivity = null;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResult(int errCode, List<ThemeInfo> theThemes) {
        if (errCode == 0) {
            // With no themes a not-found message shows, and the list and theme dropdown are not
            // rebuilt.
            if (CollectionUtils.size(theThemes) == 0) {
                titleView.setText(R.string.module_theme_not_found);
            } else {
                setupListView();
                activityRequester.bindWithIcon(0, titleView, theThemes, this);
            }
        } else {
            showError(errCode);
        }
    }

    private void toggleActivity(ActivityItem item) {
        // Compared by identity: tapping the selected row clears it, and any other row replaces it,
        // so at most one is selected.
        if (selectedActivity == item) {
            selectedActivity = null;
        } else {
            selectedActivity = item;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows one row per activity plus a trailing add row, and marks the row whose item is the
     * selected one.
     */
    private class ActivityListAdapter extends BaseAdapter {

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        static final int VIEW_TYPE_ACTIVITY = 0;
        static final int VIEW_TYPE_ADD = 1;

        @Override
        public int getCount() {
            // One extra row for the add entry: 3 activities give a count of 4, and position 3 is
            // the add row.
            return CollectionUtils.size(activities) + 1;
        }

        @Override
        public ActivityItem getItem(int position) {
            return activities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // With two view types, ListView never hands an add row's view to an activity row or
            // the reverse, so convertView can be reused without checking its layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position past the last activity is the add row.
            if (position < CollectionUtils.size(activities)) {
                return VIEW_TYPE_ACTIVITY;
            } else {
                return VIEW_TYPE_ADD;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;

            int viewType = getItemViewType(position);

            if (viewType == VIEW_TYPE_ADD) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_activity_add, parent, false);
                }
                itemView = convertView;
            } else {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_text_select, parent, false);
                }
                itemView = convertView;

                ActivityItem item = getItem(position);
                View selectIcon = itemView.findViewById(R.id.iv_select);
                TextView textView = (TextView) itemView.findViewById(R.id.tv_name);

                textView.setText(item.getName());
                // Selection is re-applied on every bind by identity with selectedActivity, because
                // row views are recycled.
                selectIcon.setSelected(item == selectedActivity);
            }

            return itemView;
        }
    }
}
