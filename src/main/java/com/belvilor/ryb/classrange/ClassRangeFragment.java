/*
 * Lets the user choose which of their classes an item is visible to, and returns that choice to
 * the calling activity. handleIntent builds the class list from the account's classes, seeds the
 * selection from the intent and reads the mode. initViews reads selectMode and classes, which only
 * handleIntent sets, so handleIntent must run first for the mode and list to take effect. List
 * taps toggle single ids, the public and private rows replace the whole selection, and
 * refreshSelectState keeps the two rows in step with the ids. The confirm action returns the ids
 * and, outside select mode, a range type taken from the rows.
 */
package com.belvilor.ryb.classrange;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.ryb.R;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.user.UserInfo;

import lib.common.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassRangeFragment extends BaseFragment implements View.OnClickListener {

    // 可见范围类型
    public static final int RANGE_PUBLIC = 1;
    public static final int RANGE_PRIVATE = 2;
    public static final int RANGE_CUSTOM = 3;

    /**
     * Extra keys read in handleIntent and written back in confirmSelection, so callers must build
     * and parse intents with these same names.
     */
    public static final String EXTRA_SELECT_MODE = "select_mode";
    public static final String EXTRA_IS_STAFF = "is_staff";

    /**
     * EXTRA_RANGE_TYPE is only written as a result, and only outside select mode.
     * EXTRA_LIST_CLS_ID is read as the starting selection and written back as the result.
     */
    public static final String EXTRA_RANGE_TYPE = "range_type";
    public static final String EXTRA_LIST_CLS_ID = "list_cls_id";

    /**
     * When true, the public/private header is hidden, the list is always shown, and no range type
     * is returned.
     */
    private boolean selectMode;
    /**
     * Ids of the chosen classes. The adapter's checkboxes, the header rows and the result intent
     * all read this one list, so every change must be followed by an adapter refresh.
     */
    private ArrayList<String> selectedIds;

    // 列表项
    private List<ClassInfo> classes;

    // 范围选择：私密（不选班级）
    private View privateView;
    // 范围选择：公开（选中所有班级）
    private View publicView;

    /**
     * Stays null when the list is never set up (outside select mode with at most one class), which
     * is why each refresh checks it.
     */
    private ClassListAdapter adapter;

    /**
     * Lists start empty so handleIntent, allClassesSelected and the adapter never meet a null
     * list.
     */
    public ClassRangeFragment() {
        selectMode = false;
        classes = new ArrayList<>();
        selectedIds = new ArrayList<>();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_class_range_select;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        View tipView = rootView.findViewById(R.id.tv_select_tip);
        publicView = rootView.findViewById(R.id.layout_range_public);
        privateView = rootView.findViewById(R.id.layout_range_private);
        View headerView = rootView.findViewById(R.id.layout_range_header);
        ListView classListView = rootView.findViewById(R.id.list_view);

        if (selectMode) {
            headerView.setVisibility(View.GONE);
            setupListView(classListView);
        } else {
            publicView.setOnClickListener(this);
            privateView.setOnClickListener(this);

            // With zero or one class, only the public and private rows are offered. With one
            // class, public selects that class and private selects none, so a list would add
            // nothing.
            if (CollectionUtils.size(classes) <= 1) {
                tipView.setVisibility(View.GONE);
                classListView.setVisibility(View.GONE);
            } else {
                setupListView(classListView);
            }
        }

        // Syncs the rows and checkboxes with any selection passed in through the intent.
        refreshSelectState();
    }

    private void setupListView(ListView classListView) {
        adapter = new ClassListAdapter();
        classListView.setAdapter(adapter);
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem returns classes.get(position), so the tapped row maps
                // straight to its ClassInfo.
                ClassInfo classItem = (ClassInfo) parent.getAdapter().getItem(position);
                toggleClass(classItem.getId());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_range_public:
                selectPublic();
                break;
            case R.id.layout_range_private:
                selectPrivate();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // Staff keep only classes of type 1. Everyone else keeps classes of type 0 whose status is
        // 1; every other class is left out of the list.
        boolean isStaff = intent.getBooleanExtra(EXTRA_IS_STAFF, false);
        classes.clear();
        List<ClassInfo> userClasses = InfoManager.getInstance().getAccountInfo().getClassList();
        for (ClassInfo classItem : userClasses) {
            if (isStaff) {
                if (classItem.getClassType() == 1) {
                    classes.add(classItem);
                }
            } else {
                if (classItem.getClassType() == 0 &&
                        classItem.getStatus() == 1) {
                    classes.add(classItem);
                }
            }
        }

        ArrayList<String> selectedClsIds = intent.getStringArrayListExtra(EXTRA_LIST_CLS_ID);
        // Ids are appended to whatever selectedIds already holds, and ids outside the filtered
        // list are kept too.
        if (CollectionUtils.size(selectedClsIds) > 0) {
            selectedIds.addAll(selectedClsIds);
        }

        // Read last, but it is only used later by initViews and confirmSelection.
        selectMode = intent.getBooleanExtra(EXTRA_SELECT_MODE, false);
    }

    @Override
    public int getTitleRes() {
        return R.string.com_range_title;
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        SparseArray<View.OnClickListener> menuActions = super.getActionListeners();

        menuActions.put(R.string.common_txt_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        return menuActions;
    }

    private void confirmSelection() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent rslt = new Intent();
            // The id list is sent as it stands, in toggle order, so select mode returns only ids.
            rslt.putStringArrayListExtra(EXTRA_LIST_CLS_ID, selectedIds);

            if (!selectMode) {
                // The range type comes from the rows' selected state, not from the ids. With 3
                // classes and 2 chosen, neither row is selected, so RANGE_CUSTOM is returned.
                if (publicView.isSelected()) {
                    rslt.putExtra(EXTRA_RANGE_TYPE, RANGE_PUBLIC);
                } else if (privateView.isSelected()) {
                    rslt.putExtra(EXTRA_RANGE_TYPE, RANGE_PRIVATE);
                } else {
                    rslt.putExtra(EXTRA_RANGE_TYPE, RANGE_CUSTOM);
                }
            }

            activity.setResult(Activity.RESULT_OK, rslt);
            activity.finish();
        }
    }

    /**
     * Empty selection marks private; every listed class selected marks public; anything else marks
     * neither. With 3 classes, 3 selected marks public and 2 marks neither.
     */
    private void refreshSelectState() {
        if (!selectMode) {
            // Tested before the public check, so no classes and no selection shows as private rather
            // than public.
            if (selectedIds.isEmpty()) {
                privateView.setSelected(true);
                publicView.setSelected(false);
            } else if (allClassesSelected()) {
                publicView.setSelected(true);
                privateView.setSelected(false);
            } else {
                publicView.setSelected(false);
                privateView.setSelected(false);
            }
        }

        // Redraws the checkboxes, which read selectedIds in getView.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ids in selectedIds that match no listed class are ignored. With classes a and b and a
     * selection of a, b and x, the result is true. An empty class list gives false.
     */
    private boolean allClassesSelected() {
        if (classes.isEmpty()) {
            return false;
        }
        for (ClassInfo cls : classes) {
            if (!selectedIds.contains(cls.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the rows directly instead of calling refreshSelectState, whose empty-selection branch
     * would give the same result.
     */
    private void selectPrivate() {
        selectedIds.clear();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        privateView.setSelected(true);
        publicView.setSelected(false);
    }

    /**
     * Replaces the selection with every listed id. With no listed classes the selection ends up
     * empty, but public stays marked until the next refreshSelectState.
     */
    private void selectPublic() {
        selectedIds.clear();
        for (ClassInfo cls : classes) {
            selectedIds.add(cls.getId());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        publicView.setSelected(true);
        privateView.setSelected(false);
    }

    /**
     * Removing by value matches with String.equals. Each toggle re-derives the row state, so
     * ticking the last unticked class switches the header to public.
     */
    private void toggleClass(String clsId) {
        if (selectedIds.contains(clsId)) {
            selectedIds.remove(clsId);
        } else {
            selectedIds.add(clsId);
        }

        refreshSelectState();
    }

    /**
     * 解析选中的班级信息（只有班级ID，无班级名称）
     */
    public static List<ClassInfo> parseSelectedClassIds(Intent intent) {
        // Returns an empty list when the intent is null or carries no ids, never null. Items carry
        // only the id.
        List<ClassInfo> selectedClasses = new ArrayList<>();

        if (intent != null) {
            ArrayList<String> selectedIds = intent.getStringArrayListExtra(EXTRA_LIST_CLS_ID);
            if (CollectionUtils.size(selectedIds) > 0) {
                for (String id : selectedIds) {
                    ClassInfo classItem = new ClassInfo();
                    classItem.setClassId(id);
                    selectedClasses.add(classItem);
                }
            }
        }

        return selectedClasses;
    }

    /**
     * 解析选中的班级信息（有班级ID，有班级名称）
     */
    public static List<ClassInfo> parseSelectedClasses(Intent intent) {
        List<ClassInfo> selectedClasses = new ArrayList<>();

        if (intent != null) {
            UserInfo user = InfoManager.getInstance().getAccountInfo();
            ArrayList<String> selectedIds = intent.getStringArrayListExtra(EXTRA_LIST_CLS_ID);
            if (CollectionUtils.size(selectedIds) > 0) {
                for (String id : selectedIds) {
                    // Ids the current account no longer has are dropped, so the result can be
                    // shorter than the id list. Each hit is copied into a new ClassInfo holding
                    // only the id and name.
                    ClassInfo clsInfo = user.findClassById(id);
                    if (clsInfo != null) {
                        ClassInfo classItem = new ClassInfo();
                        classItem.setClassId(id);
                        classItem.setClassName(clsInfo.getClassName());
                        selectedClasses.add(classItem);
                    }
                }
            }
        }

        return selectedClasses;
    }

    /**
     * 班级列表数据适配器
     */
    private class ClassListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the live classes list, so notifyDataSetChanged alone is enough
            // after a change.
            return CollectionUtils.size(classes);
        }

        @Override
        public ClassInfo getItem(int position) {
            return classes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since nothing reads a stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; inflation happens only when there is no row to
            // recycle.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_select_with_name, null);
            }

            ClassInfo classItem = getItem(position);

            CheckBox selectBox = convertView.findViewById(R.id.check_box);
            TextView textView = convertView.findViewById(R.id.text_view);

            // 显示班级列表项
            selectBox.setChecked(selectedIds.contains(classItem.getId()));
            // The checkbox is set on every bind, so a recycled row never keeps the previous
            // class's tick.
            textView.setText(classItem.getClassName());

            return convertView;
        }
    }
}
