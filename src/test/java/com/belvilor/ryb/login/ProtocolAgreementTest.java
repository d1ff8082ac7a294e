/*
 * Checks the login page's consent flow: the dialog shown at launch links to documents through
 * clickable spans, cancelling it leaves the agree box unticked, and a login tap then only shows a
 * toast and starts nothing. The privacy link on the page itself opens the policy page. web follows
 * the login page's latest activity start and asserts it is a WebContentActivity, whose web_url and
 * web_title extras carry the page address and title.
 */
package com.belvilor.ryb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvilor.app.plugin.web.WebContentActivity;
import com.belvilor.ryb.R;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.server.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login page asks to agree, opens the service agreement and the privacy policy, and will not log in unagreed. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolAgreementTest {

    /**
     * Common prefix of both document addresses checked below.
     */
    private static final String DOCS = "http://docs.example/acs/protocol/";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void agreementAndPolicyOpenAndLoginWaitsForTheTick() {
        Activity login = AppDriver.launch();
        // Right after launch, the consent dialog is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(R.id.tv_protocol_message);
        Spanned text = (Spanned) message.getText();
        // Calls onClick on the first clickable span of the message, as a tap on that part of the
        // text would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);   // 《服务协议》
        assertEquals(DOCS + "PrivacyProtocol.html", web(login).getIntent().getStringExtra("web_url"));

        // Cancelling the consent dialog leaves the agree box unticked, as the next assertion
        // checks.
        dialog.findViewById(R.id.cancel).performClick();
        CheckBox agree = (CheckBox) AppDriver.view(login, "cb_agree");
        assertFalse(agree.isChecked());
        AppDriver.type(login, "input_account", "13800000004");
        AppDriver.view(login, "btn_login").performClick();
        assertEquals("请先阅读并同意服务协议和隐私政策", ShadowToast.getTextOfLatestToast());
        // Gives the app time to start a page if it were going to; peek leaves any started intent
        // in the queue.
        AppDriver.settle(500);
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());

        AppDriver.view(login, "tv_privacy").performClick();
        Activity policy = web(login);
        assertEquals("隐私政策", policy.getIntent().getStringExtra("web_title"));
        assertEquals(DOCS + "Privacy_protect_protocol.html", policy.getIntent().getStringExtra("web_url"));
    }

    /** The web page the login page opened. */
    private static Activity web(Activity login) {
        Activity page = AppDriver.follow(login);
        assertTrue(page instanceof WebContentActivity);
        return page;
    }
}
