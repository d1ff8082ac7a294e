/*
 * One Robolectric test covers the paged notice list. It posts 21 notices straight to the server
 * and opens the list fragment in PlaceHolderActivity. It then checks a first page of 20 rows and a
 * second page requested through the fragment. Finally, it checks the load-more error footer that
 * appears when a request fails after the session account is cleared. rows() and row() count and
 * index data rows only, leaving out list headers and footers.
 */
package com.belvilor.ryb.kindergarten.notice.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.ryb.kindergarten.notice.NoticeInfo;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.server.Server;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import sdk.client.core.auth.SessionManager;

/** The notice list (a pull list): first page, next page by last id, error footer on a failed page. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListTest {

    private static final String TEACHER = "13800000001";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void showsFirstPageLoadsNextByLastIdAndShowsErrorFooter() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        // Twenty-one posts are one more than a first page of 20, so a second page exists.
        for (int i = 0; i < 21; i++) {
            Server.get().answer("MSG_NOTICE_POST", new JSONObject().put("noticeType", 0)
                    .put("title", "通知" + i).put("content", "内容" + i), TEACHER);
        }

        PlaceHolderActivity.start(NoticeListFragment.class);
        FragmentActivity page = (FragmentActivity) AppDriver.follow(main);
        ListView list = (ListView) AppDriver.view(page, "list_view");
        NoticeListFragment fragment = (NoticeListFragment) page.getSupportFragmentManager()
                .findFragmentById(R.id.screens_fragment_container);
        assertTrue(AppDriver.waitUntil(() -> rows(list) == 20, 10000));

        // Called with true to fetch the next page, as the assertion that follows requires.
        fragment.requestData(true);
        assertTrue(AppDriver.waitUntil(() -> rows(list) > 20, 10000));
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < rows(list); i++) {
            // Set.add returns false for a repeated id, so a second page that repeats a row fails
            // the test.
            assertTrue(ids.add(row(list, i).getId()));
        }
        // Newest first: 通知0, posted first, is the 21st row (index 20), which only arrives with the
        // second page.
        assertEquals("通知0", row(list, 20).getTitle());

        // Clearing the session account makes the next page request fail. The footer then shows the
        // load-more error text, and the loaded rows stay.
        SessionManager.getInstance().setAccount(null, null);
        fragment.requestData(true);
        TextView footer = (TextView) list.findViewById(R.id.tv_load_more_default_footer);
        assertTrue(AppDriver.waitUntil(() -> page.getString(R.string.views_load_more_error)
                .contentEquals(footer.getText()), 10000));
        assertTrue(rows(list) > 20);
    }

    private static int rows(ListView list) {
        // The adapter count minus headers and footers, or 0 before the adapter is set. For
        // example, 23 items with 1 header and 2 footers gives 20 rows.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static NoticeInfo row(ListView list, int i) {
        // Offsets by the header count, so i counts data rows from 0.
        return (NoticeInfo) list.getItemAtPosition(list.getHeaderViewsCount() + i);
    }
}
