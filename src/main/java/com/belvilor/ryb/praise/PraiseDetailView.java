/*
 * Shows a praise button and a line of clickable names of users who praised an item, ending with
 * the formatted total count. bind wires a new PraisePresenter to the button and loads the first
 * page of praises. Loaded pages reach appendPraises through loadListener, and local toggles arrive
 * through onPraiseChanged. Both paths end in refreshText, which rebuilds the whole line from
 * praiseList.
 */
package com.belvilor.ryb.praise;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.AppSession;
import com.belvilor.app.praise.Praise;
import com.belvilor.app.praise.PraiseButton;
import com.belvilor.app.praise.PraiseEntity;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.R;
import com.belvilor.ryb.chat.detail.MemberClickSpan;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 点赞记录
 */
public class PraiseDetailView extends RelativeLayout implements PraiseButton.PraiseListener {

  private TextView praiseButton;
  private TextView praiseText;
  private PraiseListLoader detailLoader;

  /**
   * The entity being shown; its praise count supplies the number at the end of the text.
   */
  private PraiseEntity item;
  private PraisePresenter praisePresenter;
  private List<Praise> praiseList = new ArrayList<Praise>();

  public PraiseDetailView(Context context) {
    this(context, null);
  }

  public PraiseDetailView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PraiseDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Horizontal padding only; top and bottom stay 0.
    int padding = UiUtils.dpToPx(10);
    setPadding(padding, 0, padding, 0);

    inflate(context, R.layout.view_praise_detail, this);

    praiseButton = (TextView) findViewById(R.id.btn_praise);
    praiseText = (TextView) findViewById(R.id.tv_praise);
  }

  public void bind(int praiseType, PraiseEntity item) {
    this.item = item;
    // Detaches the previous presenter, so a rebound view no longer gets its callbacks.
    if (null != praisePresenter) {
      praisePresenter.setListener(null);
    }
    praisePresenter = new PraisePresenter(praiseButton, praiseType, item);
    praisePresenter.setListener(this);

    // The loader is made once and reused across binds, each time with the new type and id.
    if (null == detailLoader) {
      detailLoader = new PraiseListLoader();
      detailLoader.setCallback(loadListener);
    }

    detailLoader.loadPraises(praiseType, item.getId());
  }

  @Override
  public void onPraiseChanged(boolean praised) {
    AppSession session = AppEnv.getSession();
    // On unpraise, the account's entry is removed. On praise, a new entry stamped with the current
    // time goes to the front unless one exists. Entries added here skip the name-length limit that
    // appendPraises applies.
    if (!praised) {
      Iterator<Praise> it = praiseList.iterator();
      while (it.hasNext()) {
        Praise praise = it.next();
        if (StringUtils.isEqual(session.getId(), praise.getUserId())) {
          it.remove();
          break;
        }
      }
    } else {
      // 判断是否已经添加到列表里，避免重复添加
      Iterator<Praise> it = praiseList.iterator();
      while (it.hasNext()) {
        Praise praise = it.next();
        if (StringUtils.isEqual(session.getId(), praise.getUserId())) {
          return;
        }
      }

      Praise praise = new Praise();
      praise.setId(item.getId());
      praise.setUserId(session.getId());
      praise.setUserName(session.getName());
      praise.setUserAvatar(session.getAvatarUrl());
      praise.setPraiseTime(DateFormatUtil.format(new Date()));

      praiseList.add(0, praise);
    }
    refreshText();
  }

  private void appendPraises(boolean append, List<Praise> praises) {
    // A first page replaces the list and a further page extends it.
    if (!append) {
      praiseList.clear();
    }
    if (CollectionUtils.size(praises) > 0) {
      // Names are added until their combined length passes 9 characters, counting only this batch.
      // For example, names of 4, 3 and 5 characters total 4, then 7, then 12, so only the first
      // two are added.
      int TEXT_LEN = 9;
      int nameLength = 0;
      for (Praise item : praises) {
        nameLength = nameLength + StringUtils.length(item.getUserName());
        if (nameLength > TEXT_LEN) {
          break;
        }

        praiseList.add(item);
      }
    }

    refreshText();
  }

  private void refreshText() {
    praiseText.setText("");

    if (praiseList.isEmpty()) {
      return;
    }

    // size is the last index. Every name but the last gets a ", " separator, and each name carries
    // a click span keyed by its user id.
    int size = praiseList.size() - 1;
    for (int i = 0; i <= size; i++) {
      Praise item = praiseList.get(i);

      String name = StringUtils.nullToEmpty(item.getUserName());
      if (i < size) {
        name = name.concat(", ");
      }
      MemberClickSpan span = new MemberClickSpan(item.getUserId());
      SpannableString spanText = new SpannableString(name);
      spanText.setSpan(span, 0, spanText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

      praiseText.append(spanText);
    }

    // After the loop, item is the PraiseEntity field again, so the number shown is the entity's
    // total rather than the count of names listed.
    String count = StringUtils.formatCount(item.getPraiseCount());
    praiseText.append(getContext().getString(R.string.com_praise_desc, count));
  }

  private AbilityListHandler.MessageCallback<Praise> loadListener =
      new AbilityListHandler.MessageCallback<Praise>() {
        @Override
        public void onResult(int result, List<Praise> msgList) {
          if (result != 0) {
            return;
          }

          // Whether the loader is fetching a further page decides between appending and replacing.
          appendPraises(detailLoader.isLoadingMore(), msgList);
        }
      };
}
