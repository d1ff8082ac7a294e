/*
 * A screen for choosing up to 10 tags. handleIntent parses the initial tags that launch passes as
 * JSON and starts the recommended loader. That loader's callback then refreshes the personal
 * loader. Each result is drawn as clickable tag views in the recommended or history panel.
 * Clicking one of those tags, or entering a valid name, adds a TagView to the selected panel.
 * Confirm collects those views, resets their items, and returns them as JSON under "data", which
 * parseResultTags reads back. initViews shows initialTags only if they were already parsed when it
 * runs.
 */
package com.belvilor.ryb.tag;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.util.Logger;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.function.request.AbilityListHandler.MessageCallback;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.ryb.R;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 添加标签
 */
public class TagSelectFragment extends BaseFragment {

    /**
     * 标签数据
     */
    public static final String EXTRA_TAGS = "x_tags";

    /**
     * 最多选择标签
     */
    private final static int MAX_SELECTED = 10;

    /**
     * 推荐标签
     */
    private final static int TYPE_RECOMMEND = 0;

    /**
     * 个人标签
     */
    private final static int TYPE_PERSONAL = 1;


    /**
     * 关键字筛选标签
     */
    private final static int TYPE_FILTER = 2;

    /**
     * 结果为空视图
     */
    private View emptyPanel;

    /**
     * 标签输入
     */
    private EditText inputEdit;


    /**
     * 联想标签列表
     */
    private ListView tipList;

    /**
     * 联想标签列表适配器
     */
    private TagAdapter tipAdapter;

    /**
     * 选中标签面板
     */
    private FlowLayout selectedLayout;

    /**
     * 推荐标签面板
     */
    private FlowLayout recommendLayout;

    /**
     * 历史标签面板
     */
    private FlowLayout historyLayout;


    /**
     * 初始标签
     */
    private List<TagItem> initialTags;

    /**
     * 推荐标签获取
     */
    private TagLoader recommendLoader;

    /**
     * 个人标签
     */
    private TagLoader personalLoader;

    /**
     * 联想标签
     */
    private TagLoader filterLoader;

    /**
     * 标签选中事件
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only views made by createTagView carry a TagItem as their view tag; clicks on
            // anything else are ignored.
            Object obj = v.getTag();
            if (obj instanceof TagItem) {
                addSelectedTag((TagItem) obj);
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tag_select;
    }

    @Override
    protected void initViews(View host) {
        super.initViews(host);

        this.emptyPanel = host.findViewWithTag(R.id.layout_tag_panel);

        this.inputEdit = (EditText) host.findViewById(R.id.et_tag_input);

        this.tipList = (ListView) host.findViewById(R.id.lv_tag_tip);

        this.selectedLayout = (FlowLayout) host.findViewById(R.id.layout_tag_selected);
        this.recommendLayout = (FlowLayout) host.findViewById(R.id.layout_tag_recommend);
        this.historyLayout = (FlowLayout) host.findViewById(R.id.layout_tag_history);


        host.findViewById(R.id.btn_tag_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is cleared only when tryAddTag returns true, so rejected text stays in
                // the field to be corrected.
                String txt = inputEdit.getText().toString();
                if (tryAddTag(txt)) {
                    inputEdit.setText("");
                }
            }
        });

        // Initial tags replace the selected panel's contents and go through addSelectedTag, so the
        // limit applies to them. For example, 12 passed-in tags show 10, and each of the other two
        // triggers the max toast.
        if (CollectionUtils.size(initialTags) > 0) {
            selectedLayout.removeAllViews();
            for (TagItem tag : initialTags) {
                addSelectedTag(tag);
            }
        }
    }

    @Override
    protected void handleIntent(Intent data) {
        super.handleIntent(data);

        if (null != data) {
            String tags = data.getStringExtra(EXTRA_TAGS);
            if (!StringUtils.isEmpty(tags)) {
                try {
                    initialTags = JsonArrayUtils.parseList(TagItem.class, new JSONArray(tags));
                    // The extra is blanked after a successful parse, so a later call with the same
                    // Intent skips parsing and keeps initialTags.
                    data.putExtra(EXTRA_TAGS, "");
                } catch (JSONException e) {
                    // On malformed JSON the error is logged and initialTags keeps its previous
                    // value.
                    Logger.logException(e);
                }
            }
        }

        // The loader is created once and reused. Every handleIntent call refreshes it, which in
        // turn refreshes the personal loader from its callback.
        if (null == recommendLoader) {
            recommendLoader = TagLoader.createRecommend(
                new TagLoadCallback(TYPE_RECOMMEND));
        }

        recommendLoader.refresh();
    }

    @Override
    public int getTitleRes() {
        return R.string.com_tag_add_title;
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        SparseArray<View.OnClickListener> actions = super.getActionListeners();

        // The confirm action is added to the base class's actions and is keyed by its string
        // resource.
        actions.put(R.string.common_txt_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        return actions;
    }

    @Override
    public boolean onBackPressed() {
        // 添加退出确认
        if (selectedLayout.getChildCount() > 0) {
            // Back asks for confirmation only when at least one tag is selected. Returning true
            // marks back as handled, and cancelling leaves the screen as it is.
            showConfirmDialog(R.string.com_tag_edit_exit_tip, new ConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    finish();
                }

                @Override
                public void onCancel(Dialog dialog) {
                }
            });
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // Loaders are stopped and dropped along with the view, so a new view gets fresh ones from
        // handleIntent and the recommend callback.
        super.onDestroyView();

        if (null != recommendLoader) {
            recommendLoader.stop();
            recommendLoader = null;
        }

        if (null != personalLoader) {
            personalLoader.stop();
            personalLoader = null;
        }

        if (null != filterLoader) {
            filterLoader.stop();
            filterLoader = null;
        }
    }

    /**
     * 创建选中标签
     */
    private View createTagView(TagItem tag) {
        Context context = getActivity();

        TextView tagView = new TextView(context);
        // The size is in sp, the default unit of setTextSize(float).
        tagView.setTextSize(14);
        tagView.setSingleLine();
        tagView.setText(tag.getName());
        tagView.setTextColor(context.getResources().getColor(R.color.text_primary));
        tagView.setOnClickListener(tagClickListener);
        tagView.setGravity(Gravity.CENTER);

        // tagClickListener reads this TagItem back to add it to the selected panel; the same tag
        // can be added more than once.
        tagView.setTag(tag);

        return tagView;
    }

