/*
 * Robolectric tests that drive the app's Video module against a PlatformServer started for each
 * test from property pairs, with the version choosing the tree and platform.cameras setting how
 * many cameras are served. Each test first assigns platform, then calls video() to log in as admin
 * and open the module. It then checks visible texts, the latest toast, the server's play log and
 * favourites saved through DbService. stop() runs after every test and relies on platform having
 * been set.
 */
package com.pelnezo.ivms8700.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.db.dao.CameraCollect;
import com.pelnezo.ivms8700.platform.PlatformServer;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The camera tree of the old (platform 2.1) and new interface, camera search and favourite cameras. */
@RunWith(RobolectricTestRunner.class)
public class CameraTreeTest {

    /**
     * Assigned at the start of each test and read by video(), log() and stop(); it must be set
     * before video() is called, because the login goes to this server.
     */
    private PlatformServer platform;

    @After
    public void stop() {
        platform.stop();
    }

    @Test
    public void oldTreePagesCamerasFiltersThemAndShowsAndFavouritesADetail() throws Exception {
        platform = AppDriver.platform("platform.version", "2.1", "platform.cameras", "22");
        Activity video = video();
        View root = video.getWindow().getDecorView();
        AppDriver.until(() -> AppDriver.texts(root).contains("Parking Lot"));
        assertTrue(AppDriver.texts(root), AppDriver.texts(root).contains("East Branch\nSub-units: 0  Sub-regions: 1"));
        AppDriver.clickText(root, "East Branch");
        AppDriver.until(() -> AppDriver.texts(root).contains("Warehouse"));
        AppDriver.clickText(root, "Warehouse");
        AppDriver.until(() -> AppDriver.texts(root).contains("Loading Dock"));
        // The tab activities are reached by reflection through the video activity's private field
        // manager, so renaming that field breaks this test at run time, not at compile time.
        LocalActivityManager tabs = ReflectionHelpers.getField(video, "manager");
        Activity resources = tabs.getActivity("ResourceListActivity");
        ListView list = ((PullToRefreshListView) resources.findViewById(R.id.list_view)).getRefreshableView();
        AppDriver.until(() -> list.getAdapter().getCount() > 3);
        // The test counts cameras as the adapter count less 3, so 23 rows stand for one page of 20
        // cameras.
        assertEquals("one page of cameras", 20, list.getAdapter().getCount() - 3);
        AppDriver.pullUp((PullToRefreshListView) resources.findViewById(R.id.list_view));
        // Pulling up requests the next page, and the test expects 24 items in all once it arrives.
        AppDriver.until(() -> list.getAdapter().getCount() - 3 == 24);
        assertEquals("the next page is added", 24, list.getAdapter().getCount() - 3);

        // For "aisle 2" to match entries titled Aisle 20 to 22, the filter must ignore case.
        AppDriver.type(resources, R.id.et_search_info, "aisle 2");
        AppDriver.idle(100);
        assertEquals("Aisle 20, 21, 22", 3, list.getAdapter().getCount() - 3);
        // Clearing the filter brings Loading Dock back into the list before it is clicked.
        AppDriver.type(resources, R.id.et_search_info, "");
        AppDriver.idle(100);
        AppDriver.clickText(root, "Loading Dock");
        AppDriver.idle(100);
        AppDriver.clickText(root, "Detail");
        Activity detail = AppDriver.next(resources);
        AppDriver.until(() -> AppDriver.texts(detail).contains("Online"));
        assertTrue(AppDriver.texts(detail), AppDriver.texts(detail).contains("Loading Dock\nBullet camera\nOnline"));

        // The same title button adds the camera to favourites when it is absent and removes it
        // when present, as the second round below shows.
        AppDriver.click(detail, R.id.title_operation);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        AppDriver.click(detail, R.id.title_back);
        AppDriver.click(video, R.id.tv_tab02);
        // The favourites tab activity is fetched by its id from the same manager, and its texts
        // are read after switching to that tab.
        View favourites = tabs.getActivity("CameraCollectActivity").getWindow().getDecorView();
        AppDriver.until(() -> AppDriver.texts(favourites).contains("Loading Dock"));
        assertTrue(AppDriver.texts(favourites), AppDriver.texts(favourites).contains("Loading Dock"));
        AppDriver.click(video, R.id.tv_tab01);
        // The detail is opened again for the same camera, which is now a favourite, so the same
        // tap removes it.
        AppDriver.clickText(root, "Loading Dock");
        AppDriver.idle(100);
        AppDriver.clickText(root, "Detail");
        Activity again = AppDriver.next(resources);
        AppDriver.until(() -> AppDriver.texts(again).contains("Online"));
        AppDriver.click(again, R.id.title_operation);
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        AppDriver.click(again, R.id.title_back);
        AppDriver.click(video, R.id.tv_tab02);
        AppDriver.until(() -> !AppDriver.texts(favourites).contains("Loading Dock"));
        assertFalse(AppDriver.texts(favourites).contains("Loading Dock"));
    }

    @Test
    public void newTreePlaysTheChosenCameraUnderItsId() throws Exception {
        platform = AppDriver.platform("platform.version", "2.6");
        Activity video = video();
        View root = video.getWindow().getDecorView();
        AppDriver.until(() -> AppDriver.texts(root).contains("Main Building"));
        AppDriver.clickText(root, "Main Building");
        AppDriver.until(() -> AppDriver.texts(root).contains("Lobby"));
        AppDriver.clickText(root, "Lobby");
        AppDriver.until(() -> AppDriver.texts(root).contains("Reception Dome"));
        AppDriver.clickText(root, "Reception Dome");
        // Plays the camera that was just selected in the new tree.
        AppDriver.click(video, R.id.layout_bottom_btn_play);
        // The list is held by reference, so the condition below sees entries the server adds after
        // the play request.
        List<Map<String, Object>> playLog = log();
        AppDriver.until(() -> !playLog.isEmpty());
        assertTrue(AppDriver.texts(root), AppDriver.texts(root).contains("Reception Dome (Standard)"));
        // The server logs the ID as the string 2, not the name Reception Dome, so the player
        // requests the camera by its ID.
        assertEquals("the play log names the camera by its ID", "2", playLog.get(0).get("cameraID"));
    }

