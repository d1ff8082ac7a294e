/*
 * Walks the class album as a teacher. A class post with two photos is sent to the server and the
 * album fragment is started in a placeholder activity. The test then opens today's day row and
 * clicks whichever photo sits later in that day's grid. The photo browser must show that photo,
 * and must still show it after the activity is recreated. Every screen is reached by
 * AppDriver.follow from the previous one, so the order of steps matters. position() is the only
 * link between grid items and the posted URLs.
 */
package com.belvilor.ryb.kindergarten.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.plugin.image.display.BasePhotoActivity;
import com.belvilor.app.plugin.image.display.PhotoActivity;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The class album lists the class's days; a day opens its photo grid, a photo the browser, which keeps it when turned. */
@RunWith(RobolectricTestRunner.class)
public class ClassAlbumTest {

    private static final String TEACHER = "13800000005";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void dayOpensItsPhotosAndAPhotoTheBrowser() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        // System.nanoTime makes the two URLs differ from each other and from photos other tests
        // post to the shared server, since position() matches by URL.
        String url = "http://localhost/album/" + System.nanoTime() + ".jpg";
        String other = "http://localhost/album/" + System.nanoTime() + ".jpg";
        Server.get().answer("MSG_CLASS_DYNAMIC_POST", new JSONObject().put("dynDesc", "中一班做手工")
                .put("classList", new JSONArray().put(new JSONObject().put("classId", "c201")))
                .put("resList", new JSONArray().put(photo(url)).put(photo(other))), TEACHER);

        PlaceHolderActivity.start(ClassAlbumFragment.class);   // as the "Me" row (function 6) does
        Activity album = AppDriver.follow(main);
        AbsListView days = (AbsListView) AppDriver.view(album, "list_view");
        // The day row is found by today's date in the pattern's year-month-day form with its
        // literal separators. The post above is therefore expected to land under today.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(days, today) != null, 10000));
        // Clicks position 0 with a null view and id 0.
        days.performItemClick(null, 0, 0);   // the newest day: today

        Activity day = AppDriver.follow(album);
        AbsListView grid = (AbsListView) AppDriver.view(day, "list_view");
        assertTrue(AppDriver.waitUntil(() -> position(grid.getAdapter(), url) >= 0, 10000));
        // Chooses the photo that comes later in the grid, so the browser opens at a non-zero
        // index. A browser that ignored the chosen position would then show the wrong photo.
        String later = position(grid.getAdapter(), url) > position(grid.getAdapter(), other) ? url : other;
        grid.performItemClick(null, position(grid.getAdapter(), later), 0);   // not the day's first photo
        Activity browser = AppDriver.follow(day);
        assertTrue(browser instanceof PhotoActivity);
        // The index comes from EXTRA_POS. The default -1 would make the get() below throw if the
        // extra were absent.
        int shown = browser.getIntent().getIntExtra(BasePhotoActivity.EXTRA_POS, -1);
        assertEquals(later, ((BasePhotoActivity<?>) browser).getPhotos().get(shown).getUrl());

        // recreate plays the part of a rotation. The short settle lets the new instance come up,
        // and it is then taken from the top of ActivityStack.
        browser.recreate();   // turned: the same photo stays on screen
        AppDriver.settle(100);
        Activity turned = ActivityStack.getInstance().getTop();
        assertTrue(turned != browser && turned instanceof PhotoActivity);
        assertEquals(shown, ((ViewPager) AppDriver.view(turned, "view_image_browse")).getCurrentItem());
    }

    private static JSONObject photo(String url) throws Exception {
        return new JSONObject().put("resId", "rAlbum" + System.nanoTime()).put("resType", 0)
                .put("resUrl", url).put("resPreviewUrl", url);
    }

    /**
     * Scans the items in order and returns the first index whose item is a ResourceInfo with this
     * URL, or -1. A null adapter also gives -1, so the waitUntil above keeps polling instead of
     * throwing before the grid is filled.
     */
    private static int position(ListAdapter adapter, String url) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ResourceInfo && url.equals(((ResourceInfo) item).getUrl())) return i;
        }
        return -1;
    }
}
