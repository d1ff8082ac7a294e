/*
 * Base adapter that owns one ResStatRequest and the items loaded for one class key. updateKeyword
 * records the key and reports whether a load is needed. load clears stale items for a new key and
 * sends the request with this adapter as its callback, and onResult replaces the items and ends
 * the refresh. bindViews must run before cancelLoad or onResult, since both use ptrFrame.
 */
package com.belvilor.ryb.kindergarten.ability.growth.statistics;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belvilor.app.common.player.PlayerConfig;
import com.belvilor.app.function.request.AbilityListHandler;
import common.lib.base.model.ListItem;
import com.belvilor.app.core.env.AppEnvInitializer;

import lib.common.base.util.StringUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 成长统计列表适配器基类
 *
 */
public abstract class StatListAdapter<T extends ListItem> extends BaseAdapter implements AbilityListHandler.MessageCallback<T> {

    public static final int COLUMN_COUNT = 4;

    /**
     * Never reassigned; subclasses read it, and GrowRecordStatAdapter hands out sublists backed by
     * it.
     */
    List<T> items;

    PtrFrameLayout ptrFrame;

    ListView listView;

    /**
     * Last class key accepted by updateKeyword; SceneResStatAdapter reads it when opening the
     * detail screen.
     */
    String keyword;

    /**
     * True when the next load is for a different key, so the old items must be cleared first.
     */
    private boolean isNewQuery;

    private ResStatRequest<T> request;

    protected StatListAdapter(ResStatRequest<T> request) {
        this.isNewQuery = true;
        this.request = request;
        this.items = new ArrayList<>();
    }

    public void bindViews(PtrFrameLayout layoutPtrFrame, ListView listView) {
        this.ptrFrame = layoutPtrFrame;
        this.listView = listView;
        this.listView.setAdapter(this);
        notifyDataSetChanged();
    }

    public boolean updateKeyword(String keyword) {

        boolean sameKeyword = StringUtils.isEqual(this.keyword, keyword);
        this.isNewQuery = !sameKeyword;
        if (sameKeyword) {
            // The same key needs a refresh only when nothing is loaded yet: picking class A again
            // after it has loaded returns false.
            return this.items.isEmpty();
        }

        this.keyword = keyword;
        return true;
    }

    public void cancelLoad() {
        request.stop();
        ptrFrame.refreshComplete();
    }

    public void load(String keyword) {
        // A new key clears the list and redraws at once, so the previous class's data is not shown
        // while the new load runs.
        if (isNewQuery) {
            items.clear();
            this.notifyDataSetChanged();
        }

        attachRequest().load(keyword);
    }

    protected ResStatRequest<T> attachRequest() {
        // The callback is set before each load so that results come back to this adapter.
        this.request.setCallback(this);
        return this.request;
    }

    @Override
    public void onResult(int statusCode, List<T> result) {
        // Any answer, successful or not, ends the new-query state, so a later reload of the same
        // key keeps the current items until it returns.
        this.isNewQuery = false;
        ptrFrame.refreshComplete();
        if (statusCode == 0) {
            items.clear();
            items.addAll(result);
            notifyDataSetChanged();
        } else {
            // On failure the previous items stay in place.
            PlayerConfig.getInstance().showError(statusCode);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Context getContext() {

        if (listView != null) {
            return listView.getContext();
        }

        // Before bindViews there is no ListView, so the context held by AppEnvInitializer is used
        // instead.
        return AppEnvInitializer.getInstance().getContext();
    }
}