    /**
     * 加载标签回调
     */
    private class TagLoadCallback implements MessageCallback<TagItem> {

        /**
         * 标签类型
         */
        int mode;

        /**
         * 构造器
         *
         * @param type 标签类型
         */
        TagLoadCallback(int type) {
            // The mode picks the target panel in showTags and decides whether a personal load
            // follows.
            mode = type;
        }

        @Override
        public void onResult(int err, List<TagItem> data) {

            // Tags are shown only when err is 0. The personal load below runs after every
            // recommend result, so a failed recommend request still leads to history tags.
            if (0 == err) {
                showTags(mode, data);
            }

            if (TYPE_RECOMMEND == mode) {
                if (null == personalLoader) {
                    TagLoadCallback callback = new TagLoadCallback(TYPE_PERSONAL);
                    personalLoader = TagLoader.createPersonal(callback);
                }
                personalLoader.refresh();
            }
        }
    }


    /**
     * 标签列表适配器
     */
    private class TagAdapter extends BaseAdapter {

        /**
         * 标签列表
         */
        List<TagItem> tags;

        /**
         * 设置标签
         */
        void setTags(List<TagItem> data) {
            // The list is kept by reference, and getCount reads its size through
            // CollectionUtils.size.
            tags = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(tags);
        }

        @Override
        public TagItem getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return null;
        }
    }

    /**
     * 添加标签 通过结果返回
     *
     * @param host        容器
     * @param tags        标签列表
     * @param requestCode 请求编号
     */
    public static void launch(ActivityHost host, List<TagItem> tags, int requestCode) {
        // Only tags with type 0 are passed on. For example, tags with types 0, 1 and 0 send two
        // tags, serialized as a JSON string under EXTRA_TAGS.
        List<TagItem> ownTags = new ArrayList<>();
        if (CollectionUtils.size(tags) > 0) {
            // 只处理自定义标签
            for (TagItem tag : tags) {
                if (tag.getType() == 0) {
                    ownTags.add(tag);
                }
            }
        }

        Intent startArgs = new Intent();
        startArgs.putExtra(EXTRA_TAGS, JsonArrayUtils.toJsonArray(ownTags).toString());

        // 添加标签 选中已有标签
        PlaceHolderActivity.startFragmentForResultWithIntent(host, TagSelectFragment.class,
            startArgs, requestCode);
    }

    /**
     * 解析标签搜索结果
     */
    public static List<TagItem> parseResultTags(Intent data) {

        // Reads the "data" extra written by confirmSelection. The method returns null when that
        // extra is absent, empty or malformed, and it needs a non-null Intent.
        String tagData = data.getStringExtra("data");
        if (!StringUtils.isEmpty(tagData)) {
            try {
                return JsonArrayUtils.parseList(TagItem.class, new JSONArray(tagData));
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }

        return null;
    }

    /**
     * 添加自定义标签
     */
    private boolean tryAddTag(String name) {

        if (StringUtils.isEmpty(name)) {
            return false;
        }

        // 检查格式
        if (!name.matches("^[\\w]+$")) {
            // "^[\\w]+$" accepts only ASCII letters, digits and underscores by default, so "ab c",
            // "a-b" or non-Latin text get this toast and false.
            ToastUtils.show(getActivity(), R.string.com_tag_add_error);
            return false;
        }

        // The new item has only its name set. The method returns true once the name passes the
        // check, whatever addSelectedTag then does with it.
        TagItem tag = new TagItem();
        tag.setName(name);

        addSelectedTag(tag);

        return true;
    }

    /**
     * 添加已选标签
     */
    private void addSelectedTag(TagItem tag) {

        // 最多只能添加MAX_SELECTED个标签
        if (selectedLayout.getChildCount() >= MAX_SELECTED) {
            // The limit counts the views in selectedLayout, so with 10 present the 11th is
            // refused. Deleting one through its button frees a slot, because removeSelf takes it
            // out of the layout.
            ToastUtils.show(this.getActivity(),
                this.getString(R.string.com_tag_add_max_tip, MAX_SELECTED));
            return;
        }

        // A null tag is ignored silently, but only after the limit check has run.
        if (null != tag) {
            int margin = UiUtils.dpToPx(5);

            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margins are 5dp on the left, top and right, with none at the bottom.
            layoutParams.setMargins(margin, margin, margin, 0);

            // The single-argument constructor builds the view with a delete button. bindTag stores
            // the item, which confirmSelection later reads back through getTagInfo.
            TagView tagView = new TagView(this.getActivity());
            tagView.bindTag(tag);

            selectedLayout.addView(tagView, layoutParams);
        }
    }

    /**
     * 显示标签
     *
     * @param type 标签类型
     * @param tags 标签列表
     */
    private void showTags(int type, List<TagItem> tags) {

        // Filter results switch between the tip list and the empty panel. An empty result shows
        // the empty panel instead of leaving the old list visible.
        if (TYPE_FILTER == type) {
            if (CollectionUtils.size(tags) == 0) {
                tipList.setVisibility(View.GONE);
                emptyPanel.setVisibility(View.VISIBLE);
            } else {
                tipAdapter.setTags(tags);
                emptyPanel.setVisibility(View.GONE);
                tipList.setVisibility(View.VISIBLE);
            }
            return;
        }

        // For recommended and history tags, an empty result keeps whatever the panel already
        // shows.
        if (CollectionUtils.size(tags) == 0) {
            return;
        }

        // dpToPx(5) gives the inner horizontal padding, and twice that gives the outer margins:
        // 5dp of padding and 10dp of margin.
        int margin = UiUtils.dpToPx(5);
        int padding = margin * 2;
        // Any type other than TYPE_RECOMMEND goes to the history panel.
        ViewGroup parent = (TYPE_RECOMMEND == type)? recommendLayout : historyLayout;
        parent.removeAllViews();

        for (TagItem tag : tags) {
            ViewGroup.MarginLayoutParams layoutParams = new FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(padding, padding, padding, 0);

            View tagView = createTagView(tag);
            tagView.setPadding(margin, 0, margin, 0);

            parent.addView(tagView, layoutParams);
        }
    }

    /**
     * 确认已选标签
     */
    private void confirmSelection() {
        List<TagItem> selectedTags = new ArrayList<>();

        // Every child is cast to TagView, which holds because addSelectedTag is the only code
        // shown adding views here. Tags are collected in on-screen order.
        for (int i = 0; i < selectedLayout.getChildCount(); i++) {
            TagView tagView = (TagView) selectedLayout.getChildAt(i);
            TagItem tag = tagView.getTagInfo();

            if (null != tag) {
                // This resets the TagItem objects bound to the views, so every returned tag is a
                // plain custom tag with no id.
                tag.setCount(0);
                tag.setId(null);
                tag.setType(0);

                selectedTags.add(tag);
            }
        }

        Intent rs = new Intent();
        // The list is stored under the same "data" key that parseResultTags reads.
        rs.putExtra("data", JsonArrayUtils.toJsonArray(selectedTags).toString());

        setResult(Activity.RESULT_OK, rs);
        finish();
    }
}
