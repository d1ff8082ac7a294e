/*
 * Shows, in a four-column grid, the photos of one class on one date. The date and class ID come
 * from the intent, and the date also becomes the page title. Both values are passed to
 * AlbumDetailRequest to load the photos and are joined into the cache key. Tapping a photo opens
 * the photo browser at that position with the whole loaded list.
 */
package com.belvilor.ryb.kindergarten.daily;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.plugin.image.display.PhotoBrowserLauncher;
import com.belvilor.app.fragment.GridFragment;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * 每日相册详情页面
 *
 */
public class AlbumDetailFragment extends GridFragment<ResourceInfo> {

    public final static String EXTRA_DATE = "x_date";
    public final static String EXTRA_CLASS = "x_class";

    private final static int COLUMN_COUNT = 4;

    private String date;
    private String classId;

    @Override
    protected String getCacheKey() {
        // The key is "AlbumDetail" followed by the date and then the class ID. For example, date
        // "d1" and class "c1" give "AlbumDetaild1c1". If both are missing, Java string
        // concatenation gives "AlbumDetailnullnull".
        return "AlbumDetail".concat(date + classId);
    }

    @Override
    protected AbilityListHandler<ResourceInfo> createPresenter() {
        return new AlbumDetailRequest();
    }

    @Override
    protected void handleIntent(Intent myIntent) {
        super.handleIntent(myIntent);

        // When the intent is null, both fields stay null and the title is not changed.
        if (null != myIntent) {
            date = myIntent.getStringExtra(EXTRA_DATE);
            classId = myIntent.getStringExtra(EXTRA_CLASS);

            getBaseActivity().setTitle2(date);
        }
    }

    @Override
    protected void setupListView(GridViewWithHeaderAndFooter gridView) {
        super.setupListView(gridView);

        gridView.setNumColumns(COLUMN_COUNT);
        setAdapter(new AlbumDetailAdapter());
    }

    /**
     * Loads the photos for the class and date read in handleIntent; the cast depends on
     * createPresenter.
     */
    @Override
    protected void onItemSelected(AbilityListHandler<ResourceInfo> apiResultHandler) {
        ((AlbumDetailRequest) apiResultHandler).load(classId, date);
    }

    @Override
    protected void onItemClicked(ResourceInfo entity, ItemClickInfo itemInfo) {
        // The browser gets the whole loaded list and the tapped index, so the user can swipe to
        // the neighbouring photos.
        PhotoBrowserLauncher.launch(items, itemInfo.position);
    }

    private class AlbumDetailAdapter extends DataAdapter {

        int itemSize;

        AlbumDetailAdapter() {
            // Each cell is a quarter of the screen width minus 5dp, using integer division. For
            // example, a 1080px screen at density 3 gives 1080 / 4 = 270, minus 15, so 255px.
            itemSize = UiUtils.getScreenWidth() / COLUMN_COUNT - UiUtils.dpToPx(5.0f);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResourceInfo resourceInfo = getItem(position);

            // A new ImageView is built on every call and convertView is never reused, so each bind
            // also loads its image again.
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderUtil.displayImage(imageView, resourceInfo.getUrl());
            imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));

            return imageView;
        }
    }

}
