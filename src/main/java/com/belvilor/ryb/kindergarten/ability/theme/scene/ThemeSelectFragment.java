/*
 * Lets the user pick a classify, and optionally one theme activity, before opening
 * MomentPublishFragment. The title-bar dropdown lists the account's classes; picking a different
 * one asks ThemeListRequest for that class's themes. These arrive in onResult and are drawn by
 * showThemes as one ThemeItemView per theme, with this fragment as listener so only one activity
 * stays selected across them. The library and manager screens are started for a result, and the
 * theme lists they return either extend or replace the shown ones.
 */
package com.belvilor.ryb.kindergarten.ability.theme.scene;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.function.DropdownSelector;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.theme.activity.ActivityItem;
import com.belvilor.ryb.kindergarten.moment.MomentPublishFragment;
import com.belvilor.ryb.kindergarten.theme.ThemeInfo;
import com.belvilor.ryb.kindergarten.theme.ThemeListRequest;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.support.nursery.MomentClassify;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.model.option.OptionItem;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 活动主题选择
 */
public class ThemeSelectFragment extends BaseFragment
    implements AbilityListHandler.MessageCallback<ThemeInfo>, DropdownSelector.ItemSelectListener,
    ThemeItemView.ThemeSelectListener {

    /**
     * Its callback is set in handleIntent and it is stopped in onDestroyView.
     */
    private ThemeListRequest presenter;

    /**
     * Key of the class chosen in the dropdown; null until the first pick, and sent to the library
     * as "x_class".
     */
    private String classifyCode;
    /**
     * List last passed to showThemes; null before any load. It is what the manager receives and
     * what library results are prepended to.
     */
    private List<ThemeInfo> themes;
    private LinearLayout themeLayout;
    private ClassifySelectView classifyView;
    private DropdownSelector themeLoader;
    /**
     * Values of getParentId for the shown themes, rebuilt by showThemes and sent to the library as
     * "x_select"; the set folds duplicates.
     */
    private Set<String> selectedIds = new HashSet<>();

    /**
     * Copy reported by a ThemeItemView; cleared whenever the theme list is redrawn.
     */
    private ActivityItem selectedActivity;

    private View emptyView;
    private View managerLayout;

    /**
     * Tell the two result sources apart in onActivityResult.
     */
    private static final int REQUEST_SELECT_THEME = 4097;
    private static final int REQUEST_MANAGE_THEME = 4098;

    public ThemeSelectFragment() {
        themeLoader = new DropdownSelector();
        presenter = new ThemeListRequest();
    }

    @Override
    public int getTitleRes() {
        return R.string.module_classify_theme_title;
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {

        // Adds the next action to the parent's listeners, keyed by its label resource.
        SparseArray<View.OnClickListener> listeners = super.getActionListeners();
        View.OnClickListener saveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MomentClassify classify = classifyView.getSelectClassify();
                // A classify is required; the activity extra is added only when one is selected.
                if (classify == null) {
                    ToastUtils.show(getActivity(), R.string.module_select_classify_empty);
                    return;
                }

                Intent data = new Intent();
                data.putExtra("x_classify", classify.code());
                if (selectedActivity != null) {
                    data.putExtra("x_activity", selectedActivity.toString());
                }

                PlaceHolderActivity.startWithIntent(MomentPublishFragment.class, data);
                finish();
            }
        };
        listeners.put(R.string.common_text_next, saveListener);
        return listeners;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_THEME && data != null) {
                List<ThemeInfo> selectList = JsonArrayUtils.parseList(ThemeInfo.class,
                    data.getStringExtra("data"));
                // Library results go in front of the current list. Example: showing [A, B] and
                // receiving [C] draws [C, A, B]; with nothing loaded yet, [C] alone is drawn.
                if (themes == null) {
                    showThemes(selectList);
                } else {
                    themes.addAll(0, selectList);
                    showThemes(themes);
                }
            }

            if (requestCode == REQUEST_MANAGE_THEME && data != null) {
                List<ThemeInfo> manageList = JsonArrayUtils.parseList(ThemeInfo.class,
                    data.getStringExtra("data"));
                // The manager's list replaces the shown one outright.
                showThemes(manageList);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        presenter.stop();
        themeLoader.unbind();
        // Each child is released so pending add requests stop; the cast expects ThemeItemView
        // children, which is what showThemes adds.
        for (int i = 0; i < themeLayout.getChildCount(); i++) {
            ((ThemeItemView) themeLayout.getChildAt(i)).release();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_scene_theme_select;
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();

        // The account's class list feeds the dropdown; a choice comes back through onItemSelected.
        List<OptionItem> classifies = new ArrayList<>();
        classifies.addAll(InfoManager.getInstance().getAccountInfo().getClassList());
        TextView titleView = getTitleBar().getTitleText();
        themeLoader.bindWithLabel(getTitle(), titleView, classifies, this);
    }

    @Override
    protected void handleIntent(Intent data) {
        super.handleIntent(data);

        presenter.setCallback(this);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        managerLayout = rootView.findViewById(R.id.layout_manager);
        emptyView = rootView.findViewById(R.id.tv_theme_empty);
        themeLayout = rootView.findViewById(R.id.layout_theme);
        classifyView = rootView.findViewById(R.id.layout_classify);

        rootView.findViewById(R.id.btn_theme_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSelect();
            }
        });

        rootView.findViewById(R.id.btn_theme_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openManager();
            }
        });

        rootView.findViewById(R.id.btn_theme_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelect();
            }
        });
    }

    @Override
    public void onItemSelected(OptionItem option) {
        String newCode = option.getKey();
        // Themes reload only when the key changes, so reselecting the same class sends nothing.
        if (!StringUtils.isEqual(classifyCode, newCode)) {
            classifyCode = newCode;
            presenter.loadList(classifyCode, true);
        }
    }

    @Override
    public void onActivitySelected(ThemeItemView view, ActivityItem activity) {
        selectedActivity = activity;
        // The sending view has already cleared its own other rows; every other view is cleared
        // here, keeping one selection overall.
        for (int i = 0; i < themeLayout.getChildCount(); i++) {
            ThemeItemView tiv = (ThemeItemView) themeLayout.getChildAt(i);
            if (tiv != view) {
                tiv.deselectAll();
            }
        }
    }

    @Override
    public void onResult(int rspCd, List<ThemeInfo> list) {

        if (rspCd == 0) {
            showThemes(list);
        } else {
            // On error the current themes stay on screen.
            this.showError(rspCd);
        }
    }

    private void openManager() {
        Intent data = new Intent();
        // The current themes go to the manager as a JSON array under "data", the same key its
        // result is read from.
        data.putExtra("data", JsonArrayUtils.toJson(themes));
        PlaceHolderActivity.startFragmentForResultWithIntent(this,
            ThemeManagerFragment2.class, data, REQUEST_MANAGE_THEME);
    }

    private void openSelect() {
        Intent data = new Intent();
        data.putExtra("x_class", classifyCode);
        // The extra is left out when no theme is shown.
        if (!selectedIds.isEmpty()) {
            data.putStringArrayListExtra("x_select",
                new ArrayList<>(selectedIds));
        }
        PlaceHolderActivity.startFragmentForResultWithIntent(this,
            ThemeLibraryFragment.class, data, REQUEST_SELECT_THEME);
    }

    private void showThemes(List<ThemeInfo> list) {
        themes = list;
        selectedActivity = null;
        selectedIds.clear();
        // Old views are released and removed one by one from index 0 until none remain.
        while (themeLayout.getChildCount() > 0) {
            ThemeItemView themeView = (ThemeItemView) themeLayout.getChildAt(0);
            themeView.release();
            themeLayout.removeView(themeView);
        }

        // An empty list shows the empty view and adds no items.
        if (CollectionUtils.size(list) == 0) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        managerLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 2 px gap under each theme; one params object serves all of them.
        itemParams.bottomMargin = 2;

        ThemeItemView itemView;
        for (ThemeInfo info : list) {
            selectedIds.add(info.getParentId());

            itemView = new ThemeItemView(getActivity());
            // Each view is attached before bind fills it with the theme's title.
            themeLayout.addView(itemView, itemParams);
            itemView.bind(info, this);
        }
    }


}
