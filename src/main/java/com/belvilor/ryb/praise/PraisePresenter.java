/*
 * Connects a PraiseButton to the server. doPraise sends the toggled state through a single
 * PraiseSetTask created on first use. Its response goes to commitPraise as a success flag and the
 * new count.
 */
package com.belvilor.ryb.praise;

import android.view.View;
import android.widget.TextView;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.praise.PraiseButton;
import com.belvilor.app.praise.PraiseEntity;
import com.belvilor.ryb.R;

/**
 * 点赞
 */
public class PraisePresenter extends PraiseButton {

  private PraiseSetTask praiseSetTask;

  public PraisePresenter(View view, int category, PraiseEntity item) {
    super(view, item, category, false);

    bindViews((TextView) view.findViewById(R.id.text_view),
        (TextView) view.findViewById(R.id.btn_praise));
  }

  @Override
  protected void doPraise(final PraiseEntity item, int appreciationType) {
    if (null == praiseSetTask) {
      praiseSetTask = new PraiseSetTask();
      praiseSetTask.setCallback(new CancelableTask.ResponseCallback<PraiseResult>() {
        @Override
        public void onResponse(int result, PraiseResult msg) {
          // A null response counts as 0 praises, and result code 0 means success.
          int count = null == msg ? 0 : msg.getPraiseCount();
          commitPraise(result == 0, count);
        }
      });
    }

    // Sends the opposite of the current state, so each call toggles; the praise type is sent as
    // the function id.
    praiseSetTask.setPraise(appreciationType, item.getId(), item.getUserId(), !item.isPraised());
  }
}
