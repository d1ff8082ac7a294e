/*
 * Shows a paged list of items in a pull-to-refresh list or grid. A presenter supplied by the
 * subclass fetches pages and reports back through onResult, which fills the shared items list. The
 * inner DataAdapter reads that same list for display and can also delete entries. Pulling down,
 * the load-more footer and autoRefresh all go through requestData, which uses the requesting flag
 * to allow one request at a time. Data is cached per session token on pause and reloaded when the
 * first adapter is set. An expiry time, kept across state saves, decides whether showing the page
 * triggers a refresh.
 */
package com.belvilor.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.belvilor.app.R;
import com.belvilor.app.cache.ListCache;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.function.request.DataHandler;
import common.lib.base.model.ListItem;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.AppSession;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.function.FunctionTipManager;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.view.loadmore.AbstractLoadMoreContainer;
import com.belvilor.app.view.loadmore.LoadMoreContainer;
import com.belvilor.app.view.loadmore.LoadMoreHandler;
import com.belvilor.app.view.widget.EmptyView;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表页面基类 <br/>
 */
public abstract class PullListFragment<T extends ListItem, V extends AbsListView>
        extends BaseFragment implements AbilityListHandler.MessageCallback<T>, Refreshable {

    /** 条目数据的Intent extra关键字 */
    public static final String EXTRA_BEAN = "extra_bean";
    /** 请求新建实体代码 */
    protected static final int REQUEST_ADD = 1809;
    /** 请求编辑实体代码 */
    protected static final int REQUEST_EDIT = 1810;
    /** 第一个可见item保持关键字 */
    private static final String STATE_FIRST_POS_KEY = "state_first_pos";
    /** 缓存更新时间关键字 */
    private static final String STATE_CACHE_TIME_KEY = "state_cache_time";

    /** 空数据view */
    private EmptyView emptyView;
    /** 列表view */
    protected V listView;
    /** 数据适配器 */
    private DataAdapter adapter;
    /** PTR */
    private PtrFrameLayout ptrFrame;

    /** 数据存储 */
    protected List<T> items = new ArrayList<>();
    /** 数据请求处理器 */
    private AbilityListHandler<T> presenter;
    /** 加载更多页脚view */
    private AbstractLoadMoreContainer loadMoreView;
    /** 是否启用刷新 */
    private boolean refreshEnabled = true;
    /** 是否正在加载更多条目 */
    private boolean loadingMore = false;
    /** 标记是否正在请求 */
    private boolean requesting = false;
    /** 标记是否加载完成过 */
    private boolean loaded = false;
    /** 第一个可见item位置 */
    private int firstVisiblePos = 0;

    /** 列表缓存操作工具 */
    private ListCache cache = new ListCache();

    /** PTR事件响应 */
    private PtrHandler ptrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // The pull check is made against the list view rather than the content view passed in,
            // and refreshEnabled can block it outright.
            return refreshEnabled && PtrDefaultHandler
                    .checkContentCanBePulledDown(frame, listView, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Every pull that begins a refresh asks for the first page, not for more data.
            requestData(false);
        }
    };

    @Override
    protected void initViews(View parent) {
        super.initViews(parent);

        emptyView = (EmptyView) parent.findViewById(R.id.view_empty);
        // The cast to V is unchecked, so the layout's list_view must match the type the subclass
        // declares.
        listView = (V) parent.findViewById(R.id.list_view);
        ptrFrame = (PtrFrameLayout) parent.findViewById(R.id.layout_ptr_frame);
        loadMoreView =
                (AbstractLoadMoreContainer) parent.findViewById(R.id.container_load_more);

        // 设置空数据view
        setupEmptyView(emptyView);
        // 设置PTR框架
        setupPtrFrame(ptrFrame);
        // 设置加载更多view
        initLoadMore(loadMoreView);
        // 设置list-view
        setupListView(listView);
    }

    @Override
    public void refresh() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The presenter is created on attach, so it exists before initViews or setAdapter run;
        // onDetach nulls it again, and requestData and loadCache then return early.
        presenter = createPresenter();
        if (null != presenter) {
            // Registering this fragment as the callback is what routes results into onResult.
            presenter.setCallback(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Logger.callerInfo();

        if (null != savedInstanceState) {
            // 恢复首个可见view
            firstVisiblePos = savedInstanceState.getInt(STATE_FIRST_POS_KEY);
            // These values come from onSaveInstanceState, so after recreation the at-top check and
            // the stale check use the saved position and expiry.
            cache.setLastUpdateTime(savedInstanceState.getLong(STATE_CACHE_TIME_KEY));
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // 释放adapter的资源
        if (null != adapter) {
            // Stopping the adapter's delete handler here keeps a delete result from arriving after
            // the views are gone.
            adapter.release();
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // 停止presenter
        if (null != presenter) {
            presenter.stop();
            // Nulling the presenter makes requestData, loadCache and saveCache return early from
            // now on.
            presenter = null;
        }

        // 释放adapter的资源
        if (null != adapter) {
            adapter.release();
        }

        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The cache is saved on every pause, but saveCache skips the save unless data has loaded
        // at least once.
        saveCache();

        // 记录刷新位置
        firstVisiblePos = listView.getFirstVisiblePosition();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // listView is null until initViews has run.
        if (null == listView) {
            return;
        }

        long now = System.currentTimeMillis();
        // The expiry only moves to an hour ahead when it is already in the past, so a future
        // expiry set earlier is kept.
        if (cache.getLastUpdateTime() < now) {
            // 设定缓存失效时间
            cache.setLastUpdateTime(now + 3600000L);
        }

        // 记录当前滑动位置
        int firstVisible = listView.getFirstVisiblePosition();
        // Keeping the field in step means refreshIfAtTop judges the position shown when the state
        // was saved.
        firstVisiblePos = firstVisible;

        outState.putInt(STATE_FIRST_POS_KEY, firstVisible);
        outState.putLong(STATE_CACHE_TIME_KEY, cache.getLastUpdateTime());
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();

        // Each time the page is shown, the list refreshes only if it is empty or its expiry time
        // has passed.
        refreshIfStale();
    }

    /**
     * 列表位于顶部时刷新数据
     */
    public void refreshIfAtTop() {
        // A refresh would jump a user who has scrolled down back to the top, so refreshing is
        // skipped when the last recorded first visible position is not 0.
        if (0 != firstVisiblePos) {
            return;
        }

        autoRefresh();
    }

    /**
     * 初始化加载更多view
     * 
     * @param moreView
     *            加载更多view
     */
    protected void initLoadMore(AbstractLoadMoreContainer moreView) {
        // Auto load-more asks for the next page as the footer comes into view; subclasses can
        // override this to change that.
        moreView.setAutoLoadMore(true);
        setLoadMoreEnabled(true);
    }

    /**
     * 设置数据适配器
     * 
     * @param adapter
     *            数据适配器
     */
    public void setAdapter(DataAdapter adapter) {
        Logger.callerInfo();

        // Only the first adapter triggers loadCache, so the cached page shows before any network
        // result arrives.
        if (null == this.adapter) {
            // 第一次加入数据，先加载缓存，节省请求数据过程
            // 如果不调用，在首次获取到数据后也会自动缓存
            loadCache();
        }

        this.adapter = adapter;
        // listView is only set in initViews, so this must not be called before the views are set
        // up.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 请求数据
     * 
     * @param isLoadMore
     *            是否请求更多数据
     */
    public final void requestData(boolean isLoadMore) {
        // Pull-to-refresh, the load-more footer and autoRefresh all end up here. Only
        // onResult clears this flag, so a request that never completes blocks every later
        // one.
        if (requesting || null == presenter) {
            // 正在请求数据或者presenter已释放，则不再请求
            return;
        }

        requesting = true;
        // onResult and appendItems read this flag to choose between replacing and appending.
        // It must therefore be set before the request starts.
        loadingMore = isLoadMore;
        // True goes to the presenter's loadMore for the next page; false goes to onItemSelected,
        // which subclasses override to start the first page.
        if (isLoadMore) {
            // 加载更多
            loadMore();
        }
        else {
            // 执行加载页面
            onItemSelected(presenter);
        }
    }

    /**
     * 追加数据列表
     * 
     * @param list
     *            追加的数据列表
     */
    protected boolean appendItems(List<T> list) {
        // A first-page result replaces the list and scrolls it back to the top, while a load-more
        // result is added to the end.
        if (!loadingMore) {
            // 非加载更多方式清除原有数据，所有数据通过请求重新获得
            listView.setSelection(0);
            items.clear();
        }

        items.addAll(list);
        // This checks the total count, not the page size: a first page of 12 gives 12 and marks
        // the footer as having no more, while a second page added to 20 items gives at least 20
        // and leaves it open.
        if (items.size() < 20) {
            loadMoreView.setNoMore();
        }

        return loadingMore;
    }

    /**
     * 设置是否支持加载更多
     * 
     * @param enabled
     *            是否支持加载更多
     */
    public void setLoadMoreEnabled(boolean enabled) {
        // Enabling resets the footer and connects it to requestData(true); disabling removes the
        // footer view and both of its handlers.
        if (enabled) {
            loadMoreView.reset();
            loadMoreView.setLoadMoreHandler(new LoadMoreHandler() {
                @Override
                public void onLoadMore(LoadMoreContainer frame) {

                    requestData(true);
                }
            });
        }
        else {
            loadMoreView.setLoadMoreView(null);
            loadMoreView.setLoadMoreHandler(null);
            loadMoreView.setLoadMoreUIHandler(null);
        }
    }

    /**
     * 设置是否启用下拉刷新
     * 
     * @param enabled
     *            是否启用下拉刷新
     */
    public void setRefreshEnabled(boolean enabled) {
        // This only gates pulling; autoRefresh still requests data when refreshing is disabled.
        this.refreshEnabled = enabled;
    }

    /**
     * 创建presenter
     * 
     * @return 数据请求处理器
     */
    protected abstract AbilityListHandler<T> createPresenter();

    /**
     * 创建条目显示view
     * 
     * @param position
     *            条目位置
     * 
     * @return 显示条目view
     */
    public abstract View createItemView(int position);

    /**
     * 列表项被点击
     * 
     * <p>
     * 各功能项需要实现该方法来定义列表的子项被点击后的行为
     * </p>
     * 
     * @param datum 被点击的数据
     * @param info 被点击项附加信息
     */
    protected abstract void onItemClicked(T datum, ItemClickInfo info);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only edit results with RESULT_OK and an Intent are handled here; REQUEST_ADD results are
        // left to subclasses.
        if (REQUEST_EDIT == requestCode && Activity.RESULT_OK == resultCode && null != data) {
            handleItemResult(data);
        }
    }

    /**
     * 处理结果
     * 
     * @param data 结果
     */
    protected void handleItemResult(Intent data) {
        // The runtime class of the first item is passed to CollectionUtils.newInstance, so with no
        // items there is no class to use and the method returns early.
        if (items.isEmpty()) {
            return;
        }
        ListItem bean = CollectionUtils.newInstance(items.get(0).getClass());
        bean.parseJson(data.getStringExtra("data"));

        // A type of -1 means the entity was deleted, so the matching item is looked up by id and
        // removed; any other value replaces the item with the same id.
        int resultCode = data.getIntExtra("type", 0);
        if (-1 == resultCode) {
            T loadBean = findById(bean.getId());
            removeItem(loadBean);
        }
        else {
            updateItem((T) bean);
        }
        // updateItem does not notify the adapter itself, so this refresh is what shows either
        // change.
        refresh();
    }

    @Override
    public void onResult(int error, List<T> list) {
        // Clearing the flag first lets the next pull or footer event request again, whether or not
        // this request failed.
        requesting = false;
        emptyView.showNoData();
        // The pull header is closed on both success and error.
        ptrFrame.refreshComplete();
        // 显示数据
        if (error == 0) {

            // showData reads loadingMore from requestData, so the page is either appended or
            // replaces the list.
            showData(list);

            // 标记加载完成
            loaded = true;

            // Only first-page successes count as a use of the function; load-more pages do not add
            // to the count.
            if (!loadingMore) {
                // 如果不是加载更多，说明加载出了第一页
                // 功能使用次数自动累加
                FunctionTipManager.getInstance().increment(getFunctionId());
            }
        }
        else {
            // A load-more error is shown on the footer as well as through showError, so the user
            // can retry from there.
            if (loadingMore) {
                // 显示加载更多错误
                loadMoreView.showError(error, "");
            }
            showError(error);
        }
    }

    /**
     * 显示数据
     * 
     * @param list
     *            数据列表
     */
    private void showData(List<T> list) {
        // The footer is updated from the size of this page: 0 items marks it empty, and 20 or more
        // leaves paging open through isPageFull.
        int size = CollectionUtils.size(list);
        // 在数据分页加载时，数据不足单页时，状态列表显示结束标记
        loadMoreView.loadFinished(size == 0, isPageFull(size));
        // append data
        appendItems(list);
        // 直接刷新数据
        refresh();
    }

    /**
     * 设置空数据view
     * 
     * @param view
     *            空数据view
     */
    protected void setupEmptyView(EmptyView view) {
    }

    /**
     * 将点击事件绑定到对应的listView上
     */
    protected void setupListView(V listView) {
        // The empty view is shown automatically by the list whenever the adapter reports zero
        // items.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemClickInfo info = new ItemClickInfo();
                info.id = id;
                info.position = position;
                info.view = view;
                info.parent = parent;
                Adapter adapter = parent.getAdapter();
                try {
                    // For the header and footer grid, the position is looked up in this fragment's
                    // adapter; otherwise the AdapterView's own adapter is asked, so any adapter
                    // wrapping the list resolves the position.
                    if (PullListFragment.this.listView instanceof GridViewWithHeaderAndFooter) {
                        T openBean = PullListFragment.this.adapter.getItem(position);
                        onItemClicked(openBean, info);
                    }
                    else {
                        ListItem openBean = (ListItem) adapter.getItem(position);
                        onItemClicked((T) openBean, info);
                    }
                }
                catch (ClassCastException e) {
                    // An item that is not a ListItem is logged and the click is dropped instead of
                    // crashing.
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * 请求首页数据，各功能项在此触发presenter的启动
     * 
     * @param presenter
     *            数据展示处理
     */
    protected void onItemSelected(AbilityListHandler<T> presenter) {
        // The default starts the first page through the presenter's refresh; subclasses can pass
        // parameters first.
        presenter.refresh();
    }

    /**
     * 设置PTR参数
     * 
     * @param frame
     *            PTR框架
     */
    protected void setupPtrFrame(PtrFrameLayout frame) {
        // PTR框架
        Activity activity = getActivity();
        // 通用的ptr样式
        UiUtils.initPtrFrame(activity, frame);
        // 列表项
        frame.setPtrHandler(ptrHandler);
    }

    /**
     * 添加条目
     * 
     * @param intent
     *            添加结果
     * @param bean
     *            条目bean
     */
    protected void prependItem(Intent intent, T bean) {
        if (null == intent) {
            return;
        }

        // The entity is read from the EXTRA_BEAN JSON, unlike edit results, which use the "data"
        // extra.
        String data = intent.getStringExtra(EXTRA_BEAN);
        bean.parseJson(data);

        // The new item is put at the head and the list scrolls there, so it shows without a new
        // request.
        items.add(0, bean);
        refresh();
        listView.smoothScrollToPosition(0);
    }

    /**
     * 刷新数据
     */
    public void autoRefresh() {
        // 自动刷新
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The check runs when the posted task executes, 100 ms later, so it uses the
                // setting in force at that time.
                if (refreshEnabled) {
                    // When pulling is disabled, onRefreshBegin is called directly so the
                    // first-page request still happens without the header animation.
                    ptrFrame.autoRefresh(false);
                }
                else {
                    // 禁止下拉刷新时，直接请求数据
                    ptrHandler.onRefreshBegin(ptrFrame);
                }
            }
        }, 100);
    }

    /**
     * 刷新数据
     */
    protected void refreshIfStale() {

        // The expiry is usually an hour ahead, so the difference is negative until then: expiry
        // set at T to T+3600000 counts as stale only after T+3615000, unless the list is empty.
        long now = System.currentTimeMillis();
        // 缓存已过期，重新刷新数据
        if (items.isEmpty() || now - cache.getLastUpdateTime() > 15000L) {
            // 设定缓存失效时间
            cache.setLastUpdateTime(now + 3600000L);
            // The expiry is pushed forward even when refreshIfAtTop then returns early because the
            // list is scrolled down.
            refreshIfAtTop();
        }
    }

    /**
     * 加载更多
     */
    protected void loadMore() {
        // 加载下一页任务
        presenter.loadMore();
    }

    /**
     * 获取缓存key
     * 
     * @return 缓存key
     */
    protected String getCacheKey() {
        String keyPrefix = presenter.getKeyPrefix();

        AppSession session = AppEnv.getSession();
        // Without a session id, an empty key is returned instead of one built from the token.
        if (null == session || StringUtils.isEmpty(session.getId())) {
            // 会话不存在，表示用户未登录，此时返回缓存key为空串，用于避免非授权用户读取缓存内容
            return "";
        }

        // The presenter's prefix plus the session token keeps each session's cached lists apart.
        return StringUtils.nullToEmpty(keyPrefix).concat(session.getToken());
    }

    /**
     * 读取缓存数据
     */
    protected void loadCache() {
        Logger.callerInfo();

        if (null == presenter) {
            return;
        }

        // The cache category comes from the presenter, while the key comes from the prefix and
        // token.
        List<T> loaded = cache.load(getCacheKey(), presenter.getCacheCategory());
        // Cached data goes through showData like a network page, so it also sets the footer state
        // and replaces or appends according to loadingMore.
        if (null != loaded) {
            // 显示缓存数据
            showData(loaded);
            // 更新游标
            presenter.setLastId(getLastId());

            // Only a non-empty cache counts as loaded, which lets saveCache write it back on
            // pause.
            this.loaded = !this.items.isEmpty();
        }
    }

    /**
     * 保存缓存
     */
    protected void saveCache() {
        Logger.callerInfo();

        // Without a successful load, the cache is not saved, so an unloaded list does not
        // overwrite cached data.
        if (null == presenter || !loaded) {
            // 没有成功加载加载过，不缓存
            return;
        }

        cache.save(getCacheKey(), items);
    }

    /**
     * 移除条目
     * 
     * @param bean
     *            原始bean
     */
    public void removeItem(T bean) {
        if (null == bean) {
            return;
        }

        // Removal is by equals on the item object.
        items.remove(bean);
        refresh();
        // Marking the list as loaded makes the next pause save the shortened list.
        loaded = true;
    }

    /**
     * 根据id获取条目
     * 
     * @param id
     *            条目id
     * 
     * @return 获取到的ListItem，如果不存在或者id为空，则返回null
     */
    public T findById(String id) {
        // An empty or null id matches nothing and returns null without a scan.
        if (StringUtils.isEmpty(id)) {
            return null;
        }

        // A linear scan returns the first item whose id matches.
        for (T bean : items) {
            if (StringUtils.isEqual(bean.getId(), id)) {
                return bean;
            }
        }

        return null;
    }

    /**
     * 更新条目
     * 
     * @param bean
     *            新的实体
     * 
     * @return 更新成功返回true，否则返回false
     */
    public boolean updateItem(T bean) {
        // The id scan below stops at the first match and leaves index at that position.
        if (null == bean || items.isEmpty()) {
            return false;
        }

        int index = 0;
        for (; index < items.size(); index++) {
            // 校验逐一校验id一致性
            if (StringUtils.isEqual(items.get(index).getId(), bean.getId())) {
                break;
            }
        }

        // Reaching the end without a break means no id matched: with items [a, b, c] and id d,
        // index is 3 and the method returns false.
        if (index == items.size()) {
            // 找到尾部表示未找到目标元素
            return false;
        }

        // 更新同名item，先删自后加，变相替换
        items.remove(index);
        // Removing and inserting at the same index keeps the order: with id b in [a, b, c], the
        // new bean takes position 1.
        items.add(index, bean);

        return true;
    }

    /**
     * 获取最后一条记录游标记录
     * 
     * @return 游标id，如果获取不到，则返回空字符串
     */
    private String getLastId() {
        if (items.isEmpty()) {
            return "";
        }

        // The id of the last item is the cursor the presenter uses to fetch the page after it.
        return items.get(items.size() - 1).getId();
    }

    /**
     * 判断一页数据是否填满
     *
     * @param count 条目数
     *
     * @return 一页数据已满返回true，否则返回false
     */
    protected boolean isPageFull(int count) {
        // A page counts as full at 20 items or more, so 20 returns true and 19 returns false;
        // subclasses with another page size override this.
        return count >= 20;
    }

    /**
     * 数据适配器
     */
    public abstract class DataAdapter extends BaseAdapter {

        /** 待删除ID */
        private String pendingId;

        /** 条目删除控制器 */
        private DataHandler dataHandler;

        /** 请求后的事件回调 */
        private DataHandler.DataHandlerCallback handlerCallback = new DataHandler.DataHandlerCallback() {

            // A result code of 0 is success and removes the item whose id was stored in pendingId;
            // any other code is passed to showError.
            @Override
            public void onResult(int resultCode) {
                hideLoading();
                if (0 == resultCode) {
                    removeItem(findById(pendingId));
                }
                else {
                    showError(resultCode);
                }
            }
        };

        protected DataAdapter() {
        }

        /**
         * The count comes straight from the fragment's items, so the adapter holds no copy and
         * every change to items needs refresh to show.
         */
        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Subclasses that offer deletion override this to supply the handler; the default only
         * logs a warning.
         */
        protected DataHandler createDataHandler() {
            Logger.warn("you should override this method to return a new handler.");
            return null;
        }

        private void requestDelete(T item) {
            // A null item leaves pendingId unchanged, so the request uses whatever id was stored
            // before.
            if (null != item) {
                pendingId = item.getId();
            }

            // 单个条目删除
            if (null == dataHandler) {
                // The handler is created once and its callback attached at creation; release nulls
                // it so the next delete makes a new one.
                dataHandler = createDataHandler();
                dataHandler.setCallback(handlerCallback);
            }

            showLoadingDialogRes(R.string.common_requesting);

            // 请求删除
            dataHandler.request(pendingId);
        }

        @Override
        public T getItem(int position) {
            // Positions outside the list give null instead of throwing.
            return (position >= 0 && position < items.size()) ? items.get(position) : null;
        }


        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids follow the current order and are not stable
            // across changes.
            return position;
        }

        /**
         * The delete runs only after the user confirms; cancelling does nothing.
         */
        protected void confirmDelete(final T item) {

            // 显示确认框
            showConfirmDialog(R.string.common_btn_delete_tip, new ConfirmListener() {

                @Override
                public void onConfirm(Dialog dialog) {
                    requestDelete(item);
                }

                @Override
                public void onCancel(Dialog dialog) {
                    // 用户取消，不执行删除
                }
            });
        }

        protected void release() {
            Logger.callerInfo();

            // Stopping the handler ends any pending delete request, and nulling it lets
            // requestDelete build a new one later.
            if (null != dataHandler) {
                dataHandler.stop();
                dataHandler = null;
            }
        }
    }

    /**
     * 项目被点击后的附加信息 <br/>
     */
    public class ItemClickInfo {

        /** item在列表中的id */
        public long id;
        /** item在列表中的位置 */
        public int position;

        /** 产生单击事件的View */
        public View view;
        /** 事件的源，比如ListView或GridView */
        public AdapterView<?> parent;

        /**
         * The protected constructor means instances are made here, in the click listener, and
         * filled field by field.
         */
        protected ItemClickInfo() {
            // 为避免手动构造对象
        }
    }
}
