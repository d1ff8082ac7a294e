/*
 * Drives the family-member pages through the app's UI and checks each change twice: on screen, and
 * by asking the backend directly through member. Results of started pages are handed back with
 * receiveResult, using the request peeked before following and the result intent the child page
 * set. signInElsewhere runs before the mother's session, so the father already counts as signed
 * in. The grandfather is then invited, changed and withdrawn in that order, because each step
 * works on the member the step before created. openMeRow is also used by other tests to reach rows
 * of the Me menu.
 */
package com.belvilor.ryb.kindergarten.ability.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A mother sees her child's family, invites the grandfather, resends his invitation SMS, changes his
 * relation (finishing with nothing chosen keeps it) and withdraws him; the father, who has signed in, has
 * no invitation to resend or withdraw.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyMemberTest {

    /**
     * Phone numbers identify the accounts; GRANDPA is the number that is invited and later looked
     * up by member.
     */
    private static final String PARENT = "13800000004", DAD = "13800000002", GRANDPA = "13900000025";

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per class; every request below goes to Server.get().
        Server.ensureStarted();
    }

    @Test
    public void inviteResendChangeAndWithdraw() throws Exception {
        // The father's phone is bound before the app session, so his row later shows a recent
        // sign-in and has no resend or withdraw buttons.
        signInElsewhere(DAD);
        Activity main = AppDriver.signIn(AppDriver.launch(), PARENT);
        Activity page = openMeRow(main, "家庭成员");
        View root = page.getWindow().getDecorView();
        // The invite row only appears once the family list has loaded from the backend, hence the
        // wait.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(root, "邀请爷爷") != null, 10000));

        ((View) AppDriver.withText(root, "邀请爷爷").getParent()).performClick();
        // Peeked rather than consumed before following, because the request intent is needed later
        // to hand the invitation page's result back to the family page.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(page).peekNextStartedActivityForResult();
        Activity invite = AppDriver.follow(page);
        ViewGroup phoneRow = (ViewGroup) invite.findViewById(R.id.contact).getParent();   // label, contacts button, number
        ((EditText) phoneRow.getChildAt(2)).setText(DAD);   // already in the family: the invitation page's own message
        AppDriver.withText(invite.getWindow().getDecorView(), "发送邀请").performClick();
        // The first attempt uses a number that is already a member, so the duplicate check runs
        // and the page stays open for the real invitation.
        assertTrue(AppDriver.waitUntil(() -> "该手机号已是家庭成员".equals(ShadowToast.getTextOfLatestToast()), 10000));
        ((EditText) phoneRow.getChildAt(2)).setText(GRANDPA);
        AppDriver.withText(invite.getWindow().getDecorView(), "发送邀请").performClick();
        // The page finishing is the sign that the invitation went through; its result intent is
        // then passed back by hand.
        assertTrue(AppDriver.waitUntil(invite::isFinishing, 10000));
        Shadows.shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(invite).getResultIntent());

        // The detail page is started by the family page itself after it receives the result, so
        // the test waits for it to start.
        Activity detail = AppDriver.followWhenStarted(page, 10000);   // the new member opens by itself
        View info = detail.getWindow().getDecorView();
        // The new member shows the grandfather relation and the not-signed-in state, which is the
        // state that offers the SMS button.
        assertTrue(AppDriver.withText(info, "爷爷") != null && AppDriver.withText(info, "尚未登录") != null);
        AppDriver.view(detail, "btn_send_sms").performClick();
        assertTrue(AppDriver.waitUntil(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null, 10000));
        Intent sms = Shadows.shadowOf(detail).getNextStartedActivity();
        // The SMS intent addresses the invited number, and its body must name the child.
        assertEquals("smsto:" + GRANDPA, sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("王小明"));

        AppDriver.withText(info, "修改").performClick();
        Activity untouched = AppDriver.follow(detail);   // finished with nothing chosen: the relation stays
        AppDriver.withText(untouched.getWindow().getDecorView(), "完成").performClick();
        assertTrue(AppDriver.waitUntil(untouched::isFinishing, 10000));
        // Finishing with nothing chosen leaves the stored relation at the value the invitation
        // saved.
        assertEquals(3, member(GRANDPA).getInt("relationType"));
        AppDriver.withText(info, "修改").performClick();
        // A fresh request is peeked for the second edit, replacing the one from the invitation.
        request = Shadows.shadowOf(detail).peekNextStartedActivityForResult();
        Activity modify = AppDriver.follow(detail);
        // The option's view id 5 is the same value that is checked as relationType below.
        modify.findViewById(5).performClick();   // 外公
        AppDriver.withText(modify.getWindow().getDecorView(), "完成").performClick();
        assertTrue(AppDriver.waitUntil(modify::isFinishing, 10000));
        // The detail page only shows the new relation once this result is delivered.
        Shadows.shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(modify).getResultIntent());
        assertNotNull(AppDriver.withText(info, "外公"));
        assertEquals(5, member(GRANDPA).getInt("relationType"));

        AppDriver.view(detail, "btn_delete").performClick();
        // Withdrawing first asks for confirmation; once the page closes, member finds no row for
        // the number.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(AppDriver.waitUntil(detail::isFinishing, 10000));
        assertNull(member(GRANDPA));

        ((View) AppDriver.withText(root, "爸爸").getParent()).performClick();   // he has signed in: nothing to resend or withdraw
        Activity dad = AppDriver.follow(page);
        // He shows a recent sign-in instead of the not-signed-in label, because signInElsewhere
        // bound his phone.
        assertNotNull(AppDriver.withText(dad.getWindow().getDecorView(), "最近登录"));
        assertFalse(AppDriver.view(dad, "btn_delete").isShown() || AppDriver.view(dad, "btn_send_sms").isShown());
    }

    /** Signs the account in on its own phone (the backend stand-in records the sign-in). */
    private static void signInElsewhere(String phone) throws Exception {
        // Repeats the phone sign-in: ask for a code, then bind with the code the server last sent
        // to that number, with no session passed.
        Server.get().answer("MSG_SMS_VALI_CODE", new JSONObject().put("mobile", phone), null);
        Server.get().answer("MSG_ACCOUNT_BIND", new JSONObject().put("mobile", phone)
                .put("valiCode", Server.get().lastSmsCode(phone)), null);
    }

    /** The child's family member with the phone number, as the backend lists it, or null. */
    private static JSONObject member(String phone) throws Exception {
        // Asked as the mother for child s1001; a reply without MsgBody or memberList throws
        // JSONException.
        JSONArray list = Server.get().answer("MSG_GET_FAMILY_MEMBER_LIST", new JSONObject().put("studentId", "s1001"),
                PARENT).getJSONObject("MsgBody").getJSONArray("memberList");
        // Linear scan where the first row whose mobile equals phone wins; null when none matches,
        // as after a withdrawal.
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("mobile").equals(phone)) return list.getJSONObject(i);
        }
        return null;
    }

    /** Taps a row of the Me tab's menu. */
    public static Activity openMeRow(Activity main, String row) {
        ((ViewGroup) AppDriver.view(main, "screens_tab_bar")).getChildAt(3).performClick();
        // Tab child 3 is the Me tab; the short settle lets its menu lay out before the text
        // lookup.
        AppDriver.settle(500);
        // The row is matched by its visible label, which must sit inside a clickable ancestor.
        View text = AppDriver.withText(main.getWindow().getDecorView(), row);
        while (!text.isClickable()) text = (View) text.getParent();
        // The label itself is not clickable, so the loop above climbs to the nearest clickable
        // parent before tapping.
        text.performClick();
        // Returns the page the row started, so the settings, FAQ and feedback tests can drive it.
        return AppDriver.follow(main);
    }
}
