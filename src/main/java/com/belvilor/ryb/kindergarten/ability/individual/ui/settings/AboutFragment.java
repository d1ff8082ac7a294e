/*
 * Shows the company info, hotline, email and web site on the about screen, and fetches them from
 * the server only when the layout's company text is empty. initViews makes that choice: empty text
 * sends an AboutInfoRequest and hides the container, while preset text shows the container at
 * once. The request reports to onResponse, which fills the four text views and reveals the
 * container on success, or shows the error code otherwise. onDestroyView stops and drops any
 * request it still holds before the base class tears the view down.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui.settings;

import android.view.View;
import android.widget.TextView;

import com.belvilor.app.common.task.CancelableTask.ResponseCallback;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.ryb.kindergarten.R;

import lib.common.base.util.StringUtils;

/**
 * 关于界面
 *
 */
public class AboutFragment extends BaseFragment implements ResponseCallback<AboutInfo> {

    private TextView companyInfoView;
    private TextView hotlineView;
    private TextView webSiteView;
    private TextView emailView;

    private View container;

    /**
     * Set only when a fetch was started; null means the layout already carried the text.
     */
    private AboutInfoRequest aboutRequest;

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        companyInfoView = (TextView) view.findViewById(R.id.tv_company_info);
        hotlineView = (TextView) view.findViewById(R.id.tv_hotline);
        emailView = (TextView) view.findViewById(R.id.tv_email);
        webSiteView = (TextView) view.findViewById(R.id.tv_web_site);

        container = view.findViewById(R.id.container);
        // Preset text in the inflated layout means there is nothing to fetch.
        if (StringUtils.isEmpty(companyInfoView.getText().toString())) {
            aboutRequest = new AboutInfoRequest();
            aboutRequest.setCallback(this);
            aboutRequest.send();

            // Stays hidden until a successful response arrives, so the empty fields are never on
            // screen.
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        if (aboutRequest != null) {
            aboutRequest.stop();
            aboutRequest = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResponse(int errCode, AboutInfo aboutInfo) {
        // Zero is success; any other code goes to showError and the container stays hidden.
        if (errCode == 0) {
            showAboutInfo(aboutInfo);
        } else {
            showError(errCode);
        }
    }

    private void showAboutInfo(AboutInfo aboutInfo) {
        // A success with a null body leaves the container hidden.
        if (aboutInfo != null) {
            companyInfoView.setText(aboutInfo.getCompanyInfo());
            hotlineView.setText(aboutInfo.getHotline());
            emailView.setText(aboutInfo.getEmail());
            webSiteView.setText(aboutInfo.getWebSite());

            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.module_title_about_us;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_about_us;
    }
}
