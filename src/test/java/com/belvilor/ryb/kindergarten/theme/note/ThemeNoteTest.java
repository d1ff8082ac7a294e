package com.belvilor.ryb.kindergarten.theme.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.server.Server;
import com.belvilor.ryb.view.PublishToolBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/** A teacher writes a note on a theme activity from the note list, sees it, edits it and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class ThemeNoteTest {

    /**
     * The same phone signs in to the app and names the caller on direct Server.answer calls, so
     * data made both ways belongs to one teacher.
     */
    private static final String TEACHER = "13800000001";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void noteIsWrittenListedEditedAndDeleted() throws Exception {
        // main is kept because the note list page is started from it and followed below.
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        // Adds a theme from library theme lib02 to class c101 and reads the new id from the first
        // entry of the reply's themeList.
        String themeId = Server.get().answer("MSG_THEME_ADD", new JSONObject().put("classId", "c101")
                .put("themeList", new JSONArray().put(new JSONObject().put("themeId", "lib02"))), TEACHER)
                .getJSONObject("MsgBody").getJSONArray("themeList").getJSONObject(0).getString("themeId");
        // Ending the activity name in the theme id makes its group header text unique in the list.
        String activity = "叠衣服" + themeId;
        // Puts the activity on the new theme so the note list has a group for it to show.
        Server.get().answer("MSG_THEME_ACTIVITY_SET", new JSONObject().put("type", 1).put("themeId", themeId)
                .put("activityName", activity), TEACHER);

        // The fragment is hosted in a PlaceHolderActivity, so the page appears as a newly started
        // activity that follow picks up from main.
        PlaceHolderActivity.start(NoteListFragment.class);
        Activity page = AppDriver.follow(main);
        View root = page.getWindow().getDecorView();
        ListView list = (ListView) AppDriver.view(page, "list_view");
        // waitUntil re-checks the condition for up to 10000 ms; scrollTo selects the group row
        // first so its header can be among the views find searches.
        assertTrue(AppDriver.waitUntil(() -> scrollTo(list, activity) && find(root, "活动：" + activity) != null, 10000));
        ((View) find(root, "活动：" + activity).getParent().getParent()).findViewById(R.id.tv_add).performClick();
        // The first note is published with a recorded voice, which the store then keeps as resUrl.
        publish(page, "学会了叠小衣服" + themeId, true);
        assertTrue(AppDriver.waitUntil(() -> scrollTo(list, activity) && find(root, "学会了叠小衣服" + themeId) != null, 10000));
        String voice = note("学会了叠小衣服" + themeId).getString("resUrl");
        assertTrue(voice, voice.startsWith("http://"));   // the uploaded voice is kept by its address

        // a real long press (down, hold, up) opens only the edit/delete dialog, not the note detail as well
        TextView text = find(root, "学会了叠小衣服" + themeId);
        // Both events share this downTime, so the ACTION_UP closes the same gesture that the
        // ACTION_DOWN began.
        long down = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Holding for the long-press timeout plus 200 ms makes the view's own timer fire the long
        // press before the finger lifts.
        AppDriver.settle(ViewConfiguration.getLongPressTimeout() + 200);
        text.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // Lets any click handling set off by the ACTION_UP run before the checks below.
        AppDriver.settle(500);
        Dialog actions = ShadowDialog.getLatestDialog();
        assertTrue(actions.isShowing() && find(actions.getWindow().getDecorView(), "编辑") != null);
        // No activity started means the ACTION_UP did not also open the note's detail page.
        assertNull(Shadows.shadowOf(page).getNextStartedActivity());
        // Dismissing keeps this dialog from being mistaken for the one choose opens next.
        actions.dismiss();

        choose(root, "学会了叠小衣服" + themeId, "编辑");
        publish(page, "学会了叠小裤子" + themeId, false);   // the voice stays as it was
        assertTrue(AppDriver.waitUntil(() -> scrollTo(list, activity) && find(root, "学会了叠小裤子" + themeId) != null
                && find(root, "学会了叠小衣服" + themeId) == null, 10000));
        // Same address as before: editing only the text leaves the stored voice untouched.
        assertEquals(voice, note("学会了叠小裤子" + themeId).getString("resUrl"));

        choose(root, "学会了叠小裤子" + themeId, "编辑");   // delete the voice in the editor: it leaves the note
        // The editor is driven by hand here instead of through publish, because the voice must be
        // deleted first.
        Activity editor = AppDriver.follow(page);
        editor.findViewById(R.id.view_audio_selected).findViewById(R.id.btn_delete).performClick();
        // Deleting the voice asks for confirmation in a further dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppDriver.type(editor, "et_describe", "学会了叠小袜子" + themeId);
        find(editor.getWindow().getDecorView(), editor.getString(R.string.common_text_publish)).performClick();
        assertTrue(AppDriver.waitUntil(editor::isFinishing, 10000));
        // Hands the editor's result to the list page, as the last step of publish does.
        Shadows.shadowOf(page).receiveResult(editor.getIntent(), Activity.RESULT_OK, null);
        assertTrue(AppDriver.waitUntil(() -> scrollTo(list, activity) && find(root, "学会了叠小袜子" + themeId) != null, 10000));
        // optString gives "" when resUrl is absent, so the check passes whether the field is
        // removed or emptied.
        assertEquals("", note("学会了叠小袜子" + themeId).optString("resUrl"));

        // Deleting is picked from the same long-press dialog as editing.
        choose(root, "学会了叠小袜子" + themeId, "删除");
        assertTrue(AppDriver.waitUntil(() -> scrollTo(list, activity) && find(root, "学会了叠小袜子" + themeId) == null, 10000));
        // Only the note goes; the activity's group header stays in the list.
        assertNotNull(find(root, "活动：" + activity));
    }

    /** In the note page the list opened: write the text (and record a voice), publish, and hand the result back to the list. */
    private static void publish(Activity list, String text, boolean voice) throws Exception {
        // The editor is whatever activity the list page started last.
        Activity editor = AppDriver.follow(list);
        AppDriver.type(editor, "et_describe", text);
        if (voice) {
            // Grants recording and storage permissions and reports external storage as mounted
            // before the audio tool is tapped.
            Shadows.shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            AppDriver.view(editor, "tool_bar_audio").performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView status = (TextView) dialog.findViewById(com.belvilor.app.R.id.tv_record_status);
            // The same button toggles recording, so two taps start and then stop it.
            dialog.findViewById(com.belvilor.app.R.id.btn_record_operate).performClick();   // start
            dialog.findViewById(com.belvilor.app.R.id.btn_record_operate).performClick();   // stop
            // Waits up to 5000 ms for the dialog's status text to show that recording is done.
            assertTrue(AppDriver.waitUntil(() -> "录音完成".contentEquals(status.getText()), 5000));
            dialog.findViewById(com.belvilor.app.R.id.btn_sure).performClick();
            // the microphone is a device: the clip it recorded
            PublishToolBar toolBar = (PublishToolBar) AppDriver.view(editor, "toolbar_publish");
            // Writes 64 zero bytes at the first selected clip's path, so a file with content
            // exists there when the note is published.
            Files.write(Paths.get(toolBar.getSelectedAudio(0).getPath()), new byte[64]);
        }
        find(editor.getWindow().getDecorView(), editor.getString(R.string.common_text_publish)).performClick();
        // Publishing finishes the editor once the save is done; the result code must be RESULT_OK.
        assertTrue(AppDriver.waitUntil(editor::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
        // Robolectric does not deliver results on its own; passing the editor's intent matches the
        // request the list page started for result.
        Shadows.shadowOf(list).receiveResult(editor.getIntent(), Activity.RESULT_OK, null);
    }

    /** The stored note with this text. */
    private static JSONObject note(String text) {
        // Scans every stored note and compares notesDesc exactly, unlike the on-screen find, which
        // matches substrings.
        for (JSONObject n : Server.get().getStore().table("themeNotes", "notesId").rows()) {
            if (text.equals(n.optString("notesDesc"))) return n;
        }
        // A missing note fails the test and names the text looked for.
        throw new AssertionError("no note " + text);
    }

    /** Scrolls the note list to the activity's group. */
    private static boolean scrollTo(ListView list, String activity) {
        // Only NoteGroup items with the same activityName count; note rows in between are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NoteListFragment.NoteGroup && activity.equals(((NoteListFragment.NoteGroup) item).activityName)) {
                list.setSelection(i);
                return true;
            }
        }
        // false lets the caller's waitUntil keep polling until the list is loaded.
        return false;
    }

    /** Long-presses a note and picks an action in the bottom dialog. */
    private static void choose(View root, String note, String action) {
        // The long press shows a bottom dialog, which becomes the latest dialog searched next.
        find(root, note).performLongClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action).performClick();
    }

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose text contains the string. A search for "活动：X" would also match "活动：X1", so callers
     * pass texts that carry the unique theme id. Returns null when nothing matches.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
