/*
 * Shows the articles that carry one tag. launch sends the tag as its toString text, and
 * handleIntent rebuilds it with parseJson and titles the page with its name. Each pull-to-refresh
 * hands that tag to the ArticleListLoader. The adapter uses each article's function id as the view
 * type, choosing either a task card or a tag feed card.
 */
package com.belvilor.ryb.kindergarten.feature.tag;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.view.recycler.RefreshFragment;
import com.belvilor.ryb.widget.BaseListPageFragment;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.parentage.task.ParentageTask;
import com.belvilor.ryb.kindergarten.parentage.task.TaskItemHolder;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class TagFilterFragment extends BaseListPageFragment<ArticleInfo> {

    private static final String TAG_EXTRA = "x_tag";

    private TagItem tag;

    /**
     * Both inherited fields are set here, before any view is built or intent handled.
     */
    public TagFilterFragment() {
        adapter = new TagFilterAdapter();
        itemList = new ArticleListLoader();
    }

    public static void launch(TagItem tag) {
        Intent intent = new Intent();
        // 过滤标签
        intent.putExtra(TAG_EXTRA, tag.toString());

        PlaceHolderActivity.startWithIntent(TagFilterFragment.class, intent);
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        scrollToTop();
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // With no intent the tag stays null, and onRefreshBegin then sets a null filter, which gives an
        // unfiltered list.
        if (intent != null) {
            tag = new TagItem();
            tag.parseJson(intent.getStringExtra(TAG_EXTRA));

            // 标题修改
            getBaseActivity().setTitle2(tag.getName());
        }
    }

    /**
     * On each pull the tag is handed to the loader, whose setLabelFilter starts a refresh; the
     * adapter is then told to redraw the rows it already holds.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        ((ArticleListLoader) itemList).setLabelFilter(tag);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getFunctionId() {
        return 1001;
    }

    private class TagFilterAdapter extends RefreshFragment.HeaderInflaterHolder {

        @Override
        public int getItemType(int position) {
            // The view type is the article's function id, so an article with function id 30, for
            // example, is created by the task branch below.
            ArticleInfo feed = itemList.getItem(position);
            return feed.getFunctionId();
        }

        @Override
        public int getDataCount() {
            return itemList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Only type 30 uses the game-task layout with TaskItemHolder; every other function id
            // uses the tag-filter layout with TagItemHolder, which receives the type as its view
            // type.
            if (viewType != 30) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_tag_filter,
                        parent, false);
                return new TagItemHolder(TagFilterFragment.this, view, viewType);
            } else {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_prt_game,
                        parent, false);
                return new TaskItemHolder(TagFilterFragment.this, view, viewType);
            }
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TaskItemHolder) {
                // The task holder binds a ParentageTask, so the article's fields are copied into a
                // new task before binding.
                ArticleInfo info = itemList.getItem(position);
                ParentageTask task = new ParentageTask();
                task.copyFrom((Object) info);

                TaskItemHolder taskHolder = (TaskItemHolder) holder;
                taskHolder.bind(task);
            } else if (holder instanceof TagItemHolder) {
                ArticleInfo info = itemList.getItem(position);
                TagItemHolder taskHolder = (TagItemHolder) holder;
                taskHolder.bind(info);
            }
        }
    }
}
