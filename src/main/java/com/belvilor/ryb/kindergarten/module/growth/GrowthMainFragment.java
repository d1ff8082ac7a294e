/*
 * Container page that picks one child page by account role: parents get StudentGrowthFragment,
 * teachers get PublishActivityFragment, and every other account gets StudentGrowthListFragment.
 * The child lives in a FrameLayout with id container, and back presses are passed to it.
 */
package com.belvilor.ryb.kindergarten.module.growth;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.activity.PublishActivityFragment;
import com.belvilor.ryb.kindergarten.growth.StudentGrowthFragment;
import com.belvilor.ryb.kindergarten.growth.StudentGrowthListFragment;
import com.belvilor.ryb.platform.info.InfoManager;

/**
 * 成长模块首页（“我的”功能 48）：家长看自己孩子的成长记录，老师创建录制的活动，园长看班级学生的成长列表
 */
public class GrowthMainFragment extends BaseFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // A fixed id lets the child fragment be found again by container id, both here and in
        // onBackPressed.
        root.setId(R.id.container);
        return root;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        // Adding only when no child exists keeps a recreated page from stacking a second child
        // over the restored one.
        if (getChildFragmentManager().findFragmentById(rootView.getId()) == null) {
            UserInfo user = InfoManager.getInstance().getAccountInfo();
            // The parent check comes first, so an account that is both parent and teacher gets the
            // parent page.
            BaseFragment page = user.isParentType() ? new StudentGrowthFragment()
                    : user.isTeacher() ? new PublishActivityFragment() : new StudentGrowthListFragment();
            getChildFragmentManager().beginTransaction().add(rootView.getId(), page).commit();
        }
    }

    /** 返回键交给所显示的页面（如放弃创建活动的确认） */
    @Override
    public boolean onBackPressed() {
        Fragment page = getChildFragmentManager().findFragmentById(R.id.container);
        // Returns false when there is no child or it is not a BaseFragment, so the back press is
        // reported as unhandled.
        return page instanceof BaseFragment && ((BaseFragment) page).onBackPressed();
    }
}
