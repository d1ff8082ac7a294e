/*
 * Drives paged list requests for one message type. refresh and loadMore build a request body keyed
 * by a cursor, and dispatchSend counts it and sends it through RequestSender with this object as
 * the callback. onMessage parses the reply array, advances the cursor and passes the result to up
 * to three listeners. These steps share the current body, the cursor (lastId), the page number,
 * the loadingMore flag and the pending/dropping counters. Call refresh before loadMore, because
 * loadMore reuses the cursor taken from the last successful reply.
 */
package com.belvilor.app.function.request;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.component.message.request.BaseRequest;
import com.belvilor.base.bean.json.MsgJsonBody;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import common.lib.base.model.ListItem;
import lib.base.core.net.RequestSender;
import lib.common.base.data.json.JsonArrayUtils;
import sdk.client.core.auth.SessionManager;

/**
 * 分页列表请求：按消息类型发出分页消息体，把应答消息体中 listKey 数组解析为 T 的列表，
 * 经 onDataLoaded 处理后回调 (结果码, 列表)。回调在主线程执行；结果码 0 为成功。
 * 首页游标为空，之后每页以上一页最后一条的 id 为游标。stop() 后已发出请求的应答被丢弃。
 *
 * @param <T> 条目类型，需有无参构造函数
 */
public class AbilityListHandler<T extends ListItem> implements RequestSender.Callback {

    /** 默认每页条数 */
    public static final int DEFAULT_PAGE_SIZE = 20;

    /** 列表结果回调 */
    public interface MessageCallback<T> {
        void onResult(int code, List<T> list);
    }

    /** 带“是否为加载更多”的列表结果回调 */
    public interface LoadResultListener<T> {
        void onLoadResult(int code, List<T> list, boolean loadMore);
    }

    /** 按页回调：pageAt 为页号（首页 0），finished 表示没有更多的页 */
    public interface OnPageListener<T> {
        void onPageLoaded(int pageAt, List<T> changes, boolean finished);
    }

    private final String messageType;

    private final Class<T> itemClass;

    private final String listKey;

    /** 是否按页回调 OnPageListener */
    private final boolean pageIndexed;

    private MessageCallback<T> callback;

    private LoadResultListener<T> resultListener;

    private OnPageListener<T> pageListener;

    /**
     * When set, dispatchSend reports ERROR_NOT_BOUND without sending if the session account is
     * null or empty.
     */
    private boolean authRequired;

    /** 当前请求的消息体 */
    private JsonArrayUtils request;

    /** 下一页的游标：已加载的最后一条的 id */
    private String lastId = "";

    /** 当前请求是否为加载更多 */
    private boolean loadingMore;

    /** 当前请求的页号 */
    private int pageIndex;

    /** 已发出、尚未应答的请求数，以及 stop() 时要丢弃的应答数 */
    private int pending;
    /**
     * Replies are counted, not matched to requests, so after stop the next `dropping` replies are
     * discarded, whichever request they answer.
     */
    private int dropping;

    public AbilityListHandler(String messageType, Class<T> itemClass, String listKey) {
        this(messageType, itemClass, listKey, false);
    }

    /**
     * @param pageIndexed true 时按页回调 OnPageListener（见 register）
     */
    public AbilityListHandler(String messageType, Class<T> itemClass, String listKey, boolean pageIndexed) {
        this.messageType = messageType;
        this.itemClass = itemClass;
        this.listKey = listKey;
        this.pageIndexed = pageIndexed;
    }

    @Override
    public String getMessageType() {
        return messageType;
    }

    public void setCallback(MessageCallback<T> callback) {
        this.callback = callback;
    }

    public void setResultListener(LoadResultListener<T> listener) {
        this.resultListener = listener;
    }

    public void register(OnPageListener<T> listener) {
        this.pageListener = listener;
    }

    /** true：会话没有账号时不发送，直接以 1008 失败 */
    public void setAuthRequired(boolean authRequired) {
        this.authRequired = authRequired;
    }

    /**
     * @return 每页条数
     */
    public int getPageSize() {
        return DEFAULT_PAGE_SIZE;
    }

    /**
     * @return 列表缓存的 key 前缀
     */
    public String getKeyPrefix() {
        // Example: message type "news" gives "news_".
        return messageType + "_";
    }

    /**
     * @return 缓存条目的类型
     */
    public Class<T> getCacheCategory() {
        return itemClass;
    }

    /**
     * 设置下一页的游标（如从缓存恢复列表后）
     */
    public void setLastId(String lastId) {
        // null is stored as "" so the cursor is never null; "" is the same value refresh uses for
        // the first page.
        this.lastId = null == lastId ? "" : lastId;
    }

    /**
     * @return 当前请求的消息体
     */
    public JsonArrayUtils getRequest() {
        return request;
    }

    /**
     * @return 当前请求是否为加载更多
     */
    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * ListLoader 的分页大小：一页的条数（列表页以收到的条数不少于它判断还有更多）
     */
    public int getPageIndex() {
        return getPageSize();
    }

