/*
 * Process-wide singleton that gates the check-in result popup and passes task icons and click
 * actions to a PointTaskHelper set by the caller. When enabled, with a BaseMainActivity on top,
 * showDialogOnPage for page 0 sends a SignInMessageReceiver task. A response code of 0 leads to
 * showSignInResult, which checks the top activity again and shows an ad dialog or a
 * CheckInResultDialog through it. With no provider, icons fall back to the app logo and click
 * listeners to null.
 */
package com.belvilor.ryb.support.point;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.ryb.R;
import com.belvilor.ryb.controller.main.BaseMainActivity;
import com.belvilor.ryb.support.ad.AdCheckInDialog;
import com.belvilor.ryb.support.ad.AdItem;
import com.belvilor.ryb.support.ad.AdManager;

import java.util.List;

/**
 * 积分签到管理器
 */
public class PointSignInManager implements PointTaskHelper {

    private PointTaskHelper provider;
    /**
     * Off by default, so showDialogOnPage does nothing until setEnabled(true) is called.
     */
    private boolean enabled = false;

    public static PointSignInManager getInstance() {
        return PointSignInManager.SingletonHolder.INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getIconRes(int type) {
        if (provider != null) {
            return provider.getIconRes(type);
        }

        return R.drawable.logo;
    }

    public void setProvider(PointTaskHelper provider) {
        this.provider = provider;
    }

    @Override
    public View.OnClickListener getClickListener(int type) {
        if (provider != null) {
            return provider.getClickListener(type);
        }

        return null;
    }

    public void showDialogOnPage(int pageId) {
        if (!enabled) {
            return;
        }

        BaseActivity activity = ActivityStack.getInstance().getTop();
        // Only a main-screen activity on top of the stack leads to a request. On any other page
        // the call returns.
        if (activity == null || !(activity instanceof BaseMainActivity)) {
            return;
        }

        // Only page id 0 triggers the request. Every other id returns without effect.
        if (pageId == 0) {
            new SignInMessageReceiver().send();
        }
    }

    private void showSignInResult(SignInResult result) {
        Activity activity = ActivityStack.getInstance().getTop();
        // Checked again at response time, because the top activity may have changed while the
        // request was pending.
        if (activity == null || !(activity instanceof BaseMainActivity)) {
            return;
        }

        List<AdItem> popupAds = AdManager.getInstance().getPopupAds();
        Dialog dialog;
        // With no popup ads, the plain result dialog appears. Otherwise the ad dialog receives
        // only the continue-days message, not the points earned.
        if (popupAds.isEmpty()) {
            dialog = new CheckInResultDialog(activity, result);
        } else {
            String message = activity.getString(R.string.com_check_in_continue, result.getContinueDays());
            dialog = new AdCheckInDialog(activity, message, popupAds);
        }

        ((BaseMainActivity) activity).showDialog(dialog);
    }

    /**
     * The holder class delays creating the instance until getInstance first runs. Class
     * initialization ensures it is created once.
     */
    private static class SingletonHolder {
        private static PointSignInManager INSTANCE = new PointSignInManager();
    }

    /**
     * An inner class, so responses reach this manager's showSignInResult. The task acts as its own
     * response callback.
     */
    private class SignInMessageReceiver extends CancelableTask<SignInResult> implements CancelableTask.ResponseCallback<SignInResult> {

        SignInMessageReceiver() {
            super("MSG_POINT_SIGNIN_POST", SignInResult.class);

            setCallback(this);
        }

        @Override
        public void onResponse(int code, SignInResult item) {
            // Non-zero codes are dropped without any message to the user.
            if (code == 0) {
                showSignInResult(item);
            }
        }
    }

}
