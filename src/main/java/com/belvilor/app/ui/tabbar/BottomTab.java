/*
 * A text-view tab that also owns a strip of page tabs and the fragments behind them. setup must
 * run first: it applies the TabConfig style and builds the strip, equal-width for up to four pages
 * or a scrolling row of quarter-screen tabs beyond that. addPage appends a fragment and its tab
 * view together, so both lists share indexes. bindTabClicks then puts the strip into a host layout
 * and wires tab clicks to a listener. selectPage gives the activity's bar and click listeners to
 * the chosen page, and updateBadges shows unread markers on the tabs, and on this view when any
 * tab has one.
 */
package com.belvilor.app.ui.tabbar;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.view.widget.BadgeView;

import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部标签bar
 *
 */
public class BottomTab extends AppCompatTextView
{
    // 标签个数超过4个时，禁用平分排列
    private static final int MAX_FIXED_TABS = 4;

    /**
     * page change listener
     */
    public interface OnPageSelectedListener
    {
        /**
         * The position is the clicked view's index in tabViews, which is also its page index.
         */
        void onPageSelected(int position);
    }

    // all pages
    private List<BaseFragment> fragments = new ArrayList<>();

    // all tabs' view
    private List<View> tabViews = new ArrayList<>();

    // tabs' container
    private LinearLayout tabLayout;

    // params
    private LinearLayout.LayoutParams tabParams;

    /**
     * Either tabLayout itself or a HorizontalScrollView wrapping it; bindTabClicks adds this view
     * to the host.
     */
    private View contentView;

    /**
     * Starts at 0, so a first selectPage(0) hides no page, while a first selectPage(2) calls
     * onPageHidden on page 0.
     */
    private int selectedIndex;

    /**
     * Set by setup; applyStyle, addPage and getTitleText read it, so they must run after setup.
     */
    private TabConfig resHolder;

    public BottomTab(Context context)
    {
        this(context, null);
    }

    public BottomTab(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    void setup(TabConfig tabConfig, View.OnClickListener onClickListener)
    {
        resHolder = tabConfig;

        applyStyle();

        setOnClickListener(onClickListener);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;

        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER);
        setTextAppearance(getContext(), R.style.BottomTabTextStyle);

        tabLayout = new LinearLayout(getContext());

        int padding = UiUtils.dpToPx(tabConfig.paddingDp);
        tabLayout.setPadding(padding, 0, padding, 0);

        // The mode is chosen by the length of the configured fragments array, not by how many
        // pages are added later; 5 entries select the scrolling row.
        if (tabConfig.fragments.length <= MAX_FIXED_TABS)
        {   // 标签个数不多于4个，平分排列
            contentView = tabLayout;
            // Width 0 with weight 1 splits the strip equally among the tabs.
            tabParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabParams.weight = 1;
        }
        else
        {
            // 标签个数多于4个，可横向滚动
            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getContext());
            horizontalScrollView.setHorizontalScrollBarEnabled(false);

            horizontalScrollView.addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            contentView = horizontalScrollView;

            // Each scroll tab is a quarter of the screen, for example 1080 / 4 = 270px, so four
            // tabs fill the width and further tabs scroll.
            tabParams = new LinearLayout.LayoutParams(getScrollTabWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        tabLayout.setBackgroundResource(tabConfig.tabBackgroundRes);
    }

    private void applyStyle()
    {
        // A textRes of 0 or less means no title, and backgroundRes becomes the view background;
        // otherwise backgroundRes is drawn above the text as an icon.
        if (resHolder.textRes <= 0)
        {   // 仅背景图
            setBackgroundResource(resHolder.backgroundRes);
        }
        else
        {   // 标题
            setText(resHolder.textRes);
            setCompoundDrawablePadding(0);

            Resources resources = getContext().getResources();
            setTextColor(resources.getColor(R.color.text_secondary));

            setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(resHolder.backgroundRes), null, null);
        }
    }

