/*
 * Shows one theme as a sticky header with its cover, name and description above a feed of dynamic
 * items tied to that theme. handleIntent reads a theme id and a fallback class id. Each
 * pull-to-refresh sends a ThemeDetailRequest keyed by whichever id is set, and a successful reply
 * stores the theme and asks the DynamicListRequest to query by the theme's id. The adapter picks a
 * task or a moment layout for each item. For non-parent accounts, once the theme has loaded, the
 * title bar's more button opens a menu for publishing a theme note.
 */
package com.belvilor.ryb.kindergarten.theme;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.base.UiTitle;
import com.belvilor.app.ui.popup.ActionPopup;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.view.recycler.RefreshFragment;
import com.belvilor.app.view.widget.HeaderFooterRecyclerView;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.widget.BaseListPageFragment;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.b.dynamic.DynamicItem;
import com.belvilor.ryb.kindergarten.b.dynamic.DynamicItemHolder;
import com.belvilor.ryb.kindergarten.b.dynamic.DynamicListRequest;
import com.belvilor.ryb.kindergarten.b.dynamic.DynamicPublishHolder;
import com.belvilor.ryb.kindergarten.moment.MomentInfo;
import com.belvilor.ryb.kindergarten.parentage.task.ParentageTask;
import com.belvilor.ryb.kindergarten.parentage.task.TaskItemHolder;
import com.belvilor.ryb.kindergarten.theme.note.ThemeNoteFragment;
import com.belvilor.ryb.kindergarten.theme.note.ThemeNoteInfo;

import in.srain.cube.views.ptr.PtrFrameLayout;
import com.belvilor.ryb.publish.PublishedInfo;
import lib.common.base.util.StringUtils;

/**
 * 主题详情界面
 */
public class ThemeDetailFragment extends BaseListPageFragment<DynamicItem> {

    /**
     * This intent extra carries the theme id; ThemeListFragment fills it when a row is tapped.
     */
    public static final String THEME_ID_EXTRA = "x_theme_id";

    /**
     * 主题ID
     */
    private String themeId;

    /**
     * 主题ID为空时，按此ID查询主题
     */
    private String classId;

    /**
     * Set by a successful detail reply and null until then; while it is null the header texts stay
     * unbound and the publish menu does not open.
     */
    private ThemeInfo theme;

    /**
     * Created on the first refresh and reused by later refreshes; onDestroyView stops it and
     * clears it.
     */
    private ThemeDetailRequest detailRequest;

    /**
     * 操作弹窗
     */
    private ActionPopup actionMenu;

    /**
     * Adapter and list request are created here so they already exist when initViews and
     * onRefreshBegin use them.
     */
    public ThemeDetailFragment() {
        adapter = new ThemeDetailAdapter();
        itemList = new DynamicListRequest();
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        recyclerView.setHeaderViewHolder(new ThemeDetailHeader());
        scrollToTop();
    }

