/*
 * Prepends one editable header row to ResourceListAdapter's resource list, holding the description
 * input, the tag summary, a tag-select button and the add-resource button. restoreState loads the
 * description, labels and resources from a PublishedInfo. The header edits describe and labels in
 * place, and saveState writes them into a PublishBean with the description stored as its title.
 * Row 0 is the header, and every later row is passed to the parent with its position reduced by
 * one.
 */
package com.belvilor.ryb.kindergarten.parentage.completion;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.view.recycler.BaseViewHolder;
import com.belvilor.ryb.widget.ListHelper;
import com.belvilor.ryb.publish.PublishBean;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.tag.TagSelectFragment;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.support.resource.display.ResourceListAdapter;
import com.belvilor.ryb.support.resource.query.MediaResultHandler;

import lib.common.base.util.StringUtils;

import java.util.List;

/**
 * 家庭任务完成记录描述信息，放在第一行
 */
public class TaskDescAdapter extends ResourceListAdapter {
    // 第一行
    static final int TYPE_HEADER = -1;

    private List<TagItem> labels;
    private String        describe;

    TaskDescAdapter(ActivityHost host, MediaResultHandler resultHandler, RecyclerView recyclerView) {
        super(host, resultHandler, recyclerView);
    }

    @Override
    public final int getItemCount() {
        // Adds one row for the header, so the count is always one more than the parent's.
        return super.getItemCount() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }

        return super.getItemViewType(position);
    }

    public void setLabels(List<TagItem> l) {
        // The list is emptied and refilled in place rather than replaced, so the labels object
        // used by the tag-select button and saveState stays the same.
        labels.clear();

        if (l != null && !l.isEmpty()) {
            labels.addAll(l);
        }

        notifyDataSetChanged();
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new DescHolder(viewType);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    public void restoreState(PublishedInfo t) {
        // describe and labels come straight from the info, and replaceItems loads its resources
        // into the parent list.
        describe = t.getDescription();
        labels = t.getLabels();
        replaceItems(t.getItems());
    }

    public void saveState(PublishBean t) {
        t.setTitle(describe);
        t.setLabels(labels);
    }

    /**
     * 第一行为描述信息，其余行下标减一交给父类绑定
     */
    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof DescHolder) {
            ((DescHolder) holder).bindData();
        } else {
            // Resource rows are shifted back by one; for example, position 3 binds the parent's
            // item 2.
            super.onBindViewHolder(holder, position - 1);
        }
    }

    private class DescHolder extends BaseViewHolder {
        EditText input;
        TextView tagDescView;

        DescHolder(int viewType) {
            super(inflater.inflate(R.layout.view_prt_task_desc, recyclerView, false), viewType);

            // The add button forwards picked media through the parent's AddButtonCallback.
            findAddButton(itemView).setResourceAddCallback(new ResourceListAdapter.AddButtonCallback(this));

            input = (EditText) itemView.findViewById(R.id.input_describe);
            tagDescView = (TextView) itemView.findViewById(R.id.tv_tag_desc);

            itemView.findViewById(R.id.btn_tag_add).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens tag selection with the current labels and request code 257.
                    TagSelectFragment.launch(context, labels, 257);
                }
            });

            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // afterTextChanged keeps describe in step with the input, including when bindData
                // sets the text.
                @Override
                public void afterTextChanged(Editable s) {
                    // 记录用户输入的内容
                    describe = s.toString();
                }
            });
        }

        /**
         * 绑定数据
         */
        void bindData() {
            input.setText(StringUtils.nullToEmpty(describe));

            // The label names are joined into one line, and the summary view is hidden when there
            // are no names.
            String typeName = ListHelper.joinTypeNames(labels);
            if (StringUtils.isEmpty(typeName)) {
                tagDescView.setVisibility(View.GONE);
            } else {
                tagDescView.setVisibility(View.VISIBLE);
                tagDescView.setText(typeName);
            }
        }
    }
}