    /**
     * 获取滚动标签的宽度
     */
    private int getScrollTabWidth()
    {
        return UiUtils.getScreenWidth() / MAX_FIXED_TABS;
    }

    public int getFragmentCount()
    {
        return fragments.size();
    }

    public int getLastPosition()
    {
        return selectedIndex;
    }

    public TabConfig getResHolder()
    {
        return resHolder;
    }

    /**
     * Loads the title from textRes once and keeps it in resHolder.title, a field of the TabConfig
     * passed to setup.
     */
    public String getTitleText()
    {
        if (StringUtils.isEmpty(resHolder.title))
        {
            resHolder.title = getContext().getString(resHolder.textRes);
        }

        return resHolder.title;
    }

    public void addPage(BaseFragment page)
    {
        fragments.add(page);

        // The item layout is inflated without a parent and must contain a TextView with id tab_tv.
        // It is added with the shared tabParams, either equal-weight or fixed-width.
        View view = inflate(getContext(), resHolder.itemLayoutRes, null);
        ((TextView) view.findViewById(R.id.tab_tv)).setText(page.getTitle());

        tabViews.add(view);

        tabLayout.addView(view, tabParams);
    }

    /**
     * Listeners go only to tab views already added, so this must follow all addPage calls. The
     * host is cleared and given contentView, and it is hidden when there are fewer than two tabs.
     * contentView can have only one parent, so it must not be bound to a second host while still
     * attached to the first.
     */
    public void bindTabClicks(LinearLayout tabsLayout, final OnPageSelectedListener listener)
    {
        if (tabsLayout == null)
        {
            return;
        }

        for (View view : tabViews)
        {   // 绑定tab的点击事件
            view.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onPageSelected(tabViews.indexOf(v));
                    }
                }
            });
        }

        tabsLayout.removeAllViews();

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tabsLayout.addView(contentView, contentParams);

        tabsLayout.setVisibility(tabViews.size() > 1 ? VISIBLE : GONE);
    }

    public void selectPage(BaseActivity activity, int position)
    {
        Logger.debug("position: " + position);
        if ((position < 0) || (position >= fragments.size()))
        {
            return;
        }

        if (contentView instanceof HorizontalScrollView)
        {
            // Scrolls to itemWidth * position - 1.5 * itemWidth; with itemWidth 270 and position 5
            // that is 1350 - 405 = 945. Negative targets for the first tabs are clamped to the
            // start.
            int itemWidth = getScrollTabWidth();
            ((HorizontalScrollView) contentView).smoothScrollTo(itemWidth * position - (int) (itemWidth * 1.5), 0);
        }

        // The bounds check keeps the old index valid if the page list has changed. Choosing the
        // same position again skips onPageHidden but still calls onPageShown.
        if ((selectedIndex != position) && (selectedIndex >= 0) && (selectedIndex < fragments.size()))
        {
            fragments.get(selectedIndex).onPageHidden();
        }

        selectedIndex = position;

        BaseFragment fragment = fragments.get(position);

        // The activity's click listeners are cleared and then reloaded from the new page's
        // SparseArray, key by key, so no listener from the previous page stays.
        activity.clearClickListeners();

        SparseArray<OnClickListener> onClickListenerMap = fragment.getActionListeners();
        for (int i = 0; i < onClickListenerMap.size(); ++i)
        {
            activity.setClickListener(onClickListenerMap.keyAt(i), onClickListenerMap.valueAt(i));
        }

        // Bar mode 1 shows the activity bar; any other value hides it.
        if (fragment.getBarMode() == 1)
        {
            activity.showBar();
        }
        else
        {
            activity.setBarVisible(false);
        }

        for (int i = 0; i < tabViews.size(); i++)
        {
            tabViews.get(i).setSelected(position == i);
        }

        fragment.onPageShown();
    }

    public void setTabTitle(BaseFragment page, String title)
    {
        int pos = fragments.indexOf(page);
        if (pos < 0)
        {
            return;
        }

        View item = tabViews.get(pos);
        ((TextView) item.findViewById(R.id.tab_tv)).setText(title);
    }

    public void refreshTitles()
    {
        // Titles are paired with tab views by index, so nothing is updated when the two lists
        // differ in length.
        if (fragments.size() != tabViews.size())
        {
            Logger.error("fragments and topTabViews size not match!");
            return;
        }

        for (int i = 0; i < fragments.size(); i++)
        {
            BaseFragment fragment = fragments.get(i);

            View item = tabViews.get(i);
            ((TextView) item.findViewById(R.id.tab_tv)).setText(fragment.getTitle());
        }
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the page list.
     */
    public BaseFragment getPage(int index)
    {
        return fragments.get(index);
    }

    /**
     * Replaces only the fragment; the tab view at that index stays, and refreshTitles can then
     * show the new page's title.
     */
    public void setPage(int index, BaseFragment page)
    {
        fragments.set(index, page);
    }

    /**
     * 更新所有需要显示未读标记的page
     * 
     * @param msgType 未读类型
     * @param needRead
     */
    public void updateBadges(int msgType, boolean needRead)
    {
        // A page with unread type 0 responds to every message type, others only to their own; each
        // matching page's updateUnread result decides its tab badge.
        for (int index = 0; index < fragments.size(); ++index)
        {
            BaseFragment page = fragments.get(index);
            // 匹配对应的page或所有消息
            if ((0 == page.getUnreadType()) || (msgType == page.getUnreadType()))
            {
                boolean showBadge = page.updateUnread(msgType, needRead);

                updateBadge(index, showBadge);
            }
        }
    }

    private void updateBadge(int position, boolean needRead)
    {
        if ((position < 0) || (position >= tabViews.size()))
        {
            return;
        }

        View pageBar = tabViews.get(position);
        setBadgeVisible(pageBar.findViewById(R.id.tab_tv), needRead);

        // This view's own badge is shown if any tab badge is showing, so hiding the last visible
        // tab badge also hides this one. isShown also requires visible ancestors, so while the
        // strip is hidden no tab badge counts. getBadge creates missing badges on the way.
        boolean needRead_ = false;
        for (View item : tabViews)
        {
            BadgeView badgeView = getBadge(item.findViewById(R.id.tab_tv));
            if ((badgeView != null) && badgeView.isShown())
            {
                needRead_ = true;
                break;
            }
        }

        setBadgeVisible(this, needRead_);
    }

    private void setBadgeVisible(View view, boolean visible)
    {
        Logger.debug();
        BadgeView badgeView = getBadge(view);
        if (badgeView != null)
        {
            if (visible)
            {
                badgeView.show();
            }
            else
            {
                badgeView.hide();
            }
        }
    }

    private BadgeView getBadge(View view)
    {
        if (view == null)
        {
            return null;
        }

        // Badges live in the view's tag and are created on first request; a view whose tag holds
        // something else gets no badge, and an error is logged.
        if ((view.getTag() != null) && (view.getTag() instanceof BadgeView))
        {
            return (BadgeView) view.getTag();
        }
        else if (view.getTag() == null)
        {
            BadgeView badgeView = new BadgeView(getContext(), view);
            badgeView.setBackgroundResource(R.drawable.common_new_tip);
            badgeView.setBadgePosition(2);

            view.setTag(badgeView);
            
            // This view's own badge gets a horizontal margin of 10, while badges on tab titles get
            // 0.
            if (this == view)
            {
                badgeView.setBadgeMargin(10, 3);
            }
            else
            {
                badgeView.setBadgeMargin(0, 3);
            }
            
            return badgeView;
        }
        else
        {
            Logger.error("view's tag is not BadgeView");
            return null;
        }
    }
}
