/*
 * Shows a fixed layout, titled by module_intel_rec_act_pub_ok, with one button that opens the
 * recorded-activity list and then closes this page.
 */
package com.belvilor.ryb.kindergarten.activity;

import android.view.View;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.ryb.kindergarten.R;

/**
 * 活动发布成功<br/>
 */
public class PublishSuccessFragment extends BaseFragment {


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_act_publish_success;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        rootView.findViewById(R.id.btn_rec_act).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts RecordActivityFragment in a new placeholder host first, then calls
                // finish() on this page.
                PlaceHolderActivity.start(RecordActivityFragment.class);
                finish();
            }
        });
    }

    @Override
    public int getFunctionId() {
        return 48;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_intel_rec_act_pub_ok;
    }
}
