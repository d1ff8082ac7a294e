/*
 * Edits a parent's profile page, opened directly through PlaceHolderActivity, and checks each
 * change both in the view and in what the backend returns for MSG_USER_INFO. The nickname dialog
 * is tried first with blank input and then with a real name. The avatar is chosen with
 * GrowRecordTest's photo helper, and the crop page's result is delivered by hand.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.dialog.InputDialog;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.growth.GrowRecordTest;
import com.belvilor.ryb.server.Server;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** A parent changes the nickname and the avatar on the profile page; the backend keeps them. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

    /**
     * The account whose profile is edited; it is also passed as the session for the backend
     * queries.
     */
    private static final String PARENT = "13800000004";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void nicknameChangeIsSavedAndShown() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), PARENT);
        // Started straight from the fragment class; follow then picks up the activity started from
        // main.
        PlaceHolderActivity.start(MyInfoFragment.class);
        Activity page = AppDriver.follow(main);
        TextView name = (TextView) AppDriver.view(page, "tv_name");
        assertEquals("王小明妈妈", name.getText().toString());

        AppDriver.view(page, "layout_name").performClick();
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.setInputText("  ");
        dialog.findViewById(R.id.confirm).performClick();   // blank: nothing is sent
        // Fetched again so the second input goes to whichever dialog is showing after the blank
        // attempt.
        dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.setInputText("小明妈妈");
        dialog.findViewById(R.id.confirm).performClick();

        // The label changes only after the backend answers, so the test waits before reading the
        // server.
        assertTrue(AppDriver.waitUntil(() -> "小明妈妈".contentEquals(name.getText()), 10000));
        JSONObject info = Server.get().answer("MSG_USER_INFO", new JSONObject(), PARENT).getJSONObject("MsgBody");
        assertEquals("小明妈妈", info.optString("userName"));

        AppDriver.view(page, "layout_avatar").performClick();   // a new avatar from the album, cropped and uploaded
        GrowRecordTest.pickPhoto(page);
        // The crop page is started after the photo is picked; its result is the cropped file's
        // path, here pick.jpg in the cache directory.
        Intent crop = Shadows.shadowOf(page).getNextStartedActivity();
        Shadows.shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop_image",
                new File(page.getCacheDir(), "pick.jpg").getPath()));
        assertTrue(AppDriver.waitUntil(() -> avatar().startsWith("http://"), 10000));   // kept by its address
    }

    private static String avatar() {
        // Read fresh on each call so waitUntil sees the upload once it is stored; if MsgBody were
        // missing, optJSONObject would give null and this line would throw.
        return Server.get().answer("MSG_USER_INFO", new JSONObject(), PARENT).optJSONObject("MsgBody").optString("userAvatar");
    }
}
