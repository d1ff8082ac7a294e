/*
 * Manages consent to the service agreement and privacy policy on the login screen. Construction
 * wires two labels to open the documents in WebContentActivity and immediately shows a confirm
 * dialog. Confirming checks the agreement box and cancelling unchecks it; both close the dialog.
 * isAgreed reads the box when login is attempted and shows a toast if it is unchecked. The host
 * must already have its layout set, since the constructor finds views in it, and release is called
 * from the host's onDestroy.
 */
package com.belvilor.ryb.login;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.plugin.web.WebContentActivity;
import com.belvilor.app.dialog.ConfirmDialog;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.ryb.R;

/**
 * 协议
 *
 */
class ProtocolAgreement implements ConfirmListener {

    /**
     * Used only as the context for the toast in isAgreed, and cleared in release.
     */
    private BaseActivity host;

    private CheckBox agreeCheckBox;
    /**
     * Set to null once dismissed or released, so later dismissDialog calls do nothing.
     */
    private ProtocolDialog protocolDialog;

    ProtocolAgreement(BaseActivity activity) {
        host = activity;
        agreeCheckBox = (CheckBox) activity.findViewById(R.id.cb_agree);
        activity.findViewById(R.id.tv_use_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebContentActivity.open("服务协议", "http://docs.example/acs/protocol/PrivacyProtocol.html");
            }
        });

        activity.findViewById(R.id.tv_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebContentActivity.open("隐私政策", "http://docs.example/acs/protocol/Privacy_protect_protocol.html");
            }
        });

        protocolDialog = new ProtocolDialog(activity, this);
        protocolDialog.show();
    }

    private void dismissDialog() {
        if (null != protocolDialog) {
            protocolDialog.dismiss();
            protocolDialog = null;
        }
    }

    /**
     * Returns the box state and, as a side effect, prompts the user when it is false.
     */
    boolean isAgreed() {
        boolean agreed = agreeCheckBox.isChecked();
        if (!agreed) {
            ToastUtils.show(host, "请先阅读并同意服务协议和隐私政策");
        }

        return agreed;
    }

    /**
     * Closes the dialog if it is still showing and drops the activity reference.
     */
    void release() {
        dismissDialog();

        host = null;
    }

    @Override
    public void onConfirm(Dialog dialog) {
        // The box mirrors the dialog choice, but the user can still change it by tapping it
        // afterwards.
        agreeCheckBox.setChecked(true);
        dismissDialog();
    }

    @Override
    public void onCancel(Dialog dialog) {
        agreeCheckBox.setChecked(false);
        dismissDialog();
    }

    private static class ProtocolDialog extends ConfirmDialog {
        /**
         * Kept so the button handlers wired in initButtons can report the choice directly.
         */
        private ConfirmListener listener;

        ProtocolDialog(Context context, ConfirmListener listener) {
            super(context, listener);

            this.listener = listener;
            // Back can close the dialog, but a touch outside it cannot.
            setCancelable(true);
            setCanceledOnTouchOutside(false);
        }

        @Override
        protected void initButtons() {
            // Replaces the base dialog content with the protocol layout before the buttons are
            // looked up in it.
            setContentView(R.layout.dialog_protocol);
            adjustWidth();

            TextView messageView = (TextView) findViewById(R.id.tv_protocol_message);

            // The text is HTML. Its two anchors become in-app links through toClickableText.
            String message = "请你务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向你提供视频播放、内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在“设置”中查看、变更、删除个人信息并管理你的授权。\n"
                    + "你可阅读<a href=\"http://docs.example/acs/protocol/PrivacyProtocol.html\">《服务协议》</a> 和<a href=\"http://docs.example/acs/protocol/Privacy_protect_protocol.html\">《隐私政策》</a> 了解详细信息。如你同意，请点击“同意”开始接受我们的服务。";

            messageView.setText(toClickableText(message));
            // LinkMovementMethod is what lets the ClickableSpans receive taps inside the TextView.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());

            findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onConfirm(ProtocolDialog.this);
                }
            });

            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCancel(ProtocolDialog.this);
                }
            });
        }

        /**
         * Parses the HTML into spans and swaps every URLSpan for a ClickableSpan over the same
         * range with the same flags. Tapping a link then opens the URL in WebContentActivity
         * rather than through URLSpan's default view intent.
         */
        private CharSequence toClickableText(String html) {
            Spanned spann = Html.fromHtml(html);
            SpannableStringBuilder stringSpan = new SpannableStringBuilder(spann);

            // The builder copies the parsed text, so the parsed text's length covers the whole
            // builder.
            URLSpan[] urls = stringSpan.getSpans(0, spann.length(), URLSpan.class);
            for (final URLSpan urlSpan : urls) {
                replaceUrlSpan(stringSpan, urlSpan);
            }

            return stringSpan;
        }

        private void replaceUrlSpan(SpannableStringBuilder stringSpan, final URLSpan urlSpan) {
            // Range and flags are read before removal, because a removed span no longer reports a
            // position.
            int start = stringSpan.getSpanStart(urlSpan);
            int end = stringSpan.getSpanEnd(urlSpan);
            int flags = stringSpan.getSpanFlags(urlSpan);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    WebContentActivity.open( "服务协议和隐私政策", urlSpan.getURL());
                }
            };

            stringSpan.setSpan(clickableSpan, start, end, flags);
            stringSpan.removeSpan(urlSpan);
        }

    }

}
