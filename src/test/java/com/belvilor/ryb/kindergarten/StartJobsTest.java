/*
 * Covers the startup and sign-in flow against the test server: login refuses a short phone number,
 * a code request runs under the guest account, a saved bind skips login on the next launch, and
 * logout or a connection conflict returns to the login page. Every test starts from
 * AppDriver.launch(), which clears pages, the upload queue and push state left by earlier tests
 * before building the startup page. mainPage() reaches the main page whether or not a bind is
 * already saved.
 */
package com.belvilor.ryb.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.belvilor.app.data.prefs.AppPreferences;
import com.belvilor.ryb.account.LogoutManager;
import com.belvilor.ryb.im.ConnectionListener;
import com.belvilor.ryb.server.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdk.client.core.auth.SessionManager;

/** Start, sign in, auto sign-in, logout, forced re-login; against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private static final String PARENT = "13800000004";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    /** Signs in unless a saved bind already opened the main page. */
    private static Activity mainPage() {
        Activity first = AppDriver.launch();
        // launch() lands on the main page when a bind is saved. signIn() needs the login page, so
        // it is called only otherwise.
        return first instanceof MainActivity ? first : AppDriver.signIn(first, PARENT);
    }

    @Test
    public void launchShowsStartupThenLoginAndRefusesABadPhone() {
        Activity login = AppDriver.launch();
        assertTrue(login instanceof UserLoginActivity);

        // This number has too few digits, so login must refuse it before any request is made.
        AppDriver.type(login, "input_account", "1380000");
        ((CheckBox) AppDriver.view(login, "cb_agree")).setChecked(true);
        AppDriver.view(login, "btn_login").performClick();
        assertTrue(AppDriver.waitUntil(() -> ShadowToast.getLatestToast() != null, 5000));
        // The refusal is shown only as a toast: no page is started.
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
    }

    /** Asking for a code before sign-in sends the school's guest account, and not its login password as the key. */
    @Test
    public void codeRequestSendsNoLoginPasswordAsKey() {
        // The account is cleared first, so the assertions below see only what the code request
        // set.
        SessionManager.getInstance().setAccount(null, null);
        Activity login = AppDriver.launch();
        AppDriver.type(login, "input_account", PARENT);
        AppDriver.view(login, "get_sms_verify").performClick();
        // Requesting a code before sign-in puts the session under the guest account.
        assertTrue(AppDriver.waitUntil(() -> "guest_10000001".equals(SessionManager.getInstance().getAccount()), 10000));
        // With the guest account the session key stays null instead of holding a login password.
        assertNull(SessionManager.getInstance().getKey());
    }

    @Test
    public void signInShowsMainTabsAndNextStartGoesStraightThere() {
        Activity main = AppDriver.signIn(AppDriver.launch(), PARENT);
        assertTrue(main instanceof MainActivity);
        // Sign-in stores the phone under "bind_phone", and the next launch uses it.
        assertEquals(PARENT, AppPreferences.getInstance().getString("bind_phone", ""));

        // 再次启动：已保存的绑定直接进入主页面
        Activity again = AppDriver.launch();
        assertTrue(again instanceof MainActivity);
    }

    @Test
    public void logoutReturnsToLoginAndConflictShowsItsDialog() {
        Activity main = mainPage();
        // Logout starts the login page on the current page and clears "bind_key".
        LogoutManager.getInstance().logout();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", AppPreferences.getInstance().getString("bind_key", ""));

        // The login page is built from the very intent logout started, so its extras are the ones
        // the app set.
        Activity main2 = AppDriver.signIn(
                Robolectric.buildActivity(UserLoginActivity.class, next).setup().get(), PARENT);
        assertTrue(main2 instanceof MainActivity);
        // This disconnect code must lead to the login page carrying the conflict action, with its
        // dialog shown.
        ConnectionListener.getInstance().onDisconnected(-1014);
        Activity login = AppDriver.followWhenStarted(main2, 5000);
        assertTrue(login instanceof UserLoginActivity);
        assertEquals(LogoutManager.CONFLICT_ACTION, login.getIntent().getStringExtra("ac_error"));
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
