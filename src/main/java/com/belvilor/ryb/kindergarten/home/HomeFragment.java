/*
 * Home feed page listing dynamic items filtered by class. onPageShown fills the title dropdown
 * with the account's students (parent accounts) or classes (other accounts). A selection sets
 * lastClassKey, and onRefreshBegin uses that key to query DynamicListRequest by class. HomeAdapter
 * maps each item's function id to a view type and holder, and binds holders from the shared
 * itemList. Non-parent accounts also get a button that opens PublishDialog.
 */
package com.belvilor.ryb.kindergarten.home;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.app.function.DropdownSelector;
import com.belvilor.app.util.Logger;
import com.belvilor.app.view.recycler.RefreshFragment;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.widget.BaseListPageFragment;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.b.dynamic.DynamicItem;
import com.belvilor.ryb.kindergarten.b.dynamic.DynamicItemHolder;
import com.belvilor.ryb.kindergarten.b.dynamic.DynamicListRequest;
import com.belvilor.ryb.kindergarten.b.dynamic.DynamicPublishHolder;
import com.belvilor.ryb.kindergarten.moment.MomentInfo;
import com.belvilor.ryb.support.live.LiveVideoInfo;

import com.belvilor.ryb.publish.PublishedInfo;
import lib.common.base.model.option.OptionItem;
import lib.common.base.util.StringUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 */
public class HomeFragment extends BaseListPageFragment<DynamicItem> implements DropdownSelector.ItemSelectListener {

    /**
     * Dropdown attached to the title text; released in onDestroyView and bound again in
     * onPageShown.
     */
    private DropdownSelector dataLoader;

    /**
     * Class key of the last selected option; null until the first selection.
     */
    private String           lastClassKey;

    public HomeFragment() {

        super();
        dataLoader = new DropdownSelector();

        adapter = new HomeAdapter();
        // itemList must stay a DynamicListRequest, because onRefreshBegin and onBindItemViewHolder
        // cast it to that type.
        itemList = new DynamicListRequest();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        dataLoader.unbind();
    }

    @Override
    protected int getLayoutResId() {

        return R.layout.fragment_homepage;
    }

    @Override
    public int getTitleRes() {

        return R.string.main_bottom_tab_1;
    }

    @Override
    protected void onPageShown() {

        super.onPageShown();

        // Raw list because it holds Student objects for parents and class entries otherwise; both
        // become dropdown options.
        List items = new ArrayList();
        UserInfo userInfo = InfoManager.getInstance().getAccountInfo();

        if (userInfo.isParentType()) {
            items.addAll(userInfo.getStudents());
        } else {
            items.addAll(userInfo.getClassList());
        }

        // 可选班级
        TextView optView = getBaseActivity().getTitleText();

        dataLoader.setPrefKey("TSC_SAVE_KEY");
        dataLoader.bindWithLabel(getTitle(), optView, items, this);
    }

    @Override
    public void onItemSelected(OptionItem item) {

        String newClassKey;
        // A student option gives its class through getClassId, and other options use their own
        // key, so both kinds resolve to a class key.
        if (item instanceof Student) {
            newClassKey = ((Student) item).getClassId();
        } else {
            newClassKey = item.getKey();
        }

        // Reselecting the same class returns early and keeps the list position, including picking
        // another student in the same class.
        if (StringUtils.isEqual(lastClassKey, newClassKey)) {
            Logger.debug("class is same with last.");
            return;
        }

        lastClassKey = newClassKey;
        // The new key takes effect at the next onRefreshBegin.
        scrollToTop();
    }

    @Override
    protected void initViews(View parentView) {

        super.initViews(parentView);

        FloatingActionButton fab = (FloatingActionButton) parentView.findViewById(R.id.fab_add);

        // 教师权限
        if (!InfoManager.getInstance().getAccountInfo().isParentType()) {
            // Shown only for non-parent accounts; for parents the visibility stays as the layout
            // sets it.
            fab.setVisibility(View.VISIBLE);
            // 设置波纹颜色
            fab.setRippleColor(getResources().getColor(R.color.text_subtitle));

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new PublishDialog(getBaseActivity()).show();
                }
            });
        }

    }

    @Override
    protected PublishedInfo createPublishedInfo(int type, String desc) {

        PublishedInfo item;
        // Types are offset by 1200: type 1233 gives case 33 and a MomentInfo, 1300 and 1301 give
        // LiveVideoInfo, and any other type goes to the base class.
        switch (type - 1200) {
            case 33:
                item = new MomentInfo();
                item.parseJson(desc);
                break;
            case 100:
                item = new LiveVideoInfo();
                item.parseJson(desc);
                break;
            case 101:
                item = new LiveVideoInfo();
                item.parseJson(desc);
                break;
            default:
                item = super.createPublishedInfo(type, desc);
                break;
        }

        return item;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {

        // With no class selected yet, no class query is set.
        if (!StringUtils.isEmpty(lastClassKey)) {
            DynamicListRequest request = (DynamicListRequest) itemList;
            request.queryByClass(lastClassKey);
        }
    }

    private class HomeAdapter extends RefreshFragment.HeaderInflaterHolder {

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup root, int viewType) {

            RecyclerView.ViewHolder dataHolder;

            // View types come from getItemType: 5 phone live, 4 recorded activity, 2 home task, 1
            // live card, and anything else (3) the general publish holder.
            switch (viewType) {
                case 5:
                    // 手机直播
                    dataHolder = new PhoneLiveHolder(HomeFragment.this,
                            LayoutInflater.from(getActivity()).inflate(R.layout.item_home_phone_live, root, false),
                            viewType);
                    break;
                case 4:
                    // 录播活动
                    dataHolder = new RecActHolder(HomeFragment.this, LayoutInflater.from(getActivity()).inflate(
                            R.layout.item_home_rec_act, root, false), viewType);
                    break;
                case 2:
                    // 家园任务
                    dataHolder = new PrtWorkHolder(HomeFragment.this, LayoutInflater.from(getActivity()).inflate(
                            R.layout.item_home_prt_game, root, false), viewType);
                    break;
                case 1:
                    // 直播
                    dataHolder = new LiveCardHolder(HomeFragment.this, LayoutInflater.from(getActivity()).inflate(
                            R.layout.item_homepage_live, root, false), viewType);
                    break;
                default:
                    dataHolder = new DynamicPublishHolder(HomeFragment.this, LayoutInflater.from(getActivity())
                            .inflate(R.layout.item_homepage_moment, root, false), viewType);
                    break;
            }

            return dataHolder;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder item, int fixedPosition) {

            // Only DynamicItemHolder instances are bound; each reads its item from itemList at
            // fixedPosition.
            if (item instanceof DynamicItemHolder) {
                ((DynamicItemHolder) item).bind((DynamicListRequest) itemList, fixedPosition);
            }
        }

        @Override
        public int getDataCount() {

            return itemList.size();
        }

        @Override
        public int getItemType(int position) {

            DynamicItem item = itemList.getItem(position);
            int type;

            // 动态类型 -> 列表项类型
            switch (item.getFunctionId()) {
                // Function ids 100 and 101 share one view type, and PhoneLiveHolder tells them
                // apart itself. Unknown ids become type 3, which onCreateItemViewHolder handles in
                // its default branch.
                case 48:
                    type = 4;
                    break;
                case 30:
                    type = 2;
                    break;
                case 100:
                //fall through
                case 101:
                    type = 5;
                    break;
                case 4:
                    type = 1;
                    break;
                default:
                    type = 3;
                    break;
            }

            return type;
        }
    }
}
