/*
 * Shows a confirmation dialog when a contact's phone number is clicked, then asks for CALL_PHONE
 * and places the call. onClick builds the dialog on the top activity of ActivityStack, and its
 * confirm handler passes this object as the PermissionCallback. onGranted then starts an
 * ACTION_CALL intent with a tel: URI built from the same contact's mobile number. Rationale and
 * denial are ignored, so a refused permission just ends the flow.
 */
package com.belvilor.ryb.contact;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.util.Logger;
import com.belvilor.app.common.permission.PermissionCallback;
import com.belvilor.ryb.R;
import com.belvilor.ryb.d.user.Teacher;

import lib.common.base.util.StringUtils;

/**
 * 联系人手机号码的点击回调：确认后申请拨号权限并拨打电话。
 */
public class ContactCallHandler implements View.OnClickListener, PermissionCallback
{

    /**
     * Set once by the constructor and read by both onClick and onGranted; when it is null, onClick
     * does nothing.
     */
    private Teacher contact;

    public ContactCallHandler(Teacher contact)
    {
        this.contact = contact;
    }

    @Override
    public void onRationale()
    {

    }

    @Override
    public void onGranted()
    {
        try
        {
            // The activity is looked up again rather than kept from onClick; if the stack has
            // none, no call is placed.
            Activity activity = ActivityStack.getInstance().getTop();
            if (activity != null)
            {
                activity.startActivity(
                        new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.getMobile())));
            }
        }
        catch (SecurityException e)
        {
            // Starting ACTION_CALL throws SecurityException when the permission is not actually
            // held; it is logged instead of crashing.
            Logger.logException(e);
        }
    }

    @Override
    public void onDenied()
    {

    }

    @Override
    public void onClick(View v)
    {
        // With no contact or an empty mobile number no dialog appears, so a tel: URI is never
        // built from an empty number.
        if (contact == null || StringUtils.isEmpty(contact.getMobile()))
        {
            return;
        }
        BaseActivity activity = ActivityStack.getInstance().getTop();
        if (activity == null)
        {
            return;
        }

        activity.createAlertDialog(activity.getString(R.string.module_contacts_call, contact.getName()),
                new ConfirmListener()
                {

                    @Override
                    public void onConfirm(Dialog dialog)
                    {
                        activity.requestPermissions(ContactCallHandler.this,
                                new String[] { Manifest.permission.CALL_PHONE });
                    }

                    @Override
                    public void onCancel(Dialog dialog)
                    {

                    }
                });
    }
}
