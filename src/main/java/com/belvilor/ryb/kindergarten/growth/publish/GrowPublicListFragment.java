/*
 * Lists public growth records page by page. The constructor installs GrowPublicAdapter and a
 * GrowRecordPublicMessage data source, each row is inflated from item_growth_public and bound
 * through GrowRecordItemHolder, and the list scrolls to the top whenever the page is shown.
 */
package com.belvilor.ryb.kindergarten.growth.publish;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.app.view.recycler.RefreshFragment;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.widget.BaseListPageFragment;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.growth.GrowRecord;

public class GrowPublicListFragment extends BaseListPageFragment<GrowRecord> {

    public GrowPublicListFragment() {
        adapter = new GrowPublicAdapter();
        itemList = new GrowRecordPublicMessage();
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();
        scrollToTop();
    }

    /**
     * The anchor string is parsed as the record's JSON; currentPosition is not used.
     */
    @Override
    protected PublishedInfo createPublishedInfo(int currentPosition, String anchorId) {
        GrowRecord record = new GrowRecord();
        record.parseJson(anchorId);
        return record;
    }

    @Override
    public int getFunctionId() {
        return 43;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_growth_public_title;
    }

    private class GrowPublicAdapter extends RefreshFragment.HeaderInflaterHolder {

        private GrowPublicAdapter() {
            super();
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int itemType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_growth_public, viewGroup, false);

            // The fragment is passed in as the holder's ActivityHost.
            return new GrowRecordItemHolder(GrowPublicListFragment.this, itemView, itemType);
        }

        @Override
        public int getDataCount() {
            return itemList.size();
        }

        /**
         * Only GrowRecordItemHolder instances are bound; other holders are left as they are.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof GrowRecordItemHolder) {
                GrowRecord data = itemList.getItem(position);

                ((GrowRecordItemHolder) holder).bind(data);
            }
        }

        /**
         * Every row uses the single item type 0.
         */
        @Override
        public int getItemType(int position) {
            return 0;
        }
    }
}