    /**
     * 重新加载首页
     */
    public void refresh() {
        loadingMore = false;
        pageIndex = 0;
        // Clearing the cursor makes the first page start from the beginning, even after loadMore
        // calls have moved it.
        lastId = "";
        request = pageRequest("");
        dispatchSend();
    }

    /**
     * 加载下一页
     */
    public void loadMore() {
        loadingMore = true;
        // The page number is advanced before sending, so a pageListener sees page 1 for the first
        // loadMore after refresh.
        pageIndex++;
        request = pageRequest(lastId);
        dispatchSend();
    }

    /**
     * 发送指定的消息体（不分页），应答同样解析为列表回调
     */
    public void sendRequest(JsonArrayUtils body) {
        loadingMore = false;
        pageIndex = 0;
        request = body;
        dispatchSend();
    }

    /**
     * 发送当前消息体。子类可覆盖以发往其他地址（回调仍为本对象）
     *
     * @return 0 已发出，否则为错误码
     */
    protected int sendRequest() {
        // A null body, for example when createRequest returned null, is sent as an empty JSON
        // object.
        return RequestSender.getInstance().send(null, null == request ? new JSONObject() : request.toJson(), this);
    }

    /**
     * 创建分页消息体，子类可覆盖以加入自己的参数
     *
     * @param cursor 游标，首页为空串
     */
    protected BaseRequest createRequest(String cursor) {
        BaseRequest body = new BaseRequest();
        body.setKey(cursor);
        return body;
    }

    /**
     * 列表解析后、回调前的处理；默认按自然顺序排序（条目可比较时）
     */
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(List<T> list) {
        // Only the first element is checked for Comparable, so the whole list must hold mutually
        // comparable items when it is sorted.
        if (null != list && !list.isEmpty() && list.get(0) instanceof Comparable) {
            Collections.sort((List) list);
        }
    }

    /**
     * 发布结果通知（列表中某条目已发布），默认不处理
     */
    public void onPublished(String id, MsgJsonBody result) {
    }

    /**
     * 以结果码 0 重新回调本地修改后的列表
     */
    protected void notifyCallback(List<T> list) {
        notifyResult(0, list);
    }

    /**
     * 取消：已发出请求的应答不再回调
     */
    public void stop() {
        // Only requests in flight at this moment are counted. Requests sent afterwards are
        // answered normally once the dropped replies are used up.
        dropping = pending;
    }

    @Override
    public void onMessage(int code, JSONObject body) {
        // The guard keeps a reply without a matching send from driving the counter negative.
        if (pending > 0) {
            pending--;
        }
        if (dropping > 0) {
            dropping--;
            return;
        }
        List<T> list = null;
        if (0 == code) {
            // A missing body is turned into a null array before parsing.
            list = JsonArrayUtils.parseList(itemClass, null == body ? null : body.optJSONArray(listKey));
            if (!list.isEmpty()) {
                // The cursor comes from the last item in server order, taken before onDataLoaded
                // may re-sort the list. An empty page keeps the previous cursor.
                String id = list.get(list.size() - 1).getId();
                lastId = null == id ? "" : id;
            }
            onDataLoaded(list);
        }
        // Error codes also reach the listeners, with a null list.
        notifyResult(code, list);
    }

    private BaseRequest pageRequest(String cursor) {
        BaseRequest body = createRequest(cursor);
        // A page size that a subclass set in createRequest is kept. Only a missing or non-positive
        // size gets the default of 20.
        if (null != body && body.getPageSize() <= 0) {
            body.setPageSize(getPageSize());
        }
        return body;
    }

    private void dispatchSend() {
        // The counter goes up before sending, so a reply that arrives during the send is already
        // counted.
        pending++;
        int code;
        if (authRequired && isEmpty(SessionManager.getInstance().getAccount())) {
            code = CancelableTask.ERROR_NOT_BOUND;
        } else {
            code = sendRequest();
        }
        if (0 != code) {
            // A failed send produces no reply, so it is removed from the count and reported at
            // once with a null list.
            pending--;
            notifyResult(code, null);
        }
    }

    private void notifyResult(int code, List<T> list) {
        if (null != callback) {
            callback.onResult(code, list);
        }
        if (null != resultListener) {
            // loadingMore is the flag of the most recent request, read at the time of this call.
            resultListener.onLoadResult(code, list, loadingMore);
        }
        // Page callbacks fire only on success, and only when the handler was built with
        // pageIndexed.
        if (pageIndexed && null != pageListener && 0 == code) {
            int size = null == list ? 0 : list.size();
            // Example with 20 per page: 13 items, or a null list, mark the last page; exactly 20
            // items means more may follow.
            pageListener.onPageLoaded(pageIndex, list, size < getPageSize());
        }
    }

    private static boolean isEmpty(String s) {
        return null == s || s.isEmpty();
    }
}