    @Test
    public void searchPagesItsHitsAndSaysWhenThereIsNone() throws Exception {
        platform = AppDriver.platform("platform.version", "2.6", "platform.cameras", "22");
        Activity video = video();
        openPanelTab(video, 2);
        // Searching with an empty keyword only raises a toast.
        AppDriver.click(video, R.id.iv_search);
        assertEquals("Please enter a keyword", ShadowToast.getTextOfLatestToast());
        AppDriver.type(video, R.id.et_search_info, "zzz");
        AppDriver.click(video, R.id.iv_search);
        // A keyword with no hits fills the empty view's text instead of the list.
        AppDriver.until(() -> "No results".equals(text(video, R.id.view_search_list_empty)));
        assertEquals("No results", text(video, R.id.view_search_list_empty));

        PullToRefreshListView hits = (PullToRefreshListView) video.findViewById(R.id.search_list);
        AppDriver.type(video, R.id.et_search_info, "aisle");
        AppDriver.click(video, R.id.iv_search);
        AppDriver.until(() -> hits.getRefreshableView().getAdapter().getCount() > 1);
        // The search list holds one row more than its hits, hence the count less 1; 21 rows are a
        // first page of 20.
        assertEquals("one page", 20, hits.getRefreshableView().getAdapter().getCount() - 1);
        AppDriver.pullUp(hits);
        AppDriver.until(() -> hits.getRefreshableView().getAdapter().getCount() - 1 == 23);
        // 23 hits: 20 from the first page and 3 from the second.
        assertEquals("Shelf Aisle and Aisle 01..22", 23, hits.getRefreshableView().getAdapter().getCount() - 1);
    }

    @Test
    public void favouritesFromThePanelAreListedForThisUserAndServerOnly() throws Exception {
        platform = AppDriver.platform("platform.version", "2.6");
        Activity video = video();
        // Seeds two favourites straight into the database: one for user guest on the current
        // server and one for admin on another address. The admin login must see neither.
        favourite("4", "Parking Gate", "guest", Config.getIns().getServerAddr());
        favourite("6", "Loading Dock", "admin", "192.0.2.1:443");
        openPanelTab(video, 2);
        AppDriver.type(video, R.id.et_search_info, "parking");
        AppDriver.click(video, R.id.iv_search);
        ListView hits = ((PullToRefreshListView) video.findViewById(R.id.search_list)).getRefreshableView();
        // Three rows are the extra row plus two hits for parking; the row at position 2 is then
        // clicked and made a favourite.
        AppDriver.until(() -> hits.getAdapter().getCount() == 3);
        AppDriver.idle(100);
        hits.performItemClick(hits.getChildAt(2), 2, 2);
        AppDriver.click(video, R.id.layout_bottom_btn_operation);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());

        openPanelTab(video, 1);
        ListView favourites = ((PullToRefreshListView) video.findViewById(R.id.collect_list)).getRefreshableView();
        AppDriver.until(() -> favourites.getAdapter().getCount() > 1);
        AppDriver.idle(100);
        // Only the favourite added through the panel is listed, so the seeded rows are filtered
        // out by both user name and server address.
        assertEquals("Parking West\n", AppDriver.texts(favourites));
        favourites.performItemClick(favourites.getChildAt(1), 1, 1);
        AppDriver.click(video, R.id.layout_bottom_btn_operation);
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        // A count of 1 leaves only the extra row, and the empty view is shown.
        AppDriver.until(() -> favourites.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, video.findViewById(R.id.collect_empty_view).getVisibility());
    }

    /** Logs in as admin and opens the Video module. */
    private Activity video() throws Exception {
        // Waits until the home grid lists Video, so that openModule can find it.
        Activity home = AppDriver.login(platform, "admin", "Admin12345");
        AppDriver.until(() -> AppDriver.texts(home.findViewById(R.id.gd_times)).contains("Video"));
        return AppDriver.openModule(home, "Video");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> log() {
        // Unchecked cast: the server keeps the play log in its areas map under playLog as a list
        // of maps.
        return (List<Map<String, Object>>) platform.areas.get("playLog");
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((android.widget.TextView) activity.findViewById(id)).getText());
    }

    /** Taps the tab of the resource panel (0 tree, 1 favourites, 2 search). */
    private static void openPanelTab(Activity video, int tab) {
        // Waits for the tree's first region before tapping the indicator; the tab views are the
        // children of the indicator's first child.
        AppDriver.until(() -> AppDriver.texts(video).contains("Main Building"));
        ((ViewGroup) ((ViewGroup) video.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(tab).performClick();
        // Gives the tab switch time to settle before the caller types or reads in the panel.
        AppDriver.idle(500);
    }

    /**
     * Builds a favourite with only ID, name, user and server set, and saves it through DbService
     * without using the UI.
     */
    private static void favourite(String id, String name, String user, String server) {
        CameraCollect collect = new CameraCollect();
        collect.setID(id);
        collect.setName(name);
        collect.setUserName(user);
        collect.setServerAddr(server);
        DbService.getInstance().saveCameraCollect(collect);
    }

}
