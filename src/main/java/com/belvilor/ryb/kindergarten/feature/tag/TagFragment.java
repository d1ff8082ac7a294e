/*
 * Shows two rows of clickable tags, recommended tags and the user's personal tags, each in its own
 * FlowLayout. handleIntent starts the recommend loader. Its callback fills the recommend row, then
 * creates the personal loader once and refreshes it, so the two loads always run in that order.
 * Each tag view carries its TagItem as the view tag, and a click opens TagFilterFragment for that
 * tag.
 */
package com.belvilor.ryb.kindergarten.feature.tag;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.tag.TagLoader;
import com.belvilor.ryb.kindergarten.R;

import lib.common.base.util.CollectionUtils;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class TagFragment extends BaseFragment {
    private static final int TYPE_RECOMMEND = 0;
    private static final int TYPE_HISTORY = 1;

    // 推荐
    private FlowLayout recommendLayout;
    // 我的足迹
    private FlowLayout historyLayout;

    // 推荐标签
    private TagLoader recommendLoader;
    // 我的标签
    private TagLoader historyLoader;

    /**
     * One listener is shared by all tag views; a view whose tag is not a TagItem is ignored.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object instanceof TagItem) {
                TagFilterFragment.launch((TagItem) object);
            }
        }
    };

    private class TagLoadCallback implements AbilityListHandler.MessageCallback<TagItem> {
        /**
         * Selects which row the results go to, TYPE_RECOMMEND or TYPE_HISTORY.
         */
        int type;

        TagLoadCallback(int t) {
            type = t;
        }

        @Override
        public void onResult(int errCode, List<TagItem> result) {
            // 数据加载
            if (errCode == 0) {
                fillTags(type, result);
            }

            // The personal load follows the recommend result whether or not it succeeded, so a
            // failed recommend load still refreshes the personal row; the personal callback only
            // fills its own row.
            if (type == TYPE_RECOMMEND) {
                if (historyLoader == null) {
                    TagLoadCallback callback = new TagLoadCallback(TYPE_HISTORY);
                    historyLoader = TagLoader.createPersonal(callback);
                }

                // 加载我的标签
                historyLoader.refresh();
            }
        }
    }

    /**
     * 填充标签
     */
    private void fillTags(int position, List<TagItem> tags) {
        // An empty or null result returns before removeAllViews, so the row keeps its previous
        // tags.
        if (CollectionUtils.size(tags) == 0) {
            return;
        }

        // With 5dp as the base, each tag gets 10dp margins on the left, top and right, none below,
        // and 5dp of horizontal padding inside.
        int padding = UiUtils.dpToPx(5);
        int sidePadding = padding * 2;

        // Any position other than TYPE_RECOMMEND fills the history row.
        FlowLayout parent = position == TYPE_RECOMMEND ? recommendLayout : historyLayout;
        parent.removeAllViews();
        for (TagItem tag : tags) {

            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams
                    .WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);

            // 设置外边距
            params.setMargins(sidePadding, sidePadding, sidePadding, 0);
            View tagView = createTagView(tag);
            // 设置内边距
            tagView.setPadding(padding, 0, padding, 0);

            parent.addView(tagView, params);
        }
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        // 推荐标签
        recommendLayout = (FlowLayout) root.findViewById(R.id.layout_tag_recommend);
        historyLayout = (FlowLayout) root.findViewById(R.id.layout_tag_history);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Loaders are stopped and dropped with the view, so the next handleIntent creates fresh ones.
        if (recommendLoader != null) {
            recommendLoader.stop();
            recommendLoader = null;
        }

        if (historyLoader != null) {
            historyLoader.stop();
            historyLoader = null;
        }
    }

    /**
     * The recommend loader is created once per view and then reused; every intent refreshes it,
     * and its result in turn refreshes the personal tags.
     */
    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // 加载资源
        if (recommendLoader == null) {
            TagLoadCallback callback = new TagLoadCallback(TYPE_RECOMMEND);
            recommendLoader = TagLoader.createRecommend(callback);
        }

        // 加载推荐标签
        recommendLoader.refresh();
    }

    private View createTagView(TagItem tag) {
        Context context = getActivity();
        // Tag views are built in code, and setTag stores the TagItem that tagClickListener reads
        // back on click.
        TextView textView = new TextView(context);
        textView.setTextSize(14);
        textView.setSingleLine();
        textView.setText(tag.getName());
        textView.setTextColor(context.getResources().getColor(R.color.text_primary));
        textView.setOnClickListener(tagClickListener);
        textView.setGravity(Gravity.CENTER);
        textView.setTag(tag);

        return textView;
    }

    @Override
    public int getTitleRes() {
        return R.string.com_tag_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_tags;
    }
}
