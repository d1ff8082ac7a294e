/*
 * Backs an editable RecyclerView list in which each row shows a resource preview, an editable
 * description, a delete button and an add button. Pressing an add button records that row's
 * adapter position as the insert point. It then checks the remaining room under maxCount and asks
 * the MediaResultHandler to open the video or photo chooser for at most that many items. addItem
 * and addItems put new entries at the recorded position, or at the end when it is past the list,
 * and they skip ResourceInfo entries whose id is already present. Tapping an image opens the photo
 * browser over the list's type-0 items only, and submitted descriptions are written back to the
 * bound item.
 */
package com.belvilor.ryb.support.resource.display;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.app.activity.DialogButton;
import lib.app.base.media.MediaItem;
import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.dialog.EditTextDialog;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.plugin.image.display.PhotoBrowserLauncher;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.app.view.recycler.BaseViewHolder;
import com.belvilor.ryb.R;
import com.belvilor.ryb.support.resource.query.MediaResultHandler;

import lib.common.base.model.PhotoInfo;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 资源编辑适配器
 *
 */
public abstract class ResourceListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * getItemViewType returns this for every position, so every row uses the same holder layout.
     */
    static final int TYPE_ADD = 1;

    private static final int DEFAULT_MAX = 30;

    /**
     * getItems returns this same list, so changes made through it show up in the adapter without a
     * notify call.
     */
    private List<PhotoInfo> items = new ArrayList<>();

    protected ActivityHost context;

    /**
     * Checked only when an add button is pressed; addItem, addItems and replaceItems do not
     * enforce it.
     */
    private int maxCount;

    protected LayoutInflater inflater;

    private MediaResultHandler resourceChooser;
    // 插入位置
    private int insertPosition;
    /**
     * 当前添加按钮所在的RecyclerView
     */
    protected RecyclerView recyclerView;

    public ResourceListAdapter(ActivityHost context, MediaResultHandler resourceChooser, RecyclerView recyclerView) {
        this(context, resourceChooser, recyclerView, DEFAULT_MAX);
    }

    public ResourceListAdapter(ActivityHost context,
                               MediaResultHandler resourceChooser,
                               RecyclerView recyclerView, int maxCount) {
        super();
        this.context = context;
        this.resourceChooser = resourceChooser;
        this.recyclerView = recyclerView;
        setMaxCount(maxCount);
        // The inflater comes from the RecyclerView's context, and rows are later inflated against
        // the RecyclerView without being attached to it.
        this.inflater = LayoutInflater.from(recyclerView.getContext());

    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ResourceViewHolder(viewType);

    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void replaceItems(List<ResourceInfo> items) {
        this.items.clear();
        // A null or empty list just clears the items. Each element is converted through
        // ResourceInfo.of, and any null result is dropped.
        if (CollectionUtils.size(items) > 0) {
            List<PhotoInfo> photos = new ArrayList<>(items.size());
            for (ResourceInfo info : items) {
                PhotoInfo photo = ResourceInfo.of((PhotoInfo) info);
                if (photo != null) {
                    photos.add(photo);
                }
            }
            this.items.addAll(photos);
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return CollectionUtils.size(items);
    }

    public void addItem(PhotoInfo item) {
        // A duplicate is ignored without calling notifyDataSetChanged.
        if (containsResource(item)) {
            return;
        }

        // The new item takes the index of the row whose add button was pressed, pushing that row
        // and the ones after it down by one.
        if (insertPosition < items.size()) {
            items.add(insertPosition, item);
        } else {
            items.add(item);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<? extends PhotoInfo> list) {
        // Duplicates are taken out of the caller's list in place, so that list must support
        // Iterator.remove; entries are checked only against existing items, not against each
        // other.
        for (Iterator<? extends PhotoInfo> iterator = list.iterator(); iterator.hasNext();) {
            PhotoInfo newRes = iterator.next();
            if (containsResource(newRes)) {
                iterator.remove();
            }
        }
        if (insertPosition < items.size()) {
            items.addAll(insertPosition, list);
        } else {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<PhotoInfo> getItems() {
        return items;
    }

    private boolean containsResource(PhotoInfo data) {
        // 两个资源相同则返回true
        if (data instanceof ResourceInfo) {
            for (PhotoInfo res : items) {
                if (res instanceof ResourceInfo) {
                    String id = ((ResourceInfo) data).getId();
                    if (StringUtils.isEqual(id, ((ResourceInfo) res).getId())) {
                        Logger.debug("resource already exist.");
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ADD;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof ResourceViewHolder) {
            ((ResourceViewHolder) holder).bind(items.get(position));
        }

    }

    private void removeItem(int position) {
        final int index = position - 1;
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            notifyItemRemoved(position);
        }

    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    private class ResourceViewHolder extends BaseViewHolder implements View.OnClickListener,
            EditTextDialog.TextInputListener, ResourceView.ResourceBrowseListener {

        View        deleteButton;

        ResourceView resourceView;

        TextView    describeView;
        // 当前绑定的数据
        PhotoInfo   item;
        // 添加按钮
        ResourceAddButton addButton;

        ResourceViewHolder(int viewType) {
            // Every row inflates the same layout, and the view type is just passed on to
            // BaseViewHolder.
            super(inflater.inflate(R.layout.view_res_desc_add, recyclerView, false), viewType);

            deleteButton = itemView.findViewById(R.id.btn_delete);
            describeView = (TextView) itemView.findViewById(R.id.tv_describe);

            resourceView = (ResourceView) itemView.findViewById(R.id.view_resource);
            resourceView.setResourceBrowseTrack(this);

            addButton = findAddButton(itemView);
            addButton.setResourceAddCallback(new AddButtonCallback(this));
            // The delete click is routed through DialogButton with a delete-tip string, and it
            // ends in this holder's onClick under the btn_delete case.
            deleteButton.setOnClickListener(new DialogButton(R.string.common_btn_delete_tip, this));

            describeView.setOnClickListener(this);
        }

        void bind(PhotoInfo item) {
            this.item = item;
            // Holders are reused for other items, so an add button left expanded on a previous
            // item is collapsed before the new data is shown.
            addButton.collapseIfExpanded();

            describeView.setText(StringUtils.nullToEmpty(item.getDesc()));

            resourceView.setResource(item);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_delete: {
                    removeItem(getAdapterPosition());
                    break;
                }
                case R.id.tv_describe: {

                    // The dialog opens with the current description, and the text entered comes
                    // back through onTextSubmitted.
                    EditTextDialog editDialog = new EditTextDialog(getContext(), this);
                    editDialog.setHintRes(R.string.common_text_add_describe);
                    editDialog.setText(describeView.getText());
                    editDialog.show();

                    break;
                }
            }

        }

        // 点击图片时打开图片浏览，只处理类型为0（图片）的资源
        @Override
        public void onResourceBrowse(ResourceView view, PhotoInfo item) {
            if (item.getType() != 0) {
                return;
            }
            // The clicked item is found by reference among the type-0 items, for example items
            // [video, imgA, imgB] with imgB clicked give images [imgA, imgB] and currentIndex 1.
            int currentIndex = 0;
            List<PhotoInfo> images = new ArrayList<>();
            for (PhotoInfo res : items) {
                if (res.getType() == 0) {
                    if (res == item) {
                        currentIndex = images.size();
                    }
                    images.add(res);
                }
            }
            PhotoBrowserLauncher.launch(images, currentIndex);

        }

        @Override
        public void onTextSubmitted(CharSequence text) {

            if (describeView == null || text == null) {
                return;
            }
            describeView.setText(text);
            // MediaItem is checked before ResourceInfo, so an item of both types gets only
            // setDescription.
            if (item instanceof MediaItem) {
                ((MediaItem) item).setDescription(text.toString());
            } else if (item instanceof ResourceInfo) {
                ((ResourceInfo) item).setDesc(text.toString());
            } else {
                Logger.error("resource not recognized.");
            }

        }

    }

    public class AddButtonCallback implements ResourceAddButton.ResourceAddCallback {
        BaseViewHolder viewHolder;

        public AddButtonCallback(BaseViewHolder viewHolder) {
            super();
            this.viewHolder = viewHolder;
        }

        @Override
        public void onResourceAddSelected(ResourceAddButton button, int resType) {
            // The pressing row's position becomes the insert point for the items the chooser
            // delivers later.
            insertPosition = viewHolder.getAdapterPosition();

            int size = items.size();
            // Room left under the cap, for example maxCount 30 with 28 items gives 2; at or above
            // the cap it is 0 and a toast is shown instead of a chooser.
            int canAdd = size < maxCount ? maxCount - size : 0;
            if (canAdd > 0) {
                // 类型2为视频
                if (resType == 2) {
                    resourceChooser.showCloudVideoDialog(context, canAdd);
                } else {
                    resourceChooser.showPhotoChooser(context, canAdd);
                }

            } else {
                // Type 2 selects the video limit message, and any other type uses the photo one.
                int title = resType == 2 ? R.string.video_choose_reach_max
                        : R.string.photo_choose_reach_max;
                ToastUtils.show(button.getContext(), title);
            }

        }

    }

    /**
     * 查找添加按钮
     */
    public ResourceAddButton findAddButton(View itemView) {
        // Each add button is given the activity host as its dismiss listener before it is
        // returned.
        ResourceAddButton addButton = (ResourceAddButton) itemView.findViewById(R.id.btn_res_add);
        addButton.setDismissListener(context);
        return addButton;
    }

}
