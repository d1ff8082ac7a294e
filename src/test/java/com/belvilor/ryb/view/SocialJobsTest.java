/*
 * Exercises comment, reply, delete, like and share on a Home-feed moment with two accounts against
 * the test server. The teacher posts, then seeds a comment and a like through Server.answer, and
 * logs out. The parent then signs in and works through the comment dialog. Server-side results are
 * read back with MSG_COMMENT_DETAIL or straight from the store's shares table. Helpers find a feed
 * row by its text and then its bottom bar. dialogWith polls the shown dialogs until one lists the
 * expected text.
 */
package com.belvilor.ryb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.app.core.base.TabPageActivity;
import com.belvilor.ryb.account.LogoutManager;
import com.belvilor.ryb.chat.detail.UserDetailFragment;
import com.belvilor.ryb.controller.main.InfoItemBottomBar;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.home.HomeFragment;
import com.belvilor.ryb.server.Server;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** On a moment of the Home feed, reply to a comment, delete it, like (her own avatar among the likers opens her page), see who liked, share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")   // room for what other tests post in the same second
public class SocialJobsTest {

    /**
     * The teacher posts and seeds data; the parent acts in the dialog and is the user whose page
     * the likers list is expected to open.
     */
    private static final String TEACHER = "13800000001", PARENT = "13800000004";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void replyDeleteAndLikeInTheCommentDialog() throws Exception {
        Activity teacherMain = AppDriver.signIn(AppDriver.launch(), TEACHER);
        String id = post("小一班种向日葵");
        // The teacher's comment id is kept so that the parent's reply can be checked to point at
        // it through pId.
        String commentId = Server.get().answer("MSG_COMMENT_POST", new JSONObject().put("functionId", 33)
                .put("contentId", id).put("content", "欢迎家长来看"), TEACHER).getJSONObject("MsgBody").getString("commentId");
        // The teacher likes first, so the count reads two once the parent has liked as well.
        Server.get().answer("MSG_PRAISE_SET", new JSONObject().put("functionId", 33).put("contentId", id), TEACHER);
        LogoutManager.getInstance().logout();
        // follow(teacherMain) takes the screen that logout opened, so the parent signs in from
        // there.
        Activity main = AppDriver.signIn(AppDriver.follow(teacherMain), PARENT);

        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(main.getWindow().getDecorView(), "小一班种向日葵") != null, 10000));
        // The comment button is picked by its index among the bottom bar's children, using the
        // bar's BUTTON_COMMENT constant.
        bar(main, "小一班种向日葵").getChildAt(InfoItemBottomBar.BUTTON_COMMENT).performClick();
        Activity detail = AppDriver.follow(main);
        View root = dialogWith("欢迎家长来看").getWindow().getDecorView();
        // On someone else's comment btn_reply starts a reply to it; on one's own comment, as
        // further down, the same button deletes.
        rowOf(AppDriver.withText(root, "欢迎家长来看")).findViewById(R.id.btn_reply).performClick();
        ((TextView) root.findViewById(R.id.edit_text)).setText("我们周末去看");
        root.findViewById(R.id.btn_ok).performClick();
        // The reply is shown prefixed with the replied-to author's name and a colon.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(root, "回复王老师: 我们周末去看") != null, 10000));
        // The reply comes first in the server's list, so index 0 must carry the teacher's
        // commentId as its parent id.
        assertEquals(commentId, comments(id).getJSONObject(0).getString("pId"));

        rowOf(AppDriver.withText(root, "回复王老师: 我们周末去看")).findViewById(R.id.btn_reply).performClick();   // 自己的评论：删除
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(root, "回复王老师: 我们周末去看") == null, 10000));
        // After the delete only the teacher's comment is left on the server.
        assertEquals(1, comments(id).length());

        root.findViewById(R.id.btn_praise).performClick();
        // The count label is polled because the like goes to the server before the label changes.
        assertTrue(AppDriver.waitUntil(() -> "2人赞过".contentEquals(((TextView) root.findViewById(R.id.tv_praise_count)).getText()), 10000));
        RecyclerView likers = (RecyclerView) root.findViewById(R.id.list_view_praise);
        // A short settle lets the RecyclerView bind its rows; findViewHolderForAdapterPosition
        // returns null for a row that is not laid out.
        AppDriver.settle(200);
        likers.findViewHolderForAdapterPosition(0).itemView.performClick();   // her own avatar opens her page
        // getNextStartedActivity removes the intent from the queue, so later follow calls on the
        // detail page do not see it.
        Intent page = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals("u10000022", page.getStringExtra(UserDetailFragment.userIdExtra));
        dialogWith("欢迎家长来看").dismiss();
        AppDriver.view(detail, "btn_comment").performClick();   // 重新打开：点赞的人从服务端载入
        // The reopened dialog loads its likers from the server, so seeing both likes proves they
        // were stored.
        RecyclerView praises = (RecyclerView) dialogWith("欢迎家长来看").findViewById(R.id.list_view_praise);
        assertTrue(AppDriver.waitUntil(() -> praises.getAdapter().getItemCount() == 2, 10000));
    }

    @Test
    public void shareFromTheFeedCountsOnTheServer() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        String id = post("小一班分享一下");
        HomeFragment home = (HomeFragment) ((TabPageActivity) main).getCurrentPage();
        PtrFrameLayout frame = (PtrFrameLayout) AppDriver.view(main, "layout_ptr_frame");
        // Waiting for the first refresh to finish keeps it from replacing the list after the post
        // shows; the wait's result is not asserted.
        AppDriver.waitUntil(() -> !frame.isRefreshing(), 5000);   // the first load, before the post
        home.scrollToTop();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(main.getWindow().getDecorView(), "小一班分享一下") != null, 10000));

        bar(main, "小一班分享一下").getChildAt(InfoItemBottomBar.BUTTON_SHARE).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // 微信
        // Sharing starts an activity for result; handing RESULT_OK back, as that activity would,
        // is what leads to the success toast and the server count.
        Shadows.shadowOf(main).receiveResult(Shadows.shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The share count reaches the server asynchronously, hence the poll.
        assertTrue(AppDriver.waitUntil(() -> shareCount(id) == 1, 10000));
    }

    private static String post(String text) throws Exception {
        // Posts to class c101 as the teacher and returns the new moment's contentId.
        return Server.get().answer("MSG_CLASS_DYNAMIC_POST", new JSONObject().put("dynDesc", text)
                .put("classList", new JSONArray().put(new JSONObject().put("classId", "c101"))), TEACHER)
                .getJSONObject("MsgBody").getString("contentId");
    }

    private static JSONArray comments(String id) throws Exception {
        return Server.get().answer("MSG_COMMENT_DETAIL", new JSONObject().put("functionId", 33).put("contentId", id), TEACHER)
                .getJSONObject("MsgBody").getJSONArray("commentList");
    }

    private static int shareCount(String id) {
        // Share rows are keyed by function id and content id joined by a slash; a missing row
        // counts as zero shares.
        JSONObject row = Server.get().getStore().table("shares", "key").get("33/" + id);
        return row == null ? 0 : row.optInt("count");
    }

    /** The row of a list that holds the view. */
    private static View rowOf(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static ViewGroup bar(Activity main, String text) {
        // The bottom action bar of the feed row holding the text; its children are indexed by
        // InfoItemBottomBar's BUTTON constants.
        return (ViewGroup) rowOf(AppDriver.withText(main.getWindow().getDecorView(), text)).findViewById(R.id.bar_item_bottom);
    }

    /** The comment dialog shown last, once it lists the text (the moment page also shows a guide over it). */
    private static Dialog dialogWith(String text) {
        // A one-element array lets the lambda hand the dialog out.
        Dialog[] found = new Dialog[1];
        assertTrue(AppDriver.waitUntil(() -> {
            // The last showing CommentDialog wins, so the guide shown over the page is skipped.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof CommentDialog && d.isShowing()) found[0] = d;
            // Succeeds only once that dialog's views contain the text, not merely once it is
            // shown.
            return found[0] != null && AppDriver.withText(found[0].getWindow().getDecorView(), text) != null;
        }, 10000));
        return found[0];
    }
}
