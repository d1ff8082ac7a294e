/*
 * Shows the public growth list with an optional pager of banner ads as its header. initViews reads
 * the banner ads once and, only if there are any, builds the pager adapter and adds the header
 * holder, which attaches that adapter. Each page is a cropped image whose tap opens the ad's
 * detail page in the web content screen.
 */
package com.belvilor.ryb.kindergarten.module.discovery;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.LayoutParams;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.belvilor.app.plugin.web.WebContentActivity;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.view.widget.HeaderFooterRecyclerView;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.growth.publish.GrowPublicListFragment;
import com.belvilor.ryb.support.ad.AdItem;
import com.belvilor.ryb.support.ad.AdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页面
 *
 */
public class DiscoveryAdFragment extends GrowPublicListFragment {

    /**
     * Stays null when there are no banner ads.
     */
    private AdPagerAdapter bannerAdapter;

    @Override
    public int getTitleRes() {
        return R.string.main_bottom_tab_4;
    }

    @Override
    protected void initViews(View parentView) {
        super.initViews(parentView);

        // The header is only added when there are banner ads. Otherwise bannerAdapter stays null,
        // which bindHeader checks for.
        List<AdItem> ads = AdManager.getInstance().getBannerAds();
        if (!ads.isEmpty()) {
            bannerAdapter = new AdPagerAdapter(ads);
            recyclerView.setHeaderViewHolder(new AdHeaderHolder());
        }
    }

    private class AdPagerAdapter extends PagerAdapter {

        private List<AdItem> ads;

        AdPagerAdapter(List<AdItem> ads) {
            // Copied, so later changes to the list passed in cannot change the page count.
            this.ads = new ArrayList<>(ads);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the ImageView that instantiateItem added for this page.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            final AdItem ad = ads.get(position);

            // A new image view is built for each page the pager asks for; its click handler
            // captures this page's ad.
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ScaleType.CENTER_CROP);

            ImageLoaderUtil.displayImage(imageView, ad.getCoverUrl());

            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebContentActivity.open(ad.getTitle(), ad.getDetailPageLink());
                }
            });

            container.addView(imageView, new LayoutParams());

            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself, so identity is the
            // match.
            return view == object;
        }
    }

    private class AdHeaderHolder extends HeaderFooterRecyclerView.HeaderViewHolder {

        ViewPager pager;

        AdHeaderHolder() {
            super(View.inflate(DiscoveryAdFragment.this.getActivity(), R.layout.header_discovery_ad, null));

            pager = (ViewPager) itemView.findViewById(R.id.view_pager);
            UiUtils.setAspectRatio(pager, 2.3333333333333335);

            // initViews creates bannerAdapter before this holder, so the pager always gets a
            // non-null adapter here.
            pager.setAdapter(bannerAdapter);
        }

        @Override
        public void bindHeader() {
            // The copied ad list does not change after construction, so this only asks the pager
            // to refresh its pages.
            if (bannerAdapter != null) {
                bannerAdapter.notifyDataSetChanged();
            }
        }
    }
}
