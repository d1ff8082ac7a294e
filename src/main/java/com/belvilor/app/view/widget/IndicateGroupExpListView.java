/*
 * ExpandableListView that pins the group row of the topmost visible item in an overlay container
 * placed in the list's parent. setAdapter creates that container, and onScroll, which the list
 * registers on itself, controls it. onScroll decides the overlay's visibility and rebinds it
 * through the adapter's getGroupView when the top group or its expanded state changes. It also
 * shifts the overlay up with a negative top margin as the next group's row arrives. headerHeight,
 * currentGroup and currentGroupExpanded carry state between scroll calls, and updateGroupHeader
 * refreshes both the in-list row and the pinned copy.
 */
package com.belvilor.app.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

/**
 * 一级列表可固定的 {@link ExpandableListView}
 */

public class IndicateGroupExpListView extends ExpandableListView implements AbsListView.OnScrollListener {
    /**
     * Overlay holding the pinned group view as its first child; it stays null until setAdapter
     * runs, and until then onScroll does nothing.
     */
    private FrameLayout headerContainer;

    private int headerHeight; // 头的高度

    private int currentGroup = -1; // 当前组ID

    private boolean currentGroupExpanded = false; // 当前组展开标记

    public IndicateGroupExpListView(Context context) {
        super(context);
        // Registered through super so the list listens to its own scrolling.
        super.setOnScrollListener(this);
    }

    public IndicateGroupExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public IndicateGroupExpListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (headerContainer == null) {
            return;
        }

        if (firstVisibleItem == -1) {
            return;
        }

        long pos = this.getExpandableListPosition(firstVisibleItem);
        int packedType = ExpandableListView.getPackedPositionType(pos);
        if (packedType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            View view = this.getChildAt(0);
            headerHeight = view.getHeight(); // group heights are various

            // The overlay is hidden while a group row sits exactly at the top, since the real row
            // is then in place.
            headerContainer.setVisibility((view.getTop() == 0) ? View.GONE : View.VISIBLE);
        }
        else {
            headerContainer.setVisibility(View.VISIBLE);
        }

        // Zero until a group row has been first visible, so nothing is pinned before that.
        if (headerHeight == 0) {
            return;
        }

        int groupPos = ExpandableListView.getPackedPositionGroup(pos);
        boolean groupExpanded = isGroupExpanded(groupPos);

        // Rebinds only when the top group or its expanded state changes, passing the container's
        // existing child as convertView for reuse.
        if (groupPos != currentGroup || currentGroupExpanded != groupExpanded) {
            this.currentGroup = groupPos;
            this.currentGroupExpanded = groupExpanded;

            View groupView = this.getExpandableListAdapter()
                    .getGroupView(groupPos, groupExpanded, headerContainer.getChildAt(0),
                            null);

            if (headerContainer.getChildAt(0) == null) {
                headerContainer.addView(groupView);
            }

            headerContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the field, so a click collapses whichever group is pinned at that
                    // moment.
                    collapseGroup(currentGroup);
                }
            });
        }

        if (currentGroup == -1) {
            return;
        }

        int topHeight = headerHeight;
        long plusOnePos = getExpandableListPosition(firstVisibleItem + 1);

        // When the next row starts another group, the overlay is pushed up by the space that row
        // takes: headerHeight 100 and next row top 40 give topHeight 40 and topMargin -60.
        if (ExpandableListView.getPackedPositionGroup(plusOnePos) != currentGroup) {
            View view = getChildAt(1);
            if (view != null) {
                topHeight = Math.min(view.getTop(), headerHeight);
            }
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) headerContainer.getLayoutParams();
        // topMargin is 0 when no push applies, because topHeight then equals headerHeight.
        lp.topMargin = -(headerHeight - topHeight);
        headerContainer.setLayoutParams(lp);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);

        // Needs the list to have a parent already. Each call replaces the previous container with
        // a new one after the list, so in stacking parents it draws over the list.
        if (headerContainer != null && headerContainer.getParent() != null) {
            ((ViewGroup) headerContainer.getParent()).removeView(headerContainer);
        }
        // Reset so that the first scroll after the swap binds the new adapter's group into the
        // fresh container.
        currentGroup = -1;
        headerContainer = new FrameLayout(getContext());
        ((ViewGroup) getParent()).addView(headerContainer,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 更新组Header
     *
     * @param groupId group id
     */
    public void updateGroupHeader(int groupId) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (null == adapter) {
            return;
        }

        int firstVisiblePosition = getFirstVisiblePosition();
        if (firstVisiblePosition == -1) {
            return;
        }

        boolean groupExpanded = isGroupExpanded(groupId);
        // Only rows of groupId are examined; the group's in-list row is rebound with its current
        // view, and the method returns unless that row is the first visible one.
        for (int position = firstVisiblePosition; position <= getLastVisiblePosition(); position++) {

            long pos = getExpandableListPosition(position);
            int groupPos = ExpandableListView.getPackedPositionGroup(pos);
            if (groupPos != groupId) {
                continue;
            }

            int packedType = ExpandableListView.getPackedPositionType(pos);
            if (packedType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                View view = getChildAt(position - getFirstVisiblePosition());
                adapter.getGroupView(groupPos, isGroupExpanded(groupPos), view, null);
                if (position != getFirstVisiblePosition()) {
                    return;
                }
            }

            // When the first visible row belongs to the group, the pinned copy is rebound too,
            // using groupExpanded.
            if (headerContainer != null) {
                if (position == getFirstVisiblePosition()) {
                    View view = headerContainer.getChildAt(0);
                    if (view != null) {
                        adapter.getGroupView(groupPos, groupExpanded, view, null);
                    }

                    return;
                }
            }
        }
    }
}
