/*
 * Lets the user choose who receives a notice, in one of three modes: the whole school (0), chosen
 * classes (3), or chosen students of one class (5). handleIntent reads the starting mode and
 * selections, and initViews then shows that mode through setRangeType. Taps on the three mode tabs
 * switch modes, and taps on list rows toggle ids in selectedClassIds or selectedStudentIds.
 * displayItems is the one list behind the adapter and is rebuilt on each mode switch. In student
 * mode a dropdown bound to the tip view picks the class, and its roster is fetched through
 * StudentListRequest when the class holds no students yet; confirm checks the choice and returns
 * it in the result intent.
 */
package com.belvilor.ryb.kindergarten.bulletin.range;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.function.request.AbilityListHandler.MessageCallback;
import com.belvilor.app.function.DropdownSelector;
import com.belvilor.app.function.DropdownSelector.ItemSelectListener;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.student.StudentListRequest;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;

import lib.common.base.model.option.OptionItem;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组选择页面
 */
public class RangeSelectFragment extends BaseFragment
        implements OnClickListener, ItemSelectListener, MessageCallback<Student> {

    /**
     * Range type codes: 0 is the whole school, 3 is chosen classes, 5 is chosen students of one
     * class. When the extra is missing, handleIntent falls back to 3.
     */
    public static final String EXTRA_RANGE_TYPE = "range_type";

    /**
     * Holds an ArrayList of class ids in mode 3 but a single class id string in mode 5, both in
     * the incoming intent and in the result.
     */
    public static final String EXTRA_CLASS_ID = "list_cls_id";

    /**
     * Student id list, read and written only in mode 5.
     */
    public static final String EXTRA_STUDENT_ID = "list_stud_id";

    /**
     * Set only in the result. Each name follows the order of the selected ids, and an id with no
     * matching student in the chosen class adds no name, so this list can be shorter than the id
     * list.
     */
    public static final String EXTRA_STUDENT_NAME = "list_stud_name";

    /**
     * The three mode tabs; each show method marks exactly one of them as selected.
     */
    private View schoolLayout, classLayout, selectLayout;

    /**
     * 单选：班级ID（自定义选择接收人，选择指定学生模式，需在页面创建前设置内容）
     */
    private String classId;

    /**
     * 范围类型
     */
    private int rangeType;

    /**
     * 选择结果：多个班级
     */
    private ArrayList<String> selectedClassIds = new ArrayList<>();

    /**
     * 选择结果：多个学生
     */
    private ArrayList<String> selectedStudentIds = new ArrayList<>();

    /**
     * Account info whose class list fills both the class-mode list and the student-mode picker;
     * the list is read again each time a mode is shown.
     */
    private UserInfo dataSource;

    /**
     * Bound to the tip view in student mode and unbound in onDestroyView.
     */
    private DropdownSelector picker;

    /**
     * 选择结果：单个班级
     */
    private ClassInfo selectedClass;

    /**
     * Created on the first class pick that has no cached students, then reused for later picks.
     */
    private StudentListRequest rosterLoader;

    /**
     * Holds ClassInfo rows in mode 3, Student rows in mode 5, and nothing in mode 0.
     */
    private List<OptionItem> displayItems = new ArrayList<>();

    private ListView listView;

    private RangeAdapter adapter;

    private TextView tipView;

    public RangeSelectFragment() {
        dataSource = InfoManager.getInstance().getAccountInfo();
        picker = new DropdownSelector(false);
    }

    @Override
    public SparseArray<OnClickListener> getActionListeners() {
        SparseArray<OnClickListener> actions = super.getActionListeners();

        // The confirm action validates the choice and, when it passes, returns the result and
        // closes the page.
        actions.put(R.string.common_txt_confirm, new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });
        return actions;
    }

    @Override
    public int getTitleRes() {
        return R.string.com_range_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_bulletin_range_select;
    }

    @Override
    protected void initViews(View parentView) {
        super.initViews(parentView);

        schoolLayout = parentView.findViewById(R.id.layout_range_school);
        classLayout = parentView.findViewById(R.id.layout_range_class);
        selectLayout = parentView.findViewById(R.id.layout_range_select);
        tipView = (TextView) parentView.findViewById(R.id.tv_select_tip);

        schoolLayout.setOnClickListener(this);
        classLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);

        listView = (ListView) parentView.findViewById(R.id.list_view);
        listView.setAdapter(adapter = new RangeAdapter());

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleSelection(parent.getAdapter().getItem(position));
            }
        });

        // Views now exist, so the mode read from the intent (or its default) can be shown;
        // setRangeType needs all the views set above.
        setRangeType(rangeType);
    }

    @Override
    public void onClick(View v) {
        // A view other than the three tabs leaves -1 and changes nothing. Tapping the current mode
        // is also ignored, so its list and picker are not rebuilt.
        int type = -1;
        if (v.getId() == R.id.layout_range_school) {
            type = 0;
        }
        else if (v.getId() == R.id.layout_range_class) {
            type = 3;
        }
        else if (v.getId() == R.id.layout_range_select) {
            type = 5;
        }
        if ((type >= 0) && (rangeType != type)) {
            setRangeType(type);
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        rangeType = intent.getIntExtra(EXTRA_RANGE_TYPE, 3);

        // Mode 0 carries no selection, so nothing else is read for it.
        if (rangeType == 5) {
            classId = intent.getStringExtra(EXTRA_CLASS_ID);

            ArrayList<String> studentIds = intent.getStringArrayListExtra(EXTRA_STUDENT_ID);
            if (studentIds != null) {
                // A copy, so toggles never change the intent, which a re-created page reads again
                // together with the class id.
                selectedStudentIds = new ArrayList<>(studentIds);
            }
        }
        else if (rangeType == 3) {
            ArrayList<String> classIds = intent.getStringArrayListExtra(EXTRA_CLASS_ID);
            if (classIds != null) {
                selectedClassIds = classIds;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A re-created view starts student mode with no class, and submitting in mode 5 stays
        // blocked until a class is picked again.
        selectedClass = null;

        picker.unbind();

        if (rosterLoader != null) {
            // Dropped so that the next pick needing a roster creates a new loader.
            rosterLoader.stop();
            rosterLoader = null;
        }
    }

    /**
     * 提交选择结果
     */
    private void submitSelection() {
        // 分组模式
        if (rangeType == 3) {
            // Mode 3 needs at least one class and mode 5 needs a class plus at least one student.
            // Mode 0 passes with no check and returns only the type.
            if (selectedClassIds.isEmpty()) {
                ToastUtils.show(getActivity(), R.string.module_notice_tip_class_sel);
                return;
            }
        }
        // 指定学生
        else if (rangeType == 5) {
            if ((selectedClass == null) || selectedStudentIds.isEmpty()) {
                ToastUtils.show(getActivity(), R.string.module_notice_tip_stud_sel);
                return;
            }
        }

        Intent intent = new Intent();
        intent.putExtra(EXTRA_RANGE_TYPE, rangeType);

        if (rangeType == 3) {
            intent.putStringArrayListExtra(EXTRA_CLASS_ID, selectedClassIds);
        }
        else if (rangeType == 5) {
            // selectedClass is non-null here because of the check above.
            intent.putExtra(EXTRA_CLASS_ID, selectedClass.getId());
            intent.putStringArrayListExtra(EXTRA_STUDENT_ID, selectedStudentIds);

            // 处理学生姓名
            ArrayList<String> studentNames = new ArrayList<>(selectedStudentIds.size());
            // Example: ids [a, b], where only a is in the class roster, give names [nameOfA].
            for (String studentId : selectedStudentIds) {
                for (Student student : selectedClass.getStudents()) {
                    if (StringUtils.isEqual(student.getId(), studentId)) {
                        studentNames.add(student.getName());
                        break;
                    }
                }
            }
            intent.putStringArrayListExtra(EXTRA_STUDENT_NAME, studentNames);
        }

        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    /**
     * 范围类型：0 全校，3 分组，5 指定学生
     */
    private void setRangeType(int type) {
        // Any value is stored, but only 0, 3 and 5 change what is shown.
        rangeType = type;

        if (type == 0) {
            showSchoolMode();
        }
        else if (type == 3) {
            showClassMode();
        }
        else if (type == 5) {
            showStudentSelection();
        }
    }

    private void toggleSelection(Object selectItem) {
        String id = null;
        List<String> dataList = null;

        // For any other item id stays null, so the empty check below also keeps the null dataList
        // from being touched.
        if (selectItem instanceof ClassInfo) {

            dataList = selectedClassIds;

            id = ((ClassInfo) selectItem).getId();
        }
        else if (selectItem instanceof Student) {

            dataList = selectedStudentIds;

            id = ((Student) selectItem).getId();
        }

        if (!StringUtils.isEmpty(id)) {
            // Each tap flips membership: a present id is removed and an absent one is added.
            if (dataList.contains(id)) {
                dataList.remove(id);
            }
            else {
                dataList.add(id);
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void showSchoolMode() {
        schoolLayout.setSelected(true);
        classLayout.setSelected(false);
        selectLayout.setSelected(false);

        // School mode shows no list. Class and student selections are kept, so switching back
        // shows them again.
        listView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);

        displayItems.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示分组模式
     */
    private void showClassMode() {
        schoolLayout.setSelected(false);
        classLayout.setSelected(true);
        selectLayout.setSelected(false);

        listView.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(R.string.module_notice_label_class_mark);
        // Clears the tip view's drawables, since student mode hands this view to the picker
        // together with an arrow icon.
        tipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        displayItems.clear();
        displayItems.addAll(dataSource.getClassList());

        // Auto-selects only when nothing is chosen yet and exactly one class exists. For example,
        // an account with one class gets it checked, while one with two classes gets none.
        if (selectedClassIds.isEmpty()) {
            if (displayItems.size() == 1) {
                selectedClassIds.add(displayItems.get(0).getKey());
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void showStudentSelection() {
        schoolLayout.setSelected(false);
        classLayout.setSelected(false);
        selectLayout.setSelected(true);

        listView.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);

        displayItems.clear();
        // When returning to student mode, the class picked earlier shows its students at once.
        if (selectedClass != null) {
            List<Student> students = selectedClass.getStudents();
            if (CollectionUtils.size(students) > 0) {
                displayItems.addAll(students);
            }
        }

        String title = getString(R.string.module_notice_label_class_mark);
        // classId, taken from the intent, is passed as the preselected key. onItemSelected still
        // sees it while this bind makes its pick.
        picker.bindFull(R.drawable.icon_arrow_down_fill_dark, title, tipView,
                dataSource.getClassList(), classId, this);
        // Cleared so that only the first bind can keep the intent's student ids; later returns to
        // this mode pass null.
        classId = null;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(OptionItem item) {
        // Picking the class already shown does nothing, so its student ticks survive.
        if ((selectedClass != null) && StringUtils.isEqual(selectedClass.getId(), item.getKey())) {
            return;
        }

        // 清空列表
        if (item instanceof ClassInfo) {
            // Items other than ClassInfo are ignored entirely.
            displayItems.clear();

            // Students are cleared when switching away from an earlier class. The first pick keeps
            // the ids passed in through the intent only if it is the intent's class (classId is
            // still set while bindFull makes that pick).
            if (selectedClass != null || !StringUtils.isEqual(classId, item.getKey())) {
                // 清空已选学生
                selectedStudentIds.clear();
            }

            selectedClass = (ClassInfo) item;
            List<Student> students = selectedClass.getStudents();

            // A null or empty roster triggers a fetch. The list stays empty and a loading dialog
            // shows until onResult.
            if (CollectionUtils.size(students) == 0) {
                if (rosterLoader == null) {
                    rosterLoader = new StudentListRequest();
                    rosterLoader.setCallback(this);
                }

                rosterLoader.requestStudents(selectedClass.getId());
                showLoadingDialogRes(R.string.common_requesting);
            }
            else {
                displayItems.addAll(students);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResult(int err, List<Student> array) {
        // The dialog is closed on both success and failure.
        hideLoading();

        if (err == 0) {
            if (selectedClass != null) {
                // Caching the roster on the class lets a repeat pick skip the fetch, and lets
                // submitSelection find names.
                selectedClass.setStudents(array);
            }

            // The list was cleared when the class was picked, so it now shows only this roster.
            displayItems.addAll(array);
            adapter.notifyDataSetChanged();
        }
        else {
            // On failure the list stays empty and the error code is reported.
            showError(err);
        }
    }

    /**
     * Check marks are not stored in the rows; getView reads them from the id lists, so
     * notifyDataSetChanged after a toggle redraws them.
     */
    private class RangeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return CollectionUtils.size(displayItems);
        }

        @Override
        public OptionItem getItem(int position) {
            return displayItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id; no stable ids are derived from the items.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Recycled rows are reused, and both check state and text are reset below for
                // every position.
                view = View.inflate(getActivity(), R.layout.item_select_with_name, null);
            }

            // 显示内容
            OptionItem item = getItem(position);

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
            TextView textView = (TextView) view.findViewById(R.id.text_view);
            if (item instanceof ClassInfo) {
                ClassInfo classInfo = (ClassInfo) item;
                checkBox.setChecked(selectedClassIds.contains(classInfo.getId()));
                textView.setText(classInfo.getClassName());
            }
            else if (item instanceof Student) {
                ContactItem contactItem = (Student) item;
                checkBox.setChecked(selectedStudentIds.contains(contactItem.getId()));
                textView.setText(contactItem.getName());
            }
            return view;
        }
    }
}
