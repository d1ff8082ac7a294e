/*
 * A ViewPager of photos whose pages are PhotoPageView instances, built on demand by an inner
 * adapter over photoList. showPhotos sets the list and the start page. Page selection is reported
 * to a single OnIndicatorChangeListener with a 1-based position. displayViews maps each live index
 * to its page so callers can reach the page on screen. Every touch is also fed to a TapDetector,
 * which turns a short, still tap into performClick on this view, and the photo list is saved
 * alongside the pager state and put back before that state on restore.
 */
package com.belvilor.app.plugin.image.display;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.app.util.Logger;
import com.belvilor.app.view.widget.HackyViewPager;

import lib.common.base.model.PhotoInfo;
import lib.base.common.photo.PhotoListStore;
import lib.common.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览
 **/
public class ImageDisplayView extends HackyViewPager {

    /**
     * Key under which the pager's own saved state sits inside this view's Bundle.
     */
    private static final String savedInstanceKey = "saved_instance";

    /**
     * 图片列表
     */
    private List<PhotoInfo> photoList;

    /**
     * 图片页面列表
     */
    private SparseArray<PhotoPageView> displayViews;

    /**
     * 图片浏览适配器
     */
    private ImagePagerAdapter pagerAdapter;

    private OnIndicatorChangeListener indicatorListener;

    private TapDetector tapDetector;

    public ImageDisplayView(Context context) {
        this(context, null);
    }

    public ImageDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        photoList = new ArrayList<>();
        displayViews = new SparseArray<>();
        pagerAdapter = new ImagePagerAdapter();
        setAdapter(pagerAdapter);

        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicatorListener != null) {
                    // The position is passed 1-based: selecting index 2 of 5 reports pos 3 and
                    // totalNum 5.
                    indicatorListener.onIndicatorChanged(pagerAdapter.getItem(position), position + 1,
                        pagerAdapter.getCount());
                }
            }
        });
    }

    /**
     * 设置图片列表变更监听
     */
    public void setIndicatorChangeListener(OnIndicatorChangeListener indicatorListener) {
        this.indicatorListener = indicatorListener;
    }

    /**
     * 显示图片
     */
    public void showPhotos(List<PhotoInfo> list, int current) {
        if (list != null) {
            // A null list keeps the current list, so only the page and the indicator change.
            setPhotoList(list);
        }

        if (current >= 0 && current < pagerAdapter.getCount()) {
            setCurrentItem(current);
        }

        if (indicatorListener != null) {
            // Called directly so the start page is reported without waiting for a page change; the
            // index is passed even when the range check above skipped setCurrentItem.
            indicatorListener.onIndicatorChanged(pagerAdapter.getItem(current), current + 1, pagerAdapter.getCount());
        }
    }

    /**
     * 获取当前指示图片
     */
    public PhotoPageView getDisplayImageView() {
        // Only pages the adapter has instantiated are in displayViews, so this can return null;
        // callers check for that.
        return displayViews.get(getCurrentItem());
    }

    public List<PhotoInfo> getPhotoList() {
        return photoList;
    }

    private void setPhotoList(List<PhotoInfo> list) {
        // The list is held by reference, not copied, and the adapter is told to recount and rebind
        // its pages.
        this.photoList = list;
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Logger.callerInfo();
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            // The photos come back first: the pager drops a saved page its adapter does not have.
            List<PhotoInfo> list = PhotoListStore.restore(bundle);
            setPhotoList(list);

            super.onRestoreInstanceState(bundle.getParcelable(savedInstanceKey));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Logger.callerInfo();
        Bundle bundle = new Bundle();
        bundle.putParcelable(savedInstanceKey, super.onSaveInstanceState());

        PhotoListStore.save(photoList, bundle);
        return bundle;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the detector also removes its posted run, so a detached pager performs no late
        // click; the next touch builds a new detector.
        if (tapDetector != null) {
            tapDetector.reset();
            tapDetector = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        if (tapDetector == null) {
            tapDetector = new TapDetector(this);
        }
        // The detector sees every event before the pager handles it, whatever super does with that
        // event.
        tapDetector.handleTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 图片浏览适配器
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return CollectionUtils.size(photoList);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Forgets the page together with its view, so getDisplayImageView never returns a page
            // that has left the pager.
            displayViews.remove(position);

            container.removeView((View)object);
        }

        public PhotoInfo getItem(int position) {
            // Past the end this returns null, which PhotoPageView.bindPhoto rejects with a log
            // entry.
            return position < getCount() ? photoList.get(position) : null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoInfo photo = getItem(position);

            PhotoPageView pageView = new PhotoPageView(getContext());
            pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
            pageView.bindPhoto(photo);
            // The page is registered before it is returned, so getDisplayImageView can find it.
            displayViews.put(position, pageView);

            container.addView(pageView);
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Pages are their own keys, because instantiateItem returns the view itself.
            return view == obj;
        }
    }

    /**
     * 图片列表变化监听
     */
    public interface OnIndicatorChangeListener {

        void onIndicatorChanged(PhotoInfo photo, int pos, int totalNum);
    }
}
