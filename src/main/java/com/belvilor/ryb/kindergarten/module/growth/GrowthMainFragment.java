package com.belvilor.ryb.kindergarten.module.growth;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.growth.StudentGrowthFragment;
import com.belvilor.ryb.kindergarten.growth.StudentGrowthListFragment;
import com.belvilor.ryb.platform.info.InfoManager;

/**
 * 成长模块首页（“我的”功能 48）：家长看自己孩子的成长记录，老师看班级学生的成长列表
 */
public class GrowthMainFragment extends BaseFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(R.id.container);
        return root;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        if (getChildFragmentManager().findFragmentById(rootView.getId()) == null) {
            BaseFragment page = InfoManager.getInstance().getAccountInfo().isParentType()
                    ? new StudentGrowthFragment() : new StudentGrowthListFragment();
            getChildFragmentManager().beginTransaction().add(rootView.getId(), page).commit();
        }
    }
}
