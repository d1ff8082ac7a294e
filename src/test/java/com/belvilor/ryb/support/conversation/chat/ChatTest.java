package com.belvilor.ryb.support.conversation.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvilor.app.db.ChatSetting;
import com.belvilor.app.dialog.ConfirmDialog;
import com.belvilor.app.plugin.im.ImMessages;
import com.belvilor.app.plugin.im.chat.ChatExtendMenu;
import com.belvilor.app.plugin.im.chat.ChatMessageListView;
import com.belvilor.app.plugin.image.display.PhotoActivity;
import com.belvilor.app.plugin.image.select.MediaScanner;
import com.belvilor.app.plugin.image.select.PhotoSelectActivity;
import com.belvilor.ryb.R;
import com.belvilor.ryb.account.LogoutManager;
import com.belvilor.ryb.chat.detail.ConversationActions;
import com.belvilor.ryb.contact2.ContactCache;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.message.MessageTabFragment;
import com.belvilor.ryb.server.Server;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import lib.base.common.photo.PhotoListStore;
import lib.common.base.model.PhotoInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** IM jobs through the chat screens; the other side of a chat posts through the backend stand-in's IM relay. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The teacher and the mother who chat with each other; their IM ids are u10000011 and
     * u10000022.
     */
    private static final String TEACHER = "13800000001", PARENT = "13800000004";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    /** A new app process starts with no contacts in memory (earlier tests' stay here). */
    @Before
    public void newProcess() {
        ContactCache.getInstance().clear();
    }

    /**
     * The teacher finds a parent in the contacts, opens her profile, calls her and chats with her
     * (text, a photo); she reads both.
     */
    @Test
    public void teacherFindsParentInContactsAndChats() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        assertTrue(AppDriver.waitUntil(() -> ContactCache.getInstance().hasUser("u10000022"), 10000));   // loaded at start
        ((ViewGroup) AppDriver.view(main, "screens_tab_bar")).getChildAt(1).performClick();
        // Lets the Messages tab appear before its title button is looked up.
        AppDriver.settle(500);
        // Title buttons have no text, so they are found by the drawable resource they were created
        // from.
        titleButton(main, R.drawable.icon_bar_contact).performClick();
        Activity contacts = AppDriver.follow(main);
        ListView all = (ListView) AppDriver.view(contacts, "contact_list_view");
        // The search runs over loaded contacts, so the list must be filled first.
        assertTrue(AppDriver.waitUntil(() -> all.getAdapter().getCount() > 0, 10000));
        titleButton(contacts, R.drawable.btn_search).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.input_search)).setText("妈妈");
        ListView found = (ListView) search.findViewById(R.id.lv_search);
        // The search text matches exactly one contact, whose row is then clicked at position 0.
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);

        Activity detail = AppDriver.follow(contacts);
        // The profile loads asynchronously; waits for the contact's description before the phone
        // is checked.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(detail.getWindow().getDecorView(), "王小明的家长") != null, 10000));
        assertNotNull(AppDriver.withText(detail.getWindow().getDecorView(), PARENT));
        // CALL_PHONE is granted before the tap; the call is then confirmed in a dialog.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppDriver.view(detail, "btn_call").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // peek leaves the intent in place for the getNextStartedActivity call that follows.
        assertTrue(AppDriver.waitUntil(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null, 5000));
        assertEquals("tel:" + PARENT, Shadows.shadowOf(detail).getNextStartedActivity().getDataString());
        AppDriver.view(detail, "btn_chat").performClick();
        Activity chat = AppDriver.follow(detail);
        AppDriver.type(chat, "et_sendmessage", "明天带水杯");
        AppDriver.view(chat, "btn_send").performClick();
        sendPhotos(chat, 1);
        ChatMessageListView list = (ChatMessageListView) AppDriver.view(chat, "message_list");
        // The photo is the last message; it must be an image and reach SUCCESS within 10000 ms.
        assertTrue(AppDriver.waitUntil(() -> list.getItem(list.getMessageCount() - 1).getType() == EMMessage.Type.IMAGE
                && list.getItem(list.getMessageCount() - 1).status == EMMessage.Status.SUCCESS, 10000));

        // After logout the app starts the login page from the chat, which followWhenStarted waits
        // up to 5000 ms for.
        LogoutManager.getInstance().logout();
        Activity parentMain = AppDriver.signIn(AppDriver.followWhenStarted(chat, 5000), PARENT);
        Activity parentChat = openConversation(parentMain, "u10000011");
        assertNotNull(AppDriver.withText(parentChat.getWindow().getDecorView(), "王老师"));   // the title
        ChatMessageListView received = (ChatMessageListView) AppDriver.view(parentChat, "message_list");
        int last = received.getMessageCount() - 1;
        // The photo is the last message, so the text sent before it sits one row above.
        assertEquals("明天带水杯", text(received, last - 1));
        bubble(received, last).performClick();   // the photo opens full-screen
        assertTrue(AppDriver.follow(parentChat) instanceof PhotoActivity);
    }

    /**
     * A teacher's message pops up over the app and opens the chat; the parent translates, copies and
     * deletes it; a reply sent while the relay is out of reach fails and is resent; in the open chat no alert pops.
     */
    @Test
    public void alertOpensTheChatWhereMessagesAreActedOn() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), PARENT);
        imSend("u10000011", "u10000022", "明天几点放学");
        // The alert is a ConfirmDialog whose message is the sender's nickname, from the ac_nick
        // attribute imSend sets, then ": " and the text.
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && "王老师: 明天几点放学"
                .equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message)), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Confirming the alert starts the chat from the main page.
        Activity chat = AppDriver.followWhenStarted(main, 5000);
        ChatMessageListView list = (ChatMessageListView) AppDriver.view(chat, "message_list");
        // Index of the message just received; the menu actions below all act on it.
        int last = list.getMessageCount() - 1;

        option(list, last, "翻译");
        // Translating replaces the shown text of the same row.
        assertTrue(AppDriver.waitUntil(() -> "tomorrow what time after school".equals(text(list, last)), 10000));
        option(list, last, "复制");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("明天几点放学", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        option(list, last, "删除");
        // After deletion the count equals the old last index, one row fewer.
        assertEquals(last, list.getMessageCount());

        String url = System.getProperty(Server.URL_PROPERTY);
        System.setProperty(Server.URL_PROPERTY, "http://localhost:1");   // the relay is out of reach
        try {
            AppDriver.type(chat, "et_sendmessage", "好的");
            AppDriver.view(chat, "btn_send").performClick();
            // The reply takes index last, freed by the deletion, and must end in FAIL.
            assertTrue(AppDriver.waitUntil(() -> list.getMessageCount() == last + 1
                    && list.getItem(last).status == EMMessage.Status.FAIL, 10000));
        } finally {
            System.setProperty(Server.URL_PROPERTY, url);
        }
        // A fresh row view is built so its status icon can be tapped; the confirm dialog resends
        // the message.
        list.getAdapter().getView(last, null, list).findViewById(R.id.msg_status).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(AppDriver.waitUntil(() -> list.getItem(last).status == EMMessage.Status.SUCCESS, 10000));

        // Kept so the check below can show that no newer dialog appeared.
        Dialog shown = ShadowDialog.getLatestDialog();
        imSend("u10000011", "u10000022", "不客气");
        assertTrue(AppDriver.waitUntil(() -> list.getMessageCount() == last + 2, 10000));
        // While the chat is on screen, an incoming message adds a row but raises no alert.
        assertSame(shown, ShadowDialog.getLatestDialog());   // no alert for the chat on screen
    }

    /** The teacher pins and mutes a chat from its detail page (a muted chat does not alert), then clears and deletes it. */
    @Test
    public void chatSettingsPinMuteClearAndDelete() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        // A message from this user gives the Messages tab a conversation row to open.
        imSend("u10000031", "u10000011", "下午开会");
        Activity chat = openConversation(main, "u10000031");
        titleButton(chat, R.drawable.icon_chat_single).performClick();
        Activity detail = AppDriver.follow(chat);
        // Waits for the detail page to load the other user's name.
        assertTrue(AppDriver.waitUntil(() -> "李园长".equals(text(detail.getWindow().getDecorView(), R.id.name)), 10000));
        AppDriver.view(detail, "btn_fix_top").performClick();
        AppDriver.view(detail, "btn_mute_notifications").performClick();
        // The pin and mute taps are read back from the stored chat setting.
        ChatSetting setting = ConversationActions.getSetting("u10000031");
        assertTrue(setting.isPinned() && setting.isMuted());

        Dialog shown = ShadowDialog.getLatestDialog();
        EMConversation conversation = EMChatManager.getInstance().getConversation("u10000031");
        int before = conversation.getAllMsgCount();
        imSend("u10000031", "u10000011", "明天早点到");
        // Waits until the message is stored in the conversation, so the alert check below is not
        // made too early.
        assertTrue(AppDriver.waitUntil(() -> conversation.getAllMsgCount() == before + 1, 10000));
        assertSame(shown, ShadowDialog.getLatestDialog());   // muted: no alert

        // Clearing asks for confirmation; afterwards the conversation is empty and the button text
        // changes.
        AppDriver.view(detail, "btn_muc_empty").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(0, conversation.getAllMsgCount());
        assertEquals("已清空", text(detail.getWindow().getDecorView(), R.id.btn_muc_empty));
        // Deleting removes the conversation and finishes both the detail page and the chat under
        // it.
        AppDriver.view(detail, "btn_delete").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertFalse(EMChatManager.getInstance().getAllConversations().containsKey("u10000031"));
        assertTrue(detail.isFinishing() && chat.isFinishing());
    }

    /**
     * A parent answers in the class group, opens its details, mutes it and finds a member
     * in its member list.
     */
    @Test
    public void groupChatDetailsAndMembers() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), PARENT);
        // The id starts with im_, so imSend sends it as a group chat.
        imSend("u10000011", "im_c101", "明天春游");
        Activity chat = openConversation(main, "im_c101");
        AppDriver.type(chat, "et_sendmessage", "收到");
        AppDriver.view(chat, "btn_send").performClick();
        ChatMessageListView list = (ChatMessageListView) AppDriver.view(chat, "message_list");
        assertTrue(AppDriver.waitUntil(() -> list.getItem(list.getMessageCount() - 1).status == EMMessage.Status.SUCCESS, 10000));
        assertTrue(Server.get().getStore().table("imInbox", "user").get("u10000011").toString().contains("收到"));

        titleButton(chat, R.drawable.icon_chat_group).performClick();
        Activity group = AppDriver.follow(chat);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(group.getWindow().getDecorView(), "小一班群") != null, 10000));
        AppDriver.view(group, "btn_mute_notifications").performClick();   // a muted group neither alerts nor counts
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);   // the chat is behind the detail page
        Dialog shown = ShadowDialog.getLatestDialog();
        EMConversation conversation = EMChatManager.getInstance().getConversation("im_c101");
        imSend("u10000011", "im_c101", "明天穿运动鞋");
        // The conversation counts the new message as unread, yet the app-wide unread count stays 0
        // and no alert appears.
        assertTrue(AppDriver.waitUntil(() -> conversation.getUnreadMsgCount() == 1, 10000));
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals(0, ImMessages.getUnreadCount());
        GridView grid = (GridView) AppDriver.view(group, "member_grid_view");
        int members = Server.get().getStore().table("groups").get("gc101").getJSONArray("members").length();
        assertEquals(members, grid.getAdapter().getCount());
        AppDriver.view(group, "btn_member_list").performClick();
        Activity memberList = AppDriver.follow(group);
        ListView rows = find(memberList.getWindow().getDecorView(), ListView.class);
        // The adapter count includes header rows, so the expected count is the members plus the
        // headers.
        assertTrue(AppDriver.waitUntil(() -> rows.getAdapter().getCount() == members + rows.getHeaderViewsCount(), 10000));
        AppDriver.type(memberList, "search_input", "王老师");
        assertEquals(1 + rows.getHeaderViewsCount(), rows.getAdapter().getCount());
        // The first row after the headers is the only match, and clicking it opens that member's
        // profile by user_id.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        assertEquals("u10000011", Shadows.shadowOf(memberList).getNextStartedActivity().getStringExtra("user_id"));
    }

    /** A chat with the relay out of reach: a two-photo pick still gives each photo its own (failed) row to resend. */
    @Test
    public void eachPhotoOfAPickIsSentWhenOneFails() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), PARENT);
        imSend("u10000011", "u10000022", "发两张小明的照片");
        // The incoming message gives the Messages tab a conversation with the teacher to open.
        Activity chat = openConversation(main, "u10000011");
        ChatMessageListView list = (ChatMessageListView) AppDriver.view(chat, "message_list");
        int before = list.getMessageCount();
        String url = System.getProperty(Server.URL_PROPERTY);
        System.setProperty(Server.URL_PROPERTY, "http://localhost:1");   // the relay is out of reach
        try {
            sendPhotos(chat, 2);
            // The wait only bounds the time; the assertions that follow do the checking.
            AppDriver.waitUntil(() -> list.getMessageCount() == before + 2
                    && list.getItem(before + 1).status == EMMessage.Status.FAIL, 10000);
            // Two photos give two rows, both images and both FAIL, each resendable on its own.
            assertEquals(before + 2, list.getMessageCount());   // a row for each photo, each to resend
            for (int i = before; i < before + 2; i++) {
                assertEquals(EMMessage.Type.IMAGE, list.getItem(i).getType());
                assertEquals(EMMessage.Status.FAIL, list.getItem(i).status);
            }
        } finally {
            System.setProperty(Server.URL_PROPERTY, url);
        }
    }

    /** Opens a conversation from its row on the Messages tab once its message is in. */
    private static Activity openConversation(Activity main, String chatWith) {
        ListView rows = messageTab(main);
        // The conversation row appears only after its message arrives, so the position is looked
        // up again once the wait succeeds.
        assertTrue(AppDriver.waitUntil(() -> position(rows, chatWith) >= 0, 10000));
        int row = position(rows, chatWith);
        rows.performItemClick(null, row, row);
        return AppDriver.follow(main);
    }

    /** Long-presses a message and picks an option of its menu. */
    private static void option(ChatMessageListView list, int position, String option) {
        // The long press opens the message's option dialog, in which the option is found by its
        // text.
        bubble(list, position).performLongClick();
        AppDriver.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option).performClick();
        // Lets the chosen action take effect before the caller checks it.
        AppDriver.settle(200);
    }

    /** Sends a text message through the IM relay as another user (logged in there, as that user's phone would). */
    public static void imSend(String from, String to, String text) throws Exception {
        // The relay password is the last six characters of the IM id: "u10000011" gives "000011".
        // The token from the reply authorises IM_SEND.
        JSONObject login = Server.get().answer("IM_LOGIN", new JSONObject().put("user", from)
                .put("password", from.substring(from.length() - 6)), null).getJSONObject("MsgBody");
        // Each message gets a random id; an id starting with im_ is sent as GroupChat, any other
        // as Chat, and ac_nick carries the sender's userName.
        JSONObject msg = new JSONObject().put("id", UUID.randomUUID().toString()).put("to", to)
                .put("chatType", to.startsWith("im_") ? "GroupChat" : "Chat").put("type", "TXT").put("text", text)
                .put("attrs", new JSONObject().put("ac_nick", Server.get().getStore().account(from).getString("userName")));
        Server.get().answer("IM_SEND", new JSONObject().put("user", from).put("token", login.getString("token")).put("msg", msg), null);
    }

    /** The Messages tab's list (the second tab). */
    static ListView messageTab(Activity main) {
        ((ViewGroup) AppDriver.view(main, "screens_tab_bar")).getChildAt(1).performClick();
        // The tab's fragment is looked up only after the tab switch has settled.
        AppDriver.settle(500);
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageTabFragment) return (ListView) f.getView().findViewById(R.id.list_view);
        }
        // Reached only when no MessageTabFragment is attached.
        throw new IllegalStateException("no Messages tab");
    }

    /** The row of the conversation with the given IM id, or -1. */
    static int position(ListView rows, String chatWith) {
        // Matches conversations by IM user name, skipping adapter items of other types.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof EMConversation && ((EMConversation) item).getUserName().equals(chatWith)) return i;
        }
        return -1;
    }

    /**
     * Reads the text of the TextView with that id under the given view.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text a text message row shows. */
    static String text(ChatMessageListView list, int position) {
        // Assumes a text message, whose bubble holds the text as its first child.
        return ((TextView) ((ViewGroup) bubble(list, position)).getChildAt(0)).getText().toString();
    }

    /** The bubble of a message row, as the chat list draws it. */
    static View bubble(ChatMessageListView list, int position) {
        // A null convertView makes the adapter build a new row, so it shows the message as it is
        // now.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.bubble);
    }

    /** Picks photos the test provides, as the album picker returns them, from the "+" menu's 相册 item. */
    private static void sendPhotos(Activity chat, int count) throws Exception {
        // The more button opens the extend menu, whose item at position 1 is the album.
        AppDriver.view(chat, "btn_more").performClick();
        ChatExtendMenu menu = find(chat.getWindow().getDecorView(), ChatExtendMenu.class);
        menu.performItemClick(null, 1, 1);
        // The request is peeked before follow consumes it, so its intent can be answered below.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(chat).peekNextStartedActivityForResult();
        assertTrue(AppDriver.follow(chat) instanceof PhotoSelectActivity);   // the album (empty here)
        List<PhotoInfo> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each photo is an 8x8 bitmap compressed to JPEG in the app's cache directory.
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(new MediaScanner(photo.getPath()));
        }
        Bundle selected = new Bundle();
        // The photos are packed into a Bundle as the album picker would return them, under the
        // extra selected.
        PhotoListStore.save(photos, selected);
        Shadows.shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("selected", selected));
    }

    static View titleButton(Activity activity, int resId) {
        // The match is on the drawable's creating resource id, as the title buttons carry no text.
        return find(activity.getWindow().getDecorView(), ImageButton.class, resId);
    }

    static <V extends View> V find(View v, Class<V> cls) {
        // resId 0 matches any view of the class.
        return find(v, cls, 0);
    }

    /**
     * Depth-first, checking each view before its children. A non-zero resId casts the view to
     * ImageButton, so it is used only with that class. A null drawable never matches. Returns null
     * when nothing matches.
     */
    private static <V extends View> V find(View v, Class<V> cls, int resId) {
        if (cls.isInstance(v) && (resId == 0 || ((ImageButton) v).getDrawable() != null
                && Shadows.shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId() == resId)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), cls, resId);
            if (found != null) return found;
        }
        return null;
    }
}
