/*
 * Dialog showing the points earned and the consecutive check-in days from a SignInResult, full
 * screen with a fade animation. onCreate, which runs on first show, schedules a delayed dismiss
 * task on a Handler. Dismissing the dialog or detaching its window removes that task so it cannot
 * fire late. The button opens the points page and closes the dialog.
 */
package com.belvilor.ryb.support.point;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.R;

/**
 * {@link Dialog} showing the check-in result; it closes itself after three seconds.
 */
public class CheckInResultDialog extends Dialog {

    private SignInResult result;
    /**
     * Bound to the constructing thread's Looper, so the dialog must be built on a Looper thread,
     * normally the UI thread.
     */
    private Handler handler = new Handler();
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // Skips dismissing if the user or the button already closed the dialog.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public CheckInResultDialog(Context context, SignInResult result) {
        super(context, R.style.Dialog_Check_In);
        // A touch outside closes the dialog early, and the dismiss listener then cancels the
        // pending task.
        setCanceledOnTouchOutside(true);

        this.result = result;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.Dialog_Fade_Anim);
            UiUtils.setFullScreen(window, true);
        }

        setContentView(R.layout.layout_check_in_result);

        TextView tvContinue = (TextView) findViewById(R.id.tv_check_in_ctn);
        TextView tvPoint = (TextView) findViewById(R.id.tv_check_in_point);
        TextView btnGetPoint = (TextView) findViewById(R.id.btn_get_point);

        // For example, pointGet 5 displays as "+ 5".
        tvPoint.setText("+ " + result.getPointGet());
        tvContinue.setText(getContext().getString(
                R.string.com_check_in_continue, result.getContinueDays()));

        btnGetPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceHolderActivity.start(MyPointFragment.class);
                dismiss();
            }
        });

        // If the dialog closes before the delay ends, the listener set below removes the pending
        // dismiss.
        handler.postDelayed(dismissTask, 3000);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(dismissTask);
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A second cancel point, for when the window detaches without a dismiss callback.
        handler.removeCallbacks(dismissTask);
    }
}
