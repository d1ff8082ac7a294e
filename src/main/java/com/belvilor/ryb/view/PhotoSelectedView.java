/*
 * Shows the toolbar's selected photos in a four-column grid, followed by an add cell while fewer
 * than the configured maximum are selected. The adapter holds no data of its own: each count, item
 * and view is read from PublishToolBar. The toolbar's change listener refreshes the adapter and
 * hides the grid when no photos remain. Tapping a photo opens the toolbar's preview at that
 * position and tapping the add cell starts photo picking. Each photo's delete button removes it
 * through the toolbar, which triggers that refresh.
 */
package com.belvilor.ryb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.view.widget.ExpandableGridView;
import com.belvilor.ryb.R;

import lib.common.base.model.PhotoInfo;

/**
 * 发布及相关页面使用的已选图片列表
 *
 */

public class PhotoSelectedView extends ExpandableGridView implements AdapterView.OnItemClickListener {

    private PublishToolBar toolBar;

    /**
     * Created in initGrid; the change listener uses it, so it must exist before the listener can
     * fire.
     */
    private BaseAdapter adapter;

    private PublishToolBar.PhotoSelectChangeListener photoChangeListener =
            new PublishToolBar.PhotoSelectChangeListener() {
                @Override
                public void onChanged() {
                    adapter.notifyDataSetChanged();

                    if (toolBar.getSelectPhotoCount() == 0) {
                        setVisibility(GONE);
                    } else {
                        setVisibility(VISIBLE);
                    }
                }
            };

    public PhotoSelectedView(Context context) {
        this(context, null);
    }

    public PhotoSelectedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoSelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions below the photo count are photos and the one position past them is the add
        // cell, e.g. with 3 photos, position 3 starts picking.
        if (position < toolBar.getSelectPhotoCount()) {
            toolBar.previewPhotos(position);
        } else {
            toolBar.pickPhoto();
        }
    }

    /**
     * initGrid runs before the listener is registered and called once, so the adapter exists on
     * the first onChanged; the toolbar must already be set up, because canAddMore reads its
     * config.
     */
    public void setToolBar(PublishToolBar toolBar) {
        this.toolBar = toolBar;
        initGrid();

        toolBar.setPhotoSelectChangeListener(photoChangeListener);
        photoChangeListener.onChanged();
    }

    private void initGrid() {
        int space = UiUtils.dpToPx(5);
        setPadding(space, space, space, space);

        // Fixed 4 columns, with 5 dp padding and spacing between cells.
        setNumColumns(4);
        setVerticalSpacing(space);
        setHorizontalSpacing(space);

        adapter = new PhotoAdapter();
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    private class PhotoAdapter extends BaseAdapter {

        static final int TYPE_PHOTO = 0;

        static final int TYPE_ADD = 1;

        /**
         * Reads the limit from a fresh config copy on each call; with maxPhoto 9, 8 photos allow
         * more and 9 do not.
         */
        private boolean canAddMore() {
            return toolBar.getConfig().maxPhoto > toolBar.getSelectPhotoCount();
        }

        @Override
        public int getCount() {
            if (canAddMore()) {
                // One extra slot for the add cell, e.g. 3 photos with maxPhoto 9 give 4 cells.
                return toolBar.getSelectPhotoCount() + 1;
            }
            return toolBar.getSelectPhotoCount();
        }

        @Override
        public int getViewTypeCount() {
            // The add cell counts as a second view type only while it can appear.
            if (canAddMore()) {
                return 2;
            }
            return 1;
        }

        @Override
        public PhotoInfo getItem(int position) {
            // The add cell's position gets null here, since the toolbar returns null for indexes
            // past its photo list.
            return toolBar.getSelectedPhoto(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public int getItemViewType(int position) {
            if (canAddMore()) {
                if (position < toolBar.getSelectPhotoCount()) {
                    return TYPE_PHOTO;
                }
                return TYPE_ADD;
            }
            return TYPE_PHOTO;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                // Both cell types share one layout, so a recycled view of either type is reused by
                // switching only the delete button and the image.
                convertView = View.inflate(getContext(), R.layout.item_photo_selected, null);
            }

            View deleteButton = convertView.findViewById(R.id.btn_delete);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_content);

            if (getItemViewType(position) == TYPE_PHOTO) {
                // The delete listener captures the photo object rather than its position, so it
                // removes the right photo even if the list shifted after binding.
                final PhotoInfo photo = toolBar.getSelectedPhoto(position);

                ImageLoaderUtil.displayWithOptionDirect(imageView, photo.getUrl(),
                        ImageLoaderUtil.LoadOption.LESS_DELAY);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toolBar.removePhoto(photo);
                    }
                });
            } else {
                deleteButton.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.common_btn_add);
            }
            return convertView;
        }
    }
}