    @Override
    public int getFunctionId() {
        return 1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        recyclerView.clearOnScrollListeners();

        // Stopping and nulling the request drops its callback; the next onRefreshBegin builds a
        // fresh one.
        if (detailRequest != null) {
            detailRequest.stop();
            detailRequest = null;
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        if (intent != null) {
            themeId = intent.getStringExtra(THEME_ID_EXTRA);
            // The class id arrives under x_id and is used only when the theme id is empty.
            classId = intent.getStringExtra("x_id");
        }
    }

    @Override
    protected PublishedInfo createPublishedInfo(int subType, String content) {
        // subType 1233 (1200 + 33) is parsed into a MomentInfo; every other subtype goes to the
        // base implementation.
        if (subType - 1200 == 33) {
            MomentInfo moment = new MomentInfo();
            moment.parseJson(content);
            return moment;
        }
        return super.createPublishedInfo(subType, content);
    }

    @Override
    public int getPageType() {
        return 36;
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        SparseArray<View.OnClickListener> actions = super.getActionListeners();
        // The title bar's more button opens the publish menu at the button.
        actions.put(R.mipmap.ic_btn_more_nor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublishButton(v);
            }
        });
        return actions;
    }

    protected void showPublishButton(View view) {
        // There is no theme to attach a note to until the detail has loaded.
        if (theme == null) {
            return;
        }

        // Parent accounts get no publish menu.
        if (InfoManager.getInstance().getAccountInfo().isParentType()) {
            return;
        }

        // The popup is built once and reused. Its click reads the theme field at click time, so
        // the note always gets the id of the latest loaded theme.
        if (actionMenu == null) {
            actionMenu = new ActionPopup(getActivity());
            actionMenu.addAction(0, R.string.module_theme_note_publish, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (theme != null) {
                        ThemeNoteInfo note = new ThemeNoteInfo();
                        note.setThemeId(theme.getId());
                        Intent intent = new Intent();
                        // The note travels as its toString text under NOTE_INFO.
                        intent.putExtra("NOTE_INFO", note.toString());
                        PlaceHolderActivity.startWithIntent(ThemeNoteFragment.class, intent);
                    }
                }
            });
        }

        actionMenu.show(view);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The callback is attached only once, when the request is created, so every later refresh
        // reuses it.
        if (detailRequest == null) {
            detailRequest = new ThemeDetailRequest();
            detailRequest.setCallback(new CancelableTask.ResponseCallback<ThemeInfo>() {
                @Override
                public void onResponse(int code, ThemeInfo retData) {
                    // Code 0 means success. Any other code ends the list load through
                    // onLoadFinished with a failure flag, so the feed is not queried.
                    if (code == 0) {
                        theme = retData;
                        ((DynamicListRequest) itemList).queryByContent(theme.getId());
                        // Notifies the adapter so the views rebind with the newly stored theme.
                        adapter.notifyDataSetChanged();
                    } else {
                        onLoadFinished(itemList, false, 0, false);
                    }
                }
            });
        }

        // An empty theme id falls back to the class id, which ThemeDetailRequest sends as
        // activityId.
        if (StringUtils.isEmpty(themeId)) {
            detailRequest.loadByActivityId(classId);
        } else {
            detailRequest.loadByThemeId(themeId);
        }

    }

    @Override
    public int getTitleRes() {
        return R.string.module_theme_detail;
    }

    private class ThemeDetailAdapter extends RefreshFragment.HeaderInflaterHolder {

        @Override
        public int getDataCount() {
            return itemList.size();
        }

        @Override
        public int getItemType(int position) {
            DynamicItem item = (DynamicItem) itemList.getItem(position);
            // Items whose getFunctionId() is 30 use the task layout (type 2); all others use the
            // moment layout (type 3).
            if (item.getFunctionId() != 30) {
                return 3;
            } else {
                return 2;
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // View type 2 gets the task layout and a TaskItemHolder; every other type gets the
            // moment layout and a DynamicPublishHolder.
            if (viewType == 2) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_prt_game, parent, false);
                holder = new TaskItemHolder(ThemeDetailFragment.this, view, viewType);
            } else {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_homepage_moment, parent, false);
                holder = new DynamicPublishHolder(ThemeDetailFragment.this, view, viewType);
            }

            return holder;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding goes by holder class rather than view type; a holder of neither class is
            // left unbound.
            if (holder instanceof TaskItemHolder) {
                DynamicItem item = (DynamicItem) itemList.getItem(position);
                // Task rows bind a ParentageTask built from the dynamic item, not the item itself;
                // a task keeps its number of works in status, the feed in completeCount.
                ParentageTask task = new ParentageTask();
                task.copyFrom((Object) item);
                task.setStatus(item.getCompleteCount());
                ((TaskItemHolder) holder).bind(task);
            } else if (holder instanceof DynamicItemHolder) {
                ((DynamicItemHolder) holder).bind((DynamicListRequest) itemList, position);
            }
        }

    }

    private class ThemeDetailHeader extends HeaderFooterRecyclerView.HeaderViewHolder {

        ImageView cover;

        ThemeDetailHeader() {
            super(View.inflate(getActivity(), R.layout.layout_theme_activity_detail, null));
            // The cover area's aspect ratio is fixed at 1.3333, that is 4 to 3.
            UiUtils.setAspectRatio(itemView.findViewById(R.id.layout_cover), 1.3333333333333333);
        }

        @Override
        public void bindHeader() {
            // The cover is looked up on every bind because onScrolled measures its scroll
            // progress.
            cover = itemView.findViewById(R.id.iv_cover);
            // Before the theme loads, only the cover reference is refreshed and the text views
            // keep their inflated content.
            if (theme != null) {
                TextView name = itemView.findViewById(R.id.tv_name);
                TextView content = itemView.findViewById(R.id.tv_content);
                ImageLoaderUtil.displayImage(cover, theme.getCoverUrl());
                name.setText(theme.getName());
                content.setText(theme.getDescription());
            }
        }

        @Override
        protected void onScrolled() {
            UiTitle title = getTitleBar();
            if (title != null) {
                // The scroll progress is measured from the cover against the title bar height, and
                // the title bar uses it to update its appearance.
                float progress = getScrollProgress(cover, title.getTitleHeight());
                title.setScrollProgress(progress, true);
            }
        }

        @Override
        public boolean isStickyHeader() {
            return true;
        }
    }
}
