/*
 * Singleton cache of the current ads sorted into startup, popup and banner slots. updateAds
 * replaces all three from a fresh list and persists only the startup ad and the banner list;
 * getStartupAd and getBannerAds restore those two from preferences on first use. Popup ads live in
 * memory only, and getPopupAds does not trigger loading. The lists are returned directly, so
 * callers see later updates in place.
 */
package com.belvilor.ryb.support.ad;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;

import com.belvilor.app.data.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告数据管理
 */
public class AdManager {

    private static final String KEY_STARTUP_AD = "ad_su";
    private static final String KEY_BANNER_AD = "ad_bn";

    private AdItem startupAd;
    private final List<AdItem> popupAds = new ArrayList<>();
    private final List<AdItem> bannerAds = new ArrayList<>();

    private AppPreferences prefs = AppPreferences.getInstance();

    private boolean loaded = false;

    /**
     * Holder idiom: the instance is created when getInstance first touches SingletonHolder, and
     * class initialization makes that happen once.
     */
    private static class SingletonHolder {
        static AdManager INSTANCE = new AdManager();
    }

    private AdManager() {
    }

    public static AdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void clearAds() {
        startupAd = null;
        popupAds.clear();
        bannerAds.clear();
    }

    private void ensureLoaded() {
        if (loaded) {
            return;
        }

        // Set before parsing, so stored values are read at most once, and not at all if updateAds
        // ran first.
        loaded = true;
        clearAds();

        // After loading from preferences the startup ad is a new non-null item even when nothing
        // was stored.
        startupAd = new AdItem();
        startupAd.parseJson(prefs.getString(KEY_STARTUP_AD, ""));

        List<AdItem> ads = JsonArrayUtils.parseList(AdItem.class, prefs.getString(KEY_BANNER_AD, ""));
        bannerAds.addAll(ads);
    }

    public void updateAds(List<AdItem> src) {
        // Marks as loaded so a later getter does not replace these fresh ads with stored ones.
        loaded = true;
        clearAds();

        if (CollectionUtils.size(src) > 0) {
            for (AdItem ad : src) {
                if (ad.isInPosition(AdItem.POSITION_STARTUP)) {
                    // If several ads carry slot 0, the last one in src wins.
                    startupAd = ad;
                }

                if (ad.isInPosition(AdItem.POSITION_POPUP)) {
                    popupAds.add(ad);
                }

                if (ad.isInPosition(AdItem.POSITION_BANNER)) {
                    bannerAds.add(ad);
                }
            }
        }

        // An empty string is stored when there is no startup ad or no banner ad; the startup ad is
        // saved through its toString.
        prefs.putString(KEY_STARTUP_AD, startupAd == null ? "" : startupAd.toString());
        prefs.putString(KEY_BANNER_AD, bannerAds.isEmpty() ? "" : JsonArrayUtils.toJsonArray(bannerAds).toString());
    }

    /**
     * 获取首页轮播图广告集合
     */
    public List<AdItem> getBannerAds() {
        ensureLoaded();
        return bannerAds;
    }

    public AdItem getStartupAd() {
        ensureLoaded();
        return startupAd;
    }

    public List<AdItem> getPopupAds() {
        return popupAds;
    }
}
