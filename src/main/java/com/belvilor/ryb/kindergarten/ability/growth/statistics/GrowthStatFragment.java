/*
 * Screen with a class picker in the title bar and two tabs, each backed by its own StatListAdapter
 * created on first use. Picking a class stores its key. The active adapter is bound to the shared
 * ListView and given that key, and if it needs data a refresh is scheduled, which the
 * pull-to-refresh handler turns into load(currentKey). Switching tabs cancels the other adapter's
 * load, and stopping the fragment cancels the active one.
 */
package com.belvilor.ryb.kindergarten.ability.growth.statistics;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.function.DropdownSelector;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.platform.info.InfoManager;

import lib.common.base.model.option.OptionItem;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 班级学生成长数据
 *
 */
public class GrowthStatFragment extends BaseFragment implements View.OnClickListener, DropdownSelector.ItemSelectListener {

    /**
     * Dropdown over the title text listing the account's classes; it reports each choice to
     * onItemSelected.
     */
    private DropdownSelector presenter = new DropdownSelector();

    private StatListAdapter classAdapter;

    private StatListAdapter themeAdapter;

    /**
     * Key of the selected class, handed to the adapters as their keyword; null until a class is
     * picked.
     */
    private String currentKey;

    /**
     * Adapter currently bound to listView; null until a tab is first shown.
     */
    private StatListAdapter currentAdapter;

    private PtrFrameLayout ptrFrame;

    private ListView listView;

    private TextView classTab;

    private TextView themeTab;

    private PtrHandler ptrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Every refresh, whether pulled by hand or started by scheduleRefresh, reloads the
            // active adapter with the current class key.
            if (currentAdapter != null) {
                currentAdapter.load(currentKey);
            }
        }
    };

    @Override
    public int getTitleRes() {
        return R.string.module_growth_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_growth_stat;
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);

        listView = (ListView) contentView.findViewById(R.id.list_view);
        classTab = (TextView) contentView.findViewById(R.id.tv_stat_class);
        themeTab = (TextView) contentView.findViewById(R.id.tv_stat_theme);

        classTab.setOnClickListener(this);
        themeTab.setOnClickListener(this);

        this.ptrFrame = (PtrFrameLayout) contentView.findViewById(R.id.layout_ptr_frame);
        UiUtils.initPtrFrame(getActivity(), ptrFrame);
        this.ptrFrame.setPtrHandler(ptrHandler);

        // Restores the tab of the adapter in use when the view is built again. On first creation
        // all three adapter fields are null, so the first branch matches and the class tab is
        // opened.
        if (currentAdapter == classAdapter) {
            showClassTab();
        } else if (currentAdapter == themeAdapter) {
            showThemeTab();
        }
    }

    @Override
    public void setupTitleBar() {

        final TextView titleView = this.getTitleBar().getTitleText();
        UserInfo userInfo = InfoManager.getInstance().getAccountInfo();

        presenter.setPrefKey("TSC_SAVE_KEY");
        presenter.bindWithLabel(getTitle(), titleView, userInfo.getClassList(), this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the dropdown from the title view that is being destroyed.
        presenter.unbind();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.currentAdapter != null) {
            // Stops any running request and ends the refresh animation when the screen leaves
            // view.
            this.currentAdapter.cancelLoad();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_stat_class:
                showClassTab();
                break;
            case R.id.tv_stat_theme:
                showThemeTab();
                break;
            default:
                break;
        }
    }

    private void showClassTab() {

        // A tap on the tab that is already selected does nothing, so it neither rebinds nor
        // reloads.
        if (classTab.isSelected()) {
            return;
        }

        classTab.setSelected(true);
        themeTab.setSelected(false);

        if (this.classAdapter == null) {
            this.classAdapter = new GrowRecordStatAdapter();
        }

        // Cancels the hidden tab's request so that only the visible tab keeps a load running.
        if (themeAdapter != null) {
            this.themeAdapter.cancelLoad();
        }

        this.switchAdapter(classAdapter);
    }

    private void showThemeTab() {

        if (themeTab.isSelected()) {
            return;
        }

        classTab.setSelected(false);
        themeTab.setSelected(true);

        if (this.themeAdapter == null) {
            this.themeAdapter = new GrowthThemeAdapter();
        }

        if (this.classAdapter != null) {
            this.classAdapter.cancelLoad();
        }

        this.switchAdapter(themeAdapter);
    }

    @Override
    public void onItemSelected(OptionItem item) {
        currentKey = item.getKey();
        // A class chosen before any tab is shown opens the class tab, and its switchAdapter passes
        // the key on and schedules the load.
        if (this.currentAdapter == null) {
            showClassTab();
        } else {
            // Refreshes only when the adapter reports it needs data: either a new key, or the same
            // key with no items loaded yet.
            if (currentAdapter.updateKeyword(currentKey)) {
                scheduleRefresh();
            }
        }
    }

    /**
     * 调度刷新
     */
    public void scheduleRefresh() {
        // Posts onto ptrFrame with a 100 ms delay; autoRefresh then starts the pull-to-refresh,
        // which reaches onRefreshBegin and from there the adapter's load.
        this.ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh(false);
            }
        }, 100);
    }

    private void switchAdapter(StatListAdapter adapter) {
        this.currentAdapter = adapter;
        // bindViews sets this adapter on the ListView and redraws it with whatever items it still
        // holds, so returning to a tab shows its earlier data at once.
        this.currentAdapter.bindViews(ptrFrame, listView);
        // The same key with items already loaded returns false, so switching back to a loaded tab
        // does not reload it.
        if (this.currentAdapter.updateKeyword(currentKey)) {
            scheduleRefresh();
        }
    }
}
