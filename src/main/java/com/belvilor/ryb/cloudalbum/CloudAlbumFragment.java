/*
 * Shows cloud resources of one type in a four-column grid with sticky date headers, either for
 * viewing or for picking several items. handleIntent reads the type and mode, builds the
 * ResListLoader and, in select mode, the SelectionManager. initViews wires the grid and the
 * load-more footer. onPageShown starts loading, either directly for non-parent accounts or through
 * the student dropdown for parents. Each loaded page comes back through onLoadResult, is sorted
 * newest first and is added with group ids to the shared items list, which the adapter reads for
 * both cells and headers. In select mode the finish button returns the selected resources as JSON.
 */
package com.belvilor.ryb.cloudalbum;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.function.DropdownSelector;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.plugin.image.display.PhotoBrowserLauncher;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.view.loadmore.AbstractLoadMoreContainer;
import com.belvilor.app.view.loadmore.LoadMoreContainer;
import com.belvilor.app.view.loadmore.LoadMoreHandler;
import com.belvilor.ryb.R;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.app.plugin.video.play.VideoPreviewActivity;
import com.belvilor.ryb.support.resource.query.SelectionManager;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.model.option.OptionItem;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 云相册/云视频
 *
 * <p>usage as below:
 * 类型，模式，最大选中数量
 */
