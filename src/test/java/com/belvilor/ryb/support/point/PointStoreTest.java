/*
 * Drives the signed-in app to the points page, taps the store entry and checks that the page it
 * opens is the credit activity. That page must receive a sign-on address built from the test
 * server's base URL and the parent's user id. The server is started once for the class, before any
 * test signs in.
 */
package com.belvilor.ryb.support.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.server.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "积分商城" on my points page asks for a single sign-on address and opens it in the web page. */
@RunWith(RobolectricTestRunner.class)
public class PointStoreTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void storeOpensTheSignOnAddress() {
        Activity main = AppDriver.signIn(AppDriver.launch(), "13800000004");
        // The page is started through the placeholder activity, and follow(main) below returns the
        // screen this start queued.
        PlaceHolderActivity.start(MyPointFragment.class);
        Activity points = AppDriver.follow(main);
        AppDriver.withText(points.getWindow().getDecorView(), "积分商城").performClick();

        // The store entry first asks the server for the address, so the test waits up to 10 s for
        // the next page to start instead of following at once.
        Activity store = AppDriver.followWhenStarted(points, 10000);
        assertTrue(store instanceof AcCreditActivity);
        assertEquals(Server.get().getBaseUrl() + "/sso/3?uid=u10000022", store.getIntent().getStringExtra("url"));
    }
}
