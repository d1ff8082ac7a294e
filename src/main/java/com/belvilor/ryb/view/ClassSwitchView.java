/*
 * Lets the user pick one class from a list. A collapsed header shows the chosen class name, and
 * tapping it hides the header and lays a scrolling list of all classes over the view. Tapping a
 * row calls setChosenClass, which removes the list and restores the header. Only when the choice
 * changed does it also update the name and notify the ClassSelectListener. setClasses chooses the
 * first class right away, so a listener set before it receives that first choice and one set after
 * does not.
 */
package com.belvilor.ryb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvilor.ryb.R;
import com.belvilor.ryb.d.classes.ClassInfo;

import lib.common.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级切换组件
 *
 */

public class ClassSwitchView extends FrameLayout {

    /**
     * Compared by reference, both to skip repeat selections and to mark the selected row.
     */
    private ClassInfo chosenClass;

    /**
     * Collapsed header from view_class_switch; tapping it opens the list.
     */
    private View chooseClassLayout;

    /**
     * Created on the first opening and reused afterwards; it is a child of this view only while
     * the list is open.
     */
    private ScrollView classListView;

    private List<ClassInfo> classes = new ArrayList<>();

    private ClassSelectListener classSelectListener;

    public ClassSwitchView(Context context) {
        this(context, null);
    }

    public ClassSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassSwitchView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        inflate(context, R.layout.view_class_switch, this);
        chooseClassLayout = findViewById(R.id.layout_choose_class);

        chooseClassLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassList();
            }
        });
    }

    /**
     * A null or empty list hides the whole view and leaves no class chosen; otherwise the classes
     * are appended and the first becomes chosen, e.g. [A, B] chooses A.
     */
    public void setClasses(List<ClassInfo> classList) {
        if (CollectionUtils.size(classList) == 0) {
            setVisibility(GONE);
            return;
        }

        classes.addAll(classList);
        setChosenClass(classes.get(0));
    }

    private void showClassList() {
        chooseClassLayout.setVisibility(GONE);

        LinearLayout listLayout = null;
        // Rows are built once, from the classes held at the first opening; later openings only
        // refresh which row is marked selected.
        if (null == classListView) {
            listLayout = new LinearLayout(getContext());
            listLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Leaves a 1 px gap beneath each row.
            param.bottomMargin = 1;

            for (ClassInfo info : classes) {
                View view = View.inflate(getContext(), R.layout.item_text, null);
                // Each row is at least as tall as this view is at the moment the list is built.
                view.setMinimumHeight(getHeight());

                View box = view.findViewById(R.id.check_box);
                box.setVisibility(VISIBLE);

                TextView textView = (TextView) view.findViewById(R.id.name);
                textView.setText(info.getClassName());
                // The tag carries the row's ClassInfo, which itemClickListener passes to
                // setChosenClass.
                view.setTag(info);

                view.setOnClickListener(itemClickListener);
                listLayout.addView(view, param);
            }

            classListView = new ScrollView(getContext());
            classListView.addView(listLayout,
                    new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
        } else {
            listLayout = (LinearLayout) classListView.getChildAt(0);
        }

        for (int i = 0; i < listLayout.getChildCount(); i++) {
            View view = listLayout.getChildAt(i);

            // Only the row whose tag is the very same object as chosenClass is marked selected.
            view.setSelected(view.getTag() == chosenClass);
        }

        // Keeps the list from being added a second time while it is already attached.
        if (classListView.getParent() == null) {
            addView(classListView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }
    }

    private void setChosenClass(ClassInfo info) {
        // The list is closed before the equality check, so tapping the already chosen row still
        // collapses it without notifying the listener.
        removeView(classListView);
        chooseClassLayout.setVisibility(VISIBLE);
        if (chosenClass == info) {
            return;
        }

        chosenClass = info;
        TextView textView = (TextView) findViewById(R.id.attence_class_name);
        textView.setText(info.getClassName());

        if (classSelectListener != null) {
            classSelectListener.onClassSelected(chosenClass);
        }
    }

    public ClassInfo getChosenClass() {
        return chosenClass;
    }

    private View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setChosenClass((ClassInfo) v.getTag());
        }
    };

    public void setClassSelectListener(ClassSelectListener classSelectListener) {
        this.classSelectListener = classSelectListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        chooseClassLayout.setEnabled(enabled);

        // Rows exist only after the list has been opened once, so before that only the header is
        // enabled or disabled.
        if (classListView != null && classListView.getChildAt(0) != null) {
            ViewGroup listLayout = (ViewGroup) classListView.getChildAt(0);

            for (int i = 0; i < listLayout.getChildCount(); i++) {
                View view = listLayout.getChildAt(i);

                view.setEnabled(enabled);
            }
        }
    }


    public interface ClassSelectListener {
        void onClassSelected(ClassInfo info);
    }
}
