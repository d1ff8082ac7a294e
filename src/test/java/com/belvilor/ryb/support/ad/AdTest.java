package com.belvilor.ryb.support.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.app.core.base.TabPageActivity;
import com.belvilor.app.plugin.web.WebContentActivity;
import com.belvilor.ryb.controller.startup.StartupActivity;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.server.Server;
import com.belvilor.ryb.server.Store;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The startup ad, the Discovery banner and the popup ad of the sign-in result open their pages. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    /**
     * A parent account, used for the startup ad and the banner.
     */
    private static final String PARENT = "13800000004";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    /** Puts an ad of this test on the stand-in (platform info brings it at sign-in); returns its landing page. */
    private static String ad(String id, String position) throws Exception {
        // The landing page address returned to the test, so it can be compared with the started
        // intent.
        String link = Server.get().getBaseUrl() + "/ad/" + id;
        ads().put(new JSONObject().put("promotAdID", id).put("title", "春季亲子运动会").put("adPosition", position)
                .put("coverUrl", Server.get().getBaseUrl() + "/static/" + id + ".png").put("detailPageLink", link));
        return link;
    }

    private static Store.Table ads() {
        // The table is keyed by promotAdID, so rows can be removed by the ids used in ad.
        return Server.get().getStore().table("ads", "promotAdID");
    }

    @After
    public void dropTestAds() {
        ads().remove("adStartup");
        ads().remove("adPopup");
        // Runs after every test, even one that added neither ad.
        AdManager.getInstance().updateAds(null);   // as the next platform info would: later launches show no startup ad
    }

    @Test
    public void startupAdOpensItsLandingPage() throws Exception {
        String link = ad("adStartup", "0");
        // Signing in first fetches the startup ad and saves the bind the startup page relies on.
        AppDriver.signIn(AppDriver.launch(), PARENT);
        Activity startup = Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Gives the startup page time to show the ad cover before it is tapped.
        AppDriver.settle(1000);
        AppDriver.view(startup, "iv_cover").performClick();
        Activity page = AppDriver.follow(startup);   // login page (saved bind) → main page → the ad
        assertTrue(page instanceof WebContentActivity);
        assertEquals(link, page.getIntent().getStringExtra("web_url"));
    }

    @Test
    public void discoveryBannerOpensTheAdPage() {
        Activity main = AppDriver.signIn(AppDriver.launch(), PARENT);
        ((ViewGroup) AppDriver.view(main, "screens_tab_bar")).getChildAt(2).performClick();
        // After tapping tab index 2, the current page is the Discovery page.
        View page = ((TabPageActivity) main).getCurrentPage().getView();
        // Waits up to 5000 ms for the banner pager to have at least one page.
        assertTrue(AppDriver.waitUntil(() -> page.findViewById(R.id.view_pager) != null
                && ((ViewPager) page.findViewById(R.id.view_pager)).getChildCount() > 0, 5000));
        ((ViewPager) page.findViewById(R.id.view_pager)).getChildAt(0).performClick();
        assertEquals(Server.get().getBaseUrl() + "/ad/ad01", Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("web_url"));
    }

    @Test
    public void popupAdInTheSignInResultOpensItsPage() throws Exception {
        String link = ad("adPopup", "1");
        // Removing this user's points row makes the sign-in at launch the first of a run, so the
        // dialog reports one day.
        Server.get().getStore().table("points", "userId").remove("u10000031");   // 李园长 has not signed in today
        Activity main = AppDriver.signIn(AppDriver.launch(), "13800000003");
        // The popup ad arrives as an AdCheckInDialog, shown once the sign-in result is in.
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AdCheckInDialog, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("已连续签到1天", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_ad_detail).performClick();
        assertEquals(link, Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("web_url"));
        // The dismiss button closes the dialog.
        dialog.findViewById(R.id.btn_dismiss).performClick();
        assertFalse(dialog.isShowing());
    }
}
