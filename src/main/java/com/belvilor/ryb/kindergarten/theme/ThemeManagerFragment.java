/*
 * Binds themes to a class and manages them. Choosing a class in the title-bar dropdown loads that
 * class's themes with type 1 through ThemeListRequest. onResult then renders each theme as a
 * ThemeItemView row and records its parent id as already selected. The bind and add buttons open
 * ThemeLibraryFragment with the class and those ids, and its result is placed in front of the
 * current themes. The manage button passes the themes as JSON to ThemeManagerFragment2, and its
 * result replaces the whole list.
 */
package com.belvilor.ryb.kindergarten.theme;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.function.DropdownSelector;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.base.UiTitle;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.theme.activity.ActivityItem;
import com.belvilor.ryb.kindergarten.ability.theme.scene.ThemeItemView;
import com.belvilor.ryb.kindergarten.ability.theme.scene.ThemeLibraryFragment;
import com.belvilor.ryb.kindergarten.ability.theme.scene.ThemeManagerFragment2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.model.option.OptionItem;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

/**
 * 功能：主题管理<br> 主题绑定与管理
 */
public class ThemeManagerFragment extends BaseFragment implements AbilityListHandler.MessageCallback<ThemeInfo>,
    DropdownSelector.ItemSelectListener, ThemeItemView.ThemeSelectListener {

    /**
     * These request codes tell the library result and the manage result apart in onActivityResult.
     */
    private static final int REQUEST_SELECT_THEME = 4097;

    private static final int REQUEST_MANAGE_THEME = 4098;

    private View emptyView;

    private View contentView;

    private LinearLayout themeContainer;

    /**
     * The last list shown, null until the first result. Whether it is null decides if library
     * picks are merged into it or shown alone.
     */
    private List<ThemeInfo> themes;

    private String classId;

    /**
     * Parent ids of the shown themes. The set is rebuilt on every showThemes and sent to the
     * library as already chosen; duplicate ids collapse into one entry.
     */
    private Set<String> selectedIds = new HashSet<>();

    private DropdownSelector selector = new DropdownSelector();

    private ThemeListRequest themeListRequest = new ThemeListRequest();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_theme_manager;
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();

        List<OptionItem> classes = new ArrayList<>();
        // The account's classes become the dropdown options, and picking one calls onItemSelected.
        classes.addAll(InfoManager.getInstance().getAccountInfo().getClassList());

        UiTitle title = this.getTitleBar();
        TextView titleText = title.getTitleText();
        selector.bindWithLabel(getTitle(), titleText, classes, this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // Registers this fragment as the list callback so that loaded themes arrive in onResult.
        themeListRequest.setCallback(this);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        contentView = rootView.findViewById(R.id.layout_manager);
        emptyView = rootView.findViewById(R.id.tv_theme_empty);
        themeContainer = rootView.findViewById(R.id.layout_theme);
        rootView.findViewById(R.id.btn_theme_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelector();
            }
        });
        rootView.findViewById(R.id.btn_theme_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openManager();
            }
        });
        rootView.findViewById(R.id.btn_theme_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelector();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        themeListRequest.stop();
        selector.unbind();
        // Stops any pending activity add of the theme rows.
        for (int i = 0; i < themeContainer.getChildCount(); i++) {
            ((ThemeItemView) themeContainer.getChildAt(i)).release();
        }
    }

    @Override
    public void onItemSelected(OptionItem item) {
        String newId = item.getKey();
        // Reselecting the current class sends nothing; a different class becomes classId and loads
        // its themes with type 1.
        boolean notChange = StringUtils.isEqual(classId, newId);
        if (!notChange) {
            classId = newId;

            themeListRequest.loadList(newId, true);
        }
    }

    @Override
    public void onResult(int what, List<ThemeInfo> items) {
        // 0 means success; any other code goes to showError.
        if (what == 0) {
            showThemes(items);
        } else {
            showError(what);
        }
    }

    private void showThemes(List<ThemeInfo> items) {
        this.themes = items;
        selectedIds.clear();
        // Old rows are released before removal so their pending work stops. Index 0 is used
        // because the child list shrinks on each pass.
        while (themeContainer.getChildCount() > 0) {
            ThemeItemView layout = (ThemeItemView) themeContainer.getChildAt(0);
            layout.release();
            themeContainer.removeView(layout);
        }
        // An empty or missing result shows the empty view instead of rows.
        if (CollectionUtils.size(items) == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are in pixels, so each row gets a 2px gap below it.
            params.bottomMargin = 2;
            for (ThemeInfo item : items) {
                selectedIds.add(item.getParentId());
                ThemeItemView layout = new ThemeItemView(getActivity());
                themeContainer.addView(layout, params);
                layout.bind(item, this);
            }
        }
    }

    @Override
    public void onActivitySelected(ThemeItemView themeItem, ActivityItem activity) {
        // Keeps the activity selection within a single row: every other row deselects all of its
        // activities.
        for (int i = 0; i < themeContainer.getChildCount(); i++) {
            ThemeItemView tmp = (ThemeItemView) themeContainer.getChildAt(i);
            if (tmp != themeItem) {
                tmp.deselectAll();
            }
        }
    }

    private void openSelector() {
        Intent intent = new Intent();
        intent.putExtra("x_class", classId);
        // The x_select extra is left out when no theme is bound.
        if (!selectedIds.isEmpty()) {
            ArrayList<String> selected = new ArrayList<>(selectedIds);
            intent.putStringArrayListExtra("x_select", selected);
        }

        PlaceHolderActivity.startFragmentForResultWithIntent(this,
            ThemeLibraryFragment.class, intent, REQUEST_SELECT_THEME);
    }

    private void openManager() {
        Intent intent = new Intent();
        // The current list is serialised to JSON and sent under data.
        String json = JsonArrayUtils.toJson(themes);
        intent.putExtra("data", json);

        PlaceHolderActivity.startFragmentForResultWithIntent(this,
            ThemeManagerFragment2.class, intent, REQUEST_MANAGE_THEME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // New themes are inserted at the front of the existing list, which is then redrawn in
            // full; this also rebuilds selectedIds from it.
            if (requestCode == REQUEST_SELECT_THEME && data != null) {
                String json = data.getStringExtra("data");
                List<ThemeInfo> themeInfos = JsonArrayUtils.parseList(ThemeInfo.class, json);
                if (this.themes == null) {
                    showThemes(themeInfos);
                } else {
                    this.themes.addAll(0, themeInfos);
                    showThemes(this.themes);
                }
            }

            if (requestCode == REQUEST_MANAGE_THEME && data != null) {
                String json = data.getStringExtra("data");
                List<ThemeInfo> themeInfos = JsonArrayUtils.parseList(ThemeInfo.class, json);
                // The list returned by the manage screen replaces the current one, including the
                // selected ids.
                showThemes(themeInfos);

            }
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.module_theme_act_manager;
    }
}
