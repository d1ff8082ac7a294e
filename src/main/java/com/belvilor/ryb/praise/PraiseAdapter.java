/*
 * Shows the avatars of users who praised a piece of content, one circular image per item, in the
 * RecyclerView passed to the constructor. loadPraises fetches the first page through a
 * PraiseListLoader that is created on first use, and pages come back to onLoadResult. Binding the
 * last item asks for the next page while hasMore is set. updatePraiseState adds or removes the
 * signed-in account's own avatar locally, so a praise toggle shows without a reload.
 */
package com.belvilor.ryb.praise;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.praise.Praise;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.view.recycler.BaseViewHolder;
import com.belvilor.ryb.chat.detail.UserDetailFragment;
import com.belvilor.ryb.platform.info.InfoManager;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 点赞列表
 */
public class PraiseAdapter extends RecyclerView.Adapter<BaseViewHolder>
    implements AbilityListHandler.LoadResultListener<Praise> {

  /**
   * Set from each loaded page: true when the page held at least a full page of items, which is the
   * cue for onBindViewHolder to request more.
   */
  private boolean hasMore;

  private int itemSpacing;
  private int itemSize;

  private Context context;
  private PraiseListLoader loader;
  private List<Praise> praises = new ArrayList<Praise>();

  public PraiseAdapter(RecyclerView recyclerView) {
    this.context = recyclerView.getContext();
    // The adapter attaches itself, so callers only need to construct it.
    recyclerView.setAdapter(this);

    // Pixel values for the avatar margin and square side, read when each holder is built.
    this.itemSpacing = UiUtils.dpToPx(5);
    this.itemSize = UiUtils.dpToPx(30);
  }

  @Override
  public int getItemCount() {
    return praises.size();
  }

  public void loadPraises(int funcId, String contentId) {
    // The loader is created once and reused; stopLoading drops it, so the next call starts with a
    // fresh one.
    if (null == loader) {
      loader = new PraiseListLoader();
      loader.setResultListener(this);
    }

    loader.loadPraises(funcId, contentId);
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new AvatarViewHolder();
  }

  public void stopLoading() {
    if (loader != null) {
      loader.stop();
      // Clearing the reference makes a later loadPraises build and wire a new loader.
      loader = null;
    }
  }

  /**
   * 更新点赞状态
   */
  public void updatePraiseState(boolean praised) {
    ContactItem session = InfoManager.getInstance().getAccountInfo();

    // Unpraising removes the first entry whose user id matches the account; praising puts a new
    // entry at the top unless one already matches.
    if (!praised) {
      Iterator<Praise> it = praises.iterator();
      while (it.hasNext()) {
        Praise item = it.next();
        if (StringUtils.isEqual(item.getUserId(), session.getId())) {
          it.remove();
          break;
        }
      }
    } else {
      // 判断是否已经添加到列表里，避免重复添加
      for (Praise item : praises) {
        if (StringUtils.isEqual(item.getUserId(), session.getId())) {
          return;
        }
      }

      Praise item = new Praise();
      item.setUserId(session.getId());
      item.setUserAvatar(session.getAvatarUrl());

      praises.add(0, item);
    }

    notifyDataSetChanged();
  }

  @Override
  public void onLoadResult(int code, List<Praise> list, boolean more) {
    if (code != 0) {
      return;
    }

    // For example, with a page size of 20, a page of 20 keeps paging on and a page of 7 ends it.
    hasMore = CollectionUtils.size(list) >= loader.getPageSize();

    // When the flag is false the list is replaced rather than extended.
    if (!more) {
      praises.clear();
    }
    praises.addAll(list);

    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(BaseViewHolder holder, int position) {
    if (holder instanceof AvatarViewHolder) {
      ((AvatarViewHolder) holder).bind(praises.get(position));
    }

    // 加载更多
    if (position + 1 == getItemCount() && hasMore) {
      // Binding the last position while more pages are expected asks the loader for the next page.
      loader.loadMore();
    }
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  private class AvatarViewHolder extends BaseViewHolder {

    private Praise praise;

    AvatarViewHolder() {
      // Builds its own circular avatar view in code, 30dp square with 5dp margins on the left and
      // right, instead of inflating a layout.
      super(new CircleImageView(context), 0);

      ((ImageView) itemView).setScaleType(ImageView.ScaleType.CENTER_CROP);
      RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemSize, itemSize);
      params.leftMargin = itemSpacing;
      params.rightMargin = itemSpacing;
      itemView.setLayoutParams(params);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // A click before the first bind does nothing, since praise is still null.
          if (null != praise) {
            // 跳到个人主页
            UserDetailFragment.openDetail(praise.getUserId());
          }
        }
      });
    }

    void bind(Praise data) {
      praise = data;
      ImageLoader.load((ImageView) itemView, data.getUserAvatar());
    }
  }
}
