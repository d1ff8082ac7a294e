/*
 * A dialog that shows a swipeable carousel of ad covers under a title, with a page indicator, a
 * button that opens the current ad's detail page, and a close button. The adapter and the detail
 * button both index the same ads list by pager position; the list is held by reference, so it must
 * not change while the dialog is shown. Touching outside the dialog closes it.
 */
package com.belvilor.ryb.support.ad;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.plugin.web.WebContentActivity;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.R;
import com.rd.PageIndicatorView;

import java.util.List;

/**
 * 签到广告轮播图
 */
public class AdCheckInDialog extends Dialog {

    private String title;
    private List<AdItem> ads;

    public AdCheckInDialog(Context context, String title, List<AdItem> ads) {
        // Style and outside-touch cancelling are set at construction, before onCreate runs.
        super(context, R.style.Dialog_Check_In);
        setCanceledOnTouchOutside(true);

        this.ads = ads;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            // Fade animation and full screen are applied only when the dialog has a window.
            window.setWindowAnimations(R.style.Dialog_Fade_Anim);
            UiUtils.setFullScreen(window,true);
        }

        setContentView(R.layout.dialog_ad_check_in);

        // Views are looked up after setContentView has inflated the layout.
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);

        final ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new AdPagerAdapter());

        PageIndicatorView indicatorView = (PageIndicatorView) findViewById(R.id.view_indicator);
        // The indicator follows the pager's pages, so its dots match the ads count.
        indicatorView.setViewPager(pager);

        findViewById(R.id.btn_ad_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the button opens the page now shown; e.g. after two
                // swipes from the first page it opens ads.get(2). The list must be non-empty,
                // since index 0 is read even when there are no pages.
                int position = pager.getCurrentItem();

                AdItem ad = ads.get(position);
                WebContentActivity.open(ad.getTitle(), ad.getDetailPageLink());
            }
        });

        findViewById(R.id.btn_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Builds one ImageView per page on demand; the page view itself is the key object, which is
     * why isViewFromObject compares by identity.
     */
    private class AdPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AdItem ad = ads.get(position);

            // Each page is a bare ImageView with no inflated layout, cropped to fill the pager.
            View itemView = new ImageView(getContext());

            ImageView iv_cover = (ImageView) itemView;
            iv_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderUtil.displayImage(iv_cover, ad.getCoverUrl());

            // The page must be added to the container here, or the pager would show it blank.
            container.addView(itemView, new ViewPager.LayoutParams());

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same object instantiateItem returned for this page.
            container.removeView((View) object);
        }
    }
}
