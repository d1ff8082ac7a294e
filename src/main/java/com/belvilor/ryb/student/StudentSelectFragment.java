/*
 * Screen for picking students, where picks show as removable tags in selectedLayout and as check
 * marks in an indexed list. selectedIds drives the check marks, while the tags themselves are what
 * confirmSelection returns. A parent account lists its own students directly; other accounts pick
 * a class from a dropdown, which sends a StudentListRequest whose replies reach the list through
 * onResult. Students already chosen arrive as JSON in the intent and are restored as tags in
 * initViews, so handleIntent's parse must have run before then.
 */
package com.belvilor.ryb.student;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.function.DropdownSelector;
import com.belvilor.app.util.Logger;
import com.belvilor.app.view.widget.SideBar;
import com.belvilor.ryb.R;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.widget.IndexedListAdapter;
import com.belvilor.ryb.widget.SideBarListFragment;
import com.belvilor.ryb.tag.TagView;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.d.user.UserInfo;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.model.option.OptionItem;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 学生选择界面
 *
 */
public class StudentSelectFragment extends SideBarListFragment<Student> implements AbilityListHandler.MessageCallback<Student>,
        DropdownSelector.ItemSelectListener {

    /**
     * 已经选中的学生
     */
    public static final String EXTRA_SELECTED_STUDENTS = "x_students";

    /**
     * 已经选择学生, ID 集合, 用于过滤, 支持多选
     */
    private Set<String> selectedIds = new HashSet<>();

    /**
     * Holds one TagView per picked student, with the Student object stored as each view's tag.
     */
    private LinearLayout selectedLayout;

    /**
     * 当前选择班级
     */
    private ClassInfo selectedClass;

    /**
     * Created on the first class pick and stopped in onDestroyView.
     */
    private StudentListRequest studentRequest;
    /**
     * Holds the students parsed from the intent until initViews restores them, then serves as the
     * output buffer in confirmSelection.
     */
    private List<Student> selectedStudents;

    private TagView.OnTagRemovedListener tagRemovedListener = new TagView.OnTagRemovedListener() {
        @Override
        public void onRemoved(TagView tagView) {
            // Tags can be removed before the list adapter exists; then there is nothing to
            // refresh.
            if (adapter == null) {
                return;
            }

            // removeTag does not touch selectedIds itself, so the id is dropped from the set only
            // here.
            Student student = (Student) tagView.getTag();
            selectedIds.remove(student.getId());

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 确认选择之后组装数据返回上一界面
     */
    private void confirmSelection() {
        // The list is reused and cleared, so a second confirm holds no entries from the first.
        if (null == selectedStudents) {
            selectedStudents = new ArrayList<>();
        } else {
            selectedStudents.clear();
        }

        // The result follows the tags in display order, not selectedIds.
        int count = selectedLayout.getChildCount();
        View childView;
        for (int i = 0; i < count; i++) {
            childView = selectedLayout.getChildAt(i);
            selectedStudents.add((Student) childView.getTag());
        }

        Intent data = new Intent();
        // The picked students go back as one JSON array string under "data", followed by RESULT_OK
        // and closing the screen.
        data.putExtra("data", JsonArrayUtils.toJsonArray(selectedStudents).toString());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * 重新选中指定班级学生
     *
     * @param students 学生列表
     */
    private void restoreSelection(List<Student> students) {

        // Existing tags are dropped first. A null class is passed so each student keeps the
        // classId it was parsed with.
        selectedLayout.removeAllViews();
        if (CollectionUtils.size(students) > 0) {

            for (Student student : students) {
                addTag(student, null);
            }
        }
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {

        SparseArray<View.OnClickListener> actions = super.getActionListeners();
        // Adds a confirm action, keyed by its string resource, next to the actions the base class
        // provides.
        actions.put(R.string.common_txt_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        return actions;
    }

    @Override
    public int getTitleRes() {
        return R.string.com_student_choose;
    }

    @Override
    public void onDestroyView() {

        // Stops any pending class query so no reply lands after the view is gone.
        if (studentRequest != null) {
            studentRequest.stop();
            studentRequest = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Tapping a student already in selectedIds removes its tag; otherwise a tag is added and
        // stamped with the currently chosen class.
        Student student = (Student) parent.getAdapter().getItem(position);

        // 查找是否存在，存在则删除，否则添加
        if (selectedIds.contains(student.getId())) {
            removeTag(student);
            return;
        }

        // For parents selectedClass stays null, so the student's classId is left unchanged.
        addTag(student, selectedClass);

        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_student_select;
    }

    @Override
    protected IndexedListAdapter<Student> createAdapter() {
        return new StudentSelectAdapter();
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        if (intent != null) {
            // Malformed JSON is logged and ignored, which leaves the screen with no preselected
            // students.
            String selectedJson = intent.getStringExtra(EXTRA_SELECTED_STUDENTS);
            if (!StringUtils.isEmpty(selectedJson)) {
                try {
                    selectedStudents = JsonArrayUtils.parseList(Student.class, new JSONArray(selectedJson));
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        setupList((ListView) view.findViewById(R.id.list_view), (SideBar) view.findViewById(R.id.side_bar));

        // 如果是家长, 直接查询列表, 不需要选择列表
        UserInfo info = InfoManager.getInstance().getAccountInfo();
        // A parent's students go through onResult as a success with no request. Other users get a
        // dropdown on the title with their class list, and this fragment is notified of each pick.
        if (info.isParentType()) {
            onResult(0, info.getStudents());
        }
        else {
            new DropdownSelector().bind(getBaseActivity().getTitleText(), info.getClassList(), this);
        }

        // Must be assigned before restoreSelection, which adds the tags into this layout.
        selectedLayout = (LinearLayout) view.findViewById(R.id.layout_stu_selected);

        restoreSelection(selectedStudents);
    }

    /**
     * 添加tagView
     *
     * @param student 学生
     * @param aClass  班级
     */
    private void addTag(Student student, ClassInfo aClass) {

        if (student == null) {
            Logger.error("student is null.");
            return;
        }

        // Records which class the student was picked from, so the returned JSON carries that class
        // id.
        if (aClass != null) {
            student.setClassId(aClass.getId());
        }

        TagView tagView = new TagView(getActivity());
        tagView.setTagText(student.getName());
        tagView.setTag(student);
        tagView.setOnRemovedListener(tagRemovedListener);

        selectedLayout.addView(tagView);
        // The id is added after the view, so the check mark appears on the next adapter refresh.
        selectedIds.add(student.getId());
    }

    @Override
    public void onResult(int status, List<Student> results) {

        // Replies are appended to items; onItemSelected empties items when the class changes, so
        // the list shows one class at a time.
        if (status == 0) {
            items.addAll(results);
            adapter.notifyDataSetChanged();
            return;
        }

        // Any non-zero status is shown as an error, and the current items are left as they are.
        showError(status);
    }

    /**
     * 删除tagView
     *
     * @param student 学生
     */
    private void removeTag(Student student) {

        if (null == student) {
            Logger.error("student is null.");
            return;
        }

        // Tags are matched by student id, and the search stops at the first match.
        int count = selectedLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = selectedLayout.getChildAt(i);

            Student tagStu = (Student) childView.getTag();
            if (StringUtils.isEqual(tagStu.getId(), student.getId())) {
                ((TagView) childView).removeSelf();
                break;
            }
        }
    }

    /**
     * 查询指定班级学生列表
     *
     * @param item 班级信息
     */
    @Override
    public void onItemSelected(OptionItem item) {

        // Only ClassInfo picks can be queried; anything else is logged and ignored.
        if (!(item instanceof ClassInfo)) {
            Logger.error("selectClass not from Class");
            return;
        }

        // 如果两次选择相同班级, 不发送请求查询数据
        if (selectedClass != null && StringUtils.isEqual(selectedClass.getId(), item.getKey())) {
            Logger.debug("class is same with last.");
            return;
        }

        selectedClass = (ClassInfo) item;

        // Created once and reused, with the callback set only at creation.
        if (studentRequest == null) {
            studentRequest = new StudentListRequest();
            studentRequest.setCallback(this);
        }

        studentRequest.requestStudents(selectedClass.getId());

        // 清空数据
        items.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * 学生选择适配器
     */
    private class StudentSelectAdapter extends IndexedListAdapter<Student> {

        StudentSelectAdapter() {
            super(getActivity(), items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused when given, so every view state below is set on each call.
                convertView = inflater.inflate(R.layout.item_person_choose, parent, false);
            }

            // The base adapter fills the index letter, name and avatar for this position.
            bindItem(position,
                    (TextView) convertView.findViewById(R.id.catalog),
                    (TextView) convertView.findViewById(R.id.tv_name),
                    (ImageView) convertView.findViewById(R.id.iv_avatar));

            ContactItem item = (Student) getItem(position);

            // 如果选中，则显示勾选图标
            boolean isSelected = selectedIds.contains(item.getId());
            convertView.findViewById(R.id.iv_select).setSelected(isSelected);

            return convertView;
        }
    }
}