public class CloudAlbumFragment extends BaseFragment implements DropdownSelector.ItemSelectListener,
                                                                AbilityListHandler.LoadResultListener<ResourceInfo>,
                                                                SelectionManager.SelectionListener {

    /**
     * 类型，分照片(0)/视频(2)
     */
    public static final String EXTRA_TYPE = "x_type";

    /**
     * 模式，点击查看/选择，{@link #MODE_NORMAL} or {@link #MODE_SELECT}
     */
    public static final String EXTRA_MODE = "x_mode";

    /**
     * 选中资源最大数量
     */
    public static final String EXTRA_MAX = "x_max";

    /**
     * Number of grid columns; PhotoGridAdapter also uses it to size each square cell.
     */
    private static final int COLUMN_COUNT = 4;

    /**
     * Gap between cells in pixels, passed to both grid spacings and subtracted when the cell width
     * is computed.
     */
    private static final int GRID_SPACING = 4;

    public static final int MODE_NORMAL = 0;

    public static final int MODE_SELECT = 1;

    /**
     * Default for intent extras: when an extra is absent, the value already set by newInstance or
     * the setters is kept.
     */
    public static final int NONE = -1;

    /**
     * Resource type, 0 for photos and 2 for videos; it decides the title, the click action and the
     * type sent to the loader.
     */
    private int type;

    private int selectMode = MODE_NORMAL;

    private PhotoGridAdapter adapter;

    /**
     * Grid data source shared by the adapter, the grouping step and showPhotoGroup; it is kept in
     * display order, and its group ids never decrease from one item to the next.
     */
    private List<GridItem> items = new ArrayList<>();

    /**
     * Created in handleIntent with a message id chosen by account type; stopped and dropped in
     * onDestroyView.
     */
    private ResListLoader loader;

    private DropdownSelector dropdownSelector = new DropdownSelector();

    /**
     * Last student picked in the dropdown, used to skip a reload when the same student is chosen
     * again.
     */
    private Student selectedStudent;

    private AbstractLoadMoreContainer loadMoreView;

    private SelectionManager selectionManager;

    /**
     * get instance
     *
     * @param type 0 照片 or 2 视频
     *
     * @return instance
     */
    public static CloudAlbumFragment newInstance(int type){
        // Only the type is set here; mode and max count come from the intent in handleIntent.
        CloudAlbumFragment fragment = new CloudAlbumFragment();
        fragment.setType(type);
        return fragment;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // The loader is stopped and cleared along with the view; the null check makes a second
        // call do nothing.
        if (null != loader) {
            loader.stop();
            loader = null;
        }

        // Unregisters before release so this fragment gets no more selection callbacks; the field
        // is set only in select mode.
        if (null != selectionManager) {
            selectionManager.removeListener(this);
            selectionManager.release();
        }
    }


    /**
     * set resource type to show
     *
     * @param resType 0 照片 or 2 视频
     */
    public void setType(int resType) {
        this.type = resType;
    }

    /**
     * set select mode for multi-select
     *
     * @param isSelectMode is {@link #MODE_SELECT} mode
     */
    public void setSelectMode(boolean isSelectMode) {
        // handleIntent reads selectMode when deciding whether to build the selection manager, so
        // this must run before that block to take effect.
        this.selectMode = isSelectMode ? MODE_SELECT : MODE_NORMAL;
    }

    @Override
    public int getTitleRes() {
        // Only type 2 gives the video title; every other value, including 0, uses the album title.
        if (type == 2) {
            return R.string.module_cloud_video;
        }
        return R.string.module_cloud_album;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_sticky_gridview;
    }

    @Override
    protected void handleIntent(Intent intent){
        super.handleIntent(intent);

        // A missing extra returns NONE, which leaves the current type untouched.
        int argType = intent.getIntExtra(EXTRA_TYPE, NONE);
        if (argType != NONE) {
            setType(argType);
        }

        int argMode = intent.getIntExtra(EXTRA_MODE, NONE);
        if (argMode != NONE) {
            // Any value other than MODE_SELECT, for example 5, maps to normal mode.
            setSelectMode(argMode == MODE_SELECT);
        }

        // 列表加载：家长端与非家长端使用不同的消息
        UserInfo userInfo = InfoManager.getInstance().getAccountInfo();
        if (userInfo.isParentType()) {
            loader = new ResListLoader(ResListLoader.FAMILY_LIST_MSG);
        } else {
            loader = new ResListLoader(ResListLoader.PERSON_LIST_MSG);
        }
        loader.setResultListener(this);

        // 列表显示：单击查看 or 多选
        if (selectMode == MODE_SELECT) {
            // selectionManager is created only in select mode; everything that touches it is
            // reached only in that mode.
            selectionManager = new SelectionManager(getActivity());
            // A missing EXTRA_MAX gives a max count of 0.
            selectionManager.setMaxCount(intent.getIntExtra(EXTRA_MAX, 0));

            // The finish button exists only in select mode, so finishWithResult always finds a
            // selectionManager.
            getTitleBar().setRightButton(R.string.common_btn_finish, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult();
                }
            });
        }
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();

        UserInfo userInfo = InfoManager.getInstance().getAccountInfo();
        // Parents first pick a student: the dropdown on the title calls onItemSelected, which
        // loads through setParams. Other accounts load right away for the current type.
        if (userInfo.isParentType()) {
            TextView counter = getTitleBar().getTitleText();

            List<Student> students = userInfo.getStudents();
            dropdownSelector.bindWithLabel(getTitle(), counter, students, this);
        } else {
            loader.setResType(type);
        }
    }

    @Override
    protected void initViews(View view){
        super.initViews(view);

        GridView gridView = (GridView) view.findViewById(R.id.grid_view_sticky);
        // The adapter reads items directly, so notifyDataSetChanged is needed after each change to
        // items to redraw the grid.
        adapter = new PhotoGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setNumColumns(COLUMN_COUNT);
        gridView.setVerticalSpacing(GRID_SPACING);
        gridView.setHorizontalSpacing(GRID_SPACING);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long gridRowId) {
                // Photos open a browser over the tapped item's date group, videos play from the
                // item's URL, and other types do nothing.
                if (type == 0) {
                    showPhotoGroup(position);
                } else if (type == 2) {
                    // aliyun 播放器
                    VideoPreviewActivity.start(adapter.getItem(position).resource.getUrl());
                }
            }
        });
        loadMoreView = (AbstractLoadMoreContainer)view.findViewById(R.id.container_load_more);
        loadMoreView.setAutoLoadMore(true);
        loadMoreView.useDefaultFooter();

        loadMoreView.setLoadMoreHandler(new LoadMoreHandler(){
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer){
                // Requests the next page from the loader that was set up in handleIntent.
                loader.loadMore();
            }
        });

        // for selection
        if (null != selectionManager) {
            // Registers for selection changes so the check marks redraw through
            // onSelectionChanged; this is skipped outside select mode.
            selectionManager.addListener(this);
        }
    }

    @Override
    public void onSelectionChanged() {
        // Redraws every cell, so each check box reads its state again from selectionManager.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(OptionItem item) {
        // Choosing the student already shown does nothing; the item key is compared with the
        // student id. The item is cast to Student, so the dropdown list must hold Student objects.
        if (null != selectedStudent && StringUtils.isEqual(item.getKey(), selectedStudent.getId())) {
            return;
        }

        selectedStudent = (Student) item;
        // Reloads from scratch for the new student with the current type, since setParams calls
        // refresh.
        loader.setParams(type, selectedStudent.getId());
    }

    @Override
    public void onLoadResult(int errCode, List<ResourceInfo> postInfos, boolean loadMore) {
        if (errCode == 0) {
            // A fresh load replaces the list. A load-more page is appended, and its group ids
            // continue from the last item already shown.
            if (!loadMore) {
                items.clear();
            }

            groupAndAddItems(postInfos);
            updateLoadMoreState(postInfos.size());
            adapter.notifyDataSetChanged();
        } else {
            // Ends the footer's loading state as an error: a tap on the footer retries the page.
            loadMoreView.showError(errCode, "");
            showError(errCode);
        }
    }

    /**
     * Tells the footer whether the batch was empty and whether more may follow. A batch of 20 or
     * more counts as having more: 20 entries give hasMore true, and 19 give false.
     */
    private void updateLoadMoreState(int count) {
        boolean isEmpty = (count == 0);
        boolean hasMore = (count >= 20);
        loadMoreView.loadFinished(isEmpty, hasMore);
    }

    /**
     * Sorts the page newest first, then gives each item the previous item's group id when their
     * formatted days match, or that id plus one otherwise. Example: on an empty list, days D1, D1,
     * D2 get ids 0, 0, 1, and a later page whose first item is on D2 keeps id 1. Items already in
     * the list are not re-sorted.
     */
    private void groupAndAddItems(List<ResourceInfo> posts) {
        // 日期降序
        Collections.sort(posts, new Comparator<ResourceInfo>() {
            @Override
            public int compare(ResourceInfo lhs, ResourceInfo rhs) {
                // The arguments are swapped to get descending order of create time.
                return StringUtils.compare(rhs.getCreateTime(), lhs.getCreateTime());
            }
        });

        for (int idx = 0; idx < posts.size(); idx++) {
            ResourceInfo curPost = posts.get(idx);

            GridItem curItem = new GridItem(curPost);
            // The first item of an empty list keeps the default group id 0.
            if (!items.isEmpty()) {
                GridItem lastItem = items.get(items.size() - 1);
                if (StringUtils.isEqual(curItem.dateStr, lastItem.dateStr)) {
                    curItem.groupId = lastItem.groupId;
                } else {
                    curItem.groupId = lastItem.groupId + 1;
                }
            }

            items.add(curItem);
        }
    }

    /**
     * Collects the run of adjacent items that share the tapped item's group id, then opens the
     * photo browser at the tapped item's index within that run. Example: with group ids 0,0,1,1,1
     * and pos 3, the backward scan adds index 2 and stops at index 1, and the forward scan adds
     * index 4. That gives items 2, 3 and 4, with newPos 1.
     */
    private void showPhotoGroup(int pos) {
        // 按照所点击的当前项的 groupId 来发现整组的前后位置
        List<ResourceInfo> groupRes = new ArrayList<>();
        int newPos = 0;
        // An out-of-range position launches the browser with an empty list and index 0.
        if (pos < items.size()) {
            GridItem curItem = items.get(pos);
            groupRes.add(curItem.resource);

            for (int idx = pos - 1; idx >= 0; idx--) {
                GridItem prevItem = items.get(idx);
                if (prevItem.groupId != curItem.groupId) {
                    break;
                }

                // Each earlier item found shifts the tapped item one place to the right, so newPos
                // counts them.
                newPos++;
                groupRes.add(0, prevItem.resource);
            }

            for (int idx = pos + 1; idx < items.size(); idx++) {
                GridItem nextItem = items.get(idx);
                if (nextItem.groupId != curItem.groupId) {
                    break;
                }

                groupRes.add(nextItem.resource);
            }
        }

        PhotoBrowserLauncher.launch(groupRes, newPos);
    }

    private void finishWithResult() {
        List<ResourceInfo> resultItems = selectionManager.getSelectedItems();

        Intent intent = new Intent();
        // The raw Collection cast lets the typed list go to JsonArrayUtils.toJsonArray; the caller
        // reads the array string from the "data" extra.
        String jsonStr = JsonArrayUtils.toJsonArray((Collection) resultItems).toString();
        intent.putExtra("data", jsonStr);

        setResult(Activity.RESULT_OK, intent);

        // 确认后就直接关闭界面
        finish();
    }

    /**
     * Class <code>GridItem</code>
     * <p>
     * item for grid data source
     */
    private class GridItem {

        ResourceInfo resource;

        String dateStr;

        /**
         * Items with equal groupId sit under one sticky header; groupAndAddItems sets it, and it
         * defaults to 0.
         */
        int groupId = 0;

        GridItem(ResourceInfo resource) {
            this.resource = resource;
            // Grouping compares this day string, which has no time part, so resources from the
            // same calendar day share a header.
            this.dateStr = DateFormatUtil.format(resource.getCreateTime(), "yyyy年MM月dd日");
        }
    }

    /**
     * Class <code>GridItemHolder</code>
     * <p>
     * holder for grid items.
     */
    private class GridItemHolder implements View.OnClickListener {

        ImageView photoView;

        View videoMarkView;

        View selectView;

        /**
         * Resource of the cell currently bound; getView reassigns it as views are recycled, so a
         * click acts on the item that is shown.
         */
        ResourceInfo resource;

        /**
         * bind click listener
         */
        void bindListener() {
            this.selectView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The new state is the opposite of what the check box shows. The box changes only when
            // setSelected returns true; otherwise it keeps its current state.
            if (view == this.selectView && this.resource != null) {
                boolean select = !view.isSelected();
                if (selectionManager.setSelected(resource, select)) {
                    view.setSelected(select);
                }
            }
        }
    }

    /**
     * Class <code>PhotoGridAdapter</code>
     * <p>
     * Adapter for grid view.
     */
    private class PhotoGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

        LayoutInflater inflater;

        int columnWidth = 0;

        PhotoGridAdapter() {
            this.inflater = LayoutInflater.from(getActivity());

            if (columnWidth == 0) {
                // Side of each square cell: the screen width minus the three gaps, split over four
                // columns. Example: a 1080 px screen gives (1080 - 12) / 4 = 267.
                columnWidth = (UiUtils.getScreenWidth() - (COLUMN_COUNT - 1) * GRID_SPACING) / COLUMN_COUNT;
            }
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            View itemView;
            DateHeaderView headerView = null;
            if (convertView == null) {
                headerView = new DateHeaderView(getActivity());
                itemView = headerView;
            } else {
                // Recycled headers can be cast back because DateHeaderView is the only header type
                // created here.
                headerView = (DateHeaderView) convertView;
                itemView = convertView;
            }

            GridItem item = getItem(position);
            if (item != null) {
                headerView.setDateStr(item.dateStr);
            }

            return itemView;
        }

        @Override
        public long getHeaderId(int position) {
            GridItem item = getItem(position);
            // Returning groupId makes the sticky grid put one header above each run of equal ids.
            return item.groupId;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public GridItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * get each view to show
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View gridItemView;

            // 1.创建view
            if (convertView == null) {
                gridItemView = inflater.inflate(R.layout.image_select_item, parent, false);

                // 固定长宽为正方形
                gridItemView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
            } else {
                gridItemView = convertView;
            }

            // 2.创建holder
            GridItemHolder gridItemHolder = (GridItemHolder) gridItemView.getTag();
            if (gridItemHolder == null) {
                gridItemHolder = new GridItemHolder();

                gridItemHolder.photoView = (ImageView) gridItemView.findViewById(R.id.iv_photo);
                gridItemHolder.selectView = gridItemView.findViewById(R.id.check_photo_select);
                gridItemHolder.videoMarkView = gridItemView.findViewById(R.id.iv_video_mark);
                gridItemHolder.bindListener();
                gridItemView.setTag(gridItemHolder);
            }
            // 3.赋值
            gridItemHolder.resource = getItem(position).resource;
            ImageLoaderUtil.displayWithOptionDirect(gridItemHolder.photoView, gridItemHolder.resource.getThumbUrl(),
                ImageLoaderUtil.LoadOption.DEFAULT);

            // Items of type 2 show the video mark.
            gridItemHolder.videoMarkView.setVisibility(gridItemHolder.resource.getType() == 2 ? View.VISIBLE
                                                                                              : View.GONE);

            // The check box shows only in select mode, so selectionManager is never touched when it
            // is null.
            if (selectMode == MODE_SELECT) {
                gridItemHolder.selectView.setVisibility(View.VISIBLE);
                gridItemHolder.selectView.setSelected(selectionManager.isSelected(gridItemHolder.resource));
            } else {
                gridItemHolder.selectView.setVisibility(View.GONE);
            }

            return gridItemView;
        }
    }
}
