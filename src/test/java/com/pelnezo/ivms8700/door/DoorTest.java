/*
 * Runs the access-control module against a test platform set to version 2.1 or 2.6. Version 2.1
 * gives the list of control units, regions and doors with search and paging. Version 2.6 gives the
 * tree from the root node. The door detail is also driven: state polling seen through the status
 * icon's drawable, the control menu and its confirm dialog, refused controls, linked cameras
 * opening live and playback, and favourites stored in the local database with user and server.
 * doors() logs in and opens the module, page() finds the pager page holding a view, control() acts
 * on the detail and state() reads it; each test sets platform, which stop() shuts down.
 */
package com.pelnezo.ivms8700.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.db.dao.DoorCollect;
import com.pelnezo.ivms8700.live.LiveActivity;
import com.pelnezo.ivms8700.platform.PlatformServer;
import com.pelnezo.ivms8700.playback.PlayBackActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Doors: the old and new door lists, the door detail with its controls and cameras, favourite doors. */
@RunWith(RobolectricTestRunner.class)
public class DoorTest {

    /**
     * The test platform; states records each door's last controlled state by door code.
     */
    private PlatformServer platform;

    @After
    public void stop() {
        platform.stop();
    }

    /** Logs in to a platform of the version and opens the door module at the list's first level. */
    private Activity doors(String version) throws Exception {
        // The platform.version property decides which interface the app uses; these tests pass 2.1
        // or 2.6.
        platform = AppDriver.platform("platform.version", version);
        Activity home = AppDriver.login(platform, "admin", "Admin12345");
        AppDriver.idle(1000);
        Activity doors = AppDriver.openModule(home, "Access control");
        // Parking Lot is on the first level in both versions used here, so its appearance means
        // the first level has loaded.
        assertTrue(AppDriver.until(() -> AppDriver.texts(doors).contains("Parking Lot")));
        return doors;
    }

    /** Presses the row and waits for the next level's row to show. */
    private static void open(Activity doors, String row, String next) {
        AppDriver.clickText(doors.getWindow().getDecorView(), row);
        // The message carries the screen's texts, so a failed wait shows what was listed instead.
        assertTrue(next + " in " + AppDriver.texts(doors), AppDriver.until(() -> AppDriver.texts(doors).contains(next)));
    }

    @Test
    public void oldInterfaceListsControlUnitsRegionsAndDoorsAndFiltersThem() throws Exception {
        Activity doors = doors("2.1");
        // A control unit row shows its name over its sub-unit and sub-region counts.
        assertTrue(AppDriver.texts(doors).contains("East Branch\nSub-units: 0  Sub-regions: 1"));
        open(doors, "Main Building", "Back Door");
        assertTrue(AppDriver.texts(doors).contains("Lobby\nSub-regions: 0"));
        assertTrue(AppDriver.texts(doors).contains("Back Door\nClosed"));
        // The list and favourites are separate pages of the pager, so the search box is looked up
        // within the list's page.
        EditText search = (EditText) page(doors, R.id.list_view).findViewById(R.id.et_search_info);
        search.setText("back");
        // Filtering by "back" leaves only matching rows; clearing the box restores Lobby before it
        // is opened.
        AppDriver.idle(100);
        assertFalse(AppDriver.texts(doors).contains("Lobby"));
        assertTrue(AppDriver.texts(doors).contains("Back Door"));
        search.setText("");
        AppDriver.idle(100);
        open(doors, "Lobby", "Main Entrance");
        // A door found under Lobby shows its path, name and state.
        assertTrue(AppDriver.texts(doors).contains("Headquarters/Main Building/\nLobby\nMain Entrance\nClosed"));
    }

    @Test
    public void oldInterfaceLoadsTheNextPageOfDoorsWhenPulledUp() throws Exception {
        platform = AppDriver.platform("platform.version", "2.1");
        // a region of 30 doors
        platform.routeSession("/msp/getRegion", c -> PlatformServer.xml(200, "ok", c.getInt("curRegionID", -1) >= 0
                ? PlatformServer.tags("RegionNum", 0) + "<RegionList></RegionList>"
                : PlatformServer.tags("RegionNum", 1) + "<RegionList><Region>" + PlatformServer.tags("ID", 9, "Name", "Hall",
                        "ParentId", 0, "CascadeFlag", 0, "CurrentOnlineNum", 30, "TotalNum", 30, "SubRegionNum", 0) + "</Region></RegionList>"));
        platform.routeSession("/msp/getDoor", c -> {
            StringBuilder b = new StringBuilder();
            // Serves one page from curPage and numPerPage, which default to 1 and 20; page 1 gives
            // indices 0 to 19, and page 2 gives 20 to 29 because the loop stops at 30. Names are
            // numbered from 1 with two digits, e.g. index 29 is "Door 30".
            int from = (c.getInt("curPage", 1) - 1) * c.getInt("numPerPage", 20);
            for (int i = from; i < Math.min(30, from + c.getInt("numPerPage", 20)); i++) {
                b.append("<Door>").append(PlatformServer.tags("ID", 100 + i, "Name", String.format("Door %02d", i + 1),
                        "IsOnline", 1, "UserCapability", "1", "State", 2, "SysCode", "d" + i)).append("</Door>");
            }
            return PlatformServer.xml(200, "ok", PlatformServer.tags("DoorNum", 30) + "<DoorList>" + b + "</DoorList>");
        });
        Activity home = AppDriver.login(platform, "admin", "Admin12345");
        AppDriver.idle(1000);
        Activity doors = AppDriver.openModule(home, "Access control");
        assertTrue(AppDriver.until(() -> AppDriver.texts(doors).contains("Hall\nSub-regions: 0  Doors: 30")));
        open(doors, "Hall", "Door 01");
        PullToRefreshListView list = (PullToRefreshListView) page(doors, R.id.list_view).findViewById(R.id.list_view);
        // Page 1 fills 20 rows, and the pull-to-refresh list adds a header and a footer row.
        assertEquals("20 doors and the header and footer rows", 23, list.getRefreshableView().getAdapter().getCount());
        AppDriver.pullUp(list);
        assertTrue("pulling up loads page 2", AppDriver.until(() -> AppDriver.texts(doors).contains("Door 30")));
        // Page 2 adds the last 10 doors, giving 30 rows plus header and footer.
        assertEquals(33, list.getRefreshableView().getAdapter().getCount());
    }

    @Test
    public void newInterfaceShowsTheTreeFromThePlatformsRootNode() throws Exception {
        Activity doors = doors("2.6");
        // The first level lists these five nodes in this order, the root among them.
        assertTrue(AppDriver.texts(doors).contains("Headquarters\nEast Branch\nRemote Site\nMain Building\nParking Lot"));
        open(doors, "Parking Lot", "Parking Barrier");
        assertTrue(AppDriver.texts(doors).contains("Parking Barrier\nOffline"));
    }

    @Test
    public void detailPollsTheStateControlsTheDoorAndOpensItsCameras() throws Exception {
        Activity doors = doors("2.6");
        open(doors, "Main Building", "Lobby");
        open(doors, "Lobby", "Main Entrance");
        AppDriver.clickText(doors.getWindow().getDecorView(), "Main Entrance");
        Activity detail = AppDriver.next(doors);
        assertTrue(AppDriver.until(() -> AppDriver.texts(detail).contains("Reception Dome")));
        assertTrue(AppDriver.texts(detail).contains("Main Entrance\nLobby, ground floor\nLinked cameras (2)\nEntrance\nOnline"));
        // The status icon's background resource shows the door state; the door starts closed.
        assertEquals(R.drawable.door_status_close, state(detail));

        // Opening records state 1 for door001 on the platform.
        control(detail, "开门");
        assertTrue(AppDriver.toast("Door control succeeded"));
        assertEquals(Integer.valueOf(1), platform.states.get("door001"));
        // The detail polls the state, so after 3 seconds the next poll shows the open icon.
        AppDriver.idle(3000);
        assertTrue("the next poll shows the door open", AppDriver.until(() -> state(detail) == R.drawable.door_status_open));

        // This item asks for confirmation first; cancel leaves the state at 1 and confirm sets 4,
        // which the next poll shows.
        control(detail, "常关");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains("确定要设置成常关吗？"));
        confirm.getWindow().findViewById(R.id.cancel_btn).performClick();
        assertEquals("cancelled: unchanged", Integer.valueOf(1), platform.states.get("door001"));
        control(detail, "常关");
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppDriver.until(() -> Integer.valueOf(4).equals(platform.states.get("door001"))));
        AppDriver.idle(3000);
        assertTrue(AppDriver.until(() -> state(detail) == R.drawable.door_status_alwaysclose));

        ListView cameras = (ListView) detail.findViewById(R.id.camera_list);
        // Row 1 is the second linked camera; clicking it shows its buttons, which start the live
        // and playback screens with the camera as the "Camera" extra, ID "2".
        View second = cameras.getChildAt(1);
        second.performClick();
        second.findViewById(R.id.btn_perview).performClick();
        // getNextStartedActivity consumes the intent, so the playback check reads the one started
        // after it.
        Intent live = shadowOf(detail).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("Reception Dome", ((Camera) live.getSerializableExtra("Camera")).getName());
        assertEquals("2", ((Camera) live.getSerializableExtra("Camera")).getID());
        second.findViewById(R.id.btn_playback).performClick();
        Intent playback = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlayBackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("2", ((Camera) playback.getSerializableExtra("Camera")).getID());
    }

    @Test
    public void controlsWithoutTheRightOrOnAnOfflineDoorAreRefused() throws Exception {
        Activity doors = doors("2.6");
        open(doors, "Main Building", "Back Door");
        AppDriver.clickText(doors.getWindow().getDecorView(), "Back Door");
        Activity backDoor = AppDriver.next(doors);
        assertTrue(AppDriver.until(() -> AppDriver.texts(backDoor).contains("Corridor")));
        // The user lacks the right on Back Door, so the control is refused with a toast and no
        // state is recorded for door002.
        control(backDoor, "常开");
        assertTrue(AppDriver.toast("No permission"));
        assertFalse(platform.states.containsKey("door002"));

        // The detail is closed and lin_back returns the list to its first level before the offline
        // door is opened.
        backDoor.finish();
        page(doors, R.id.list_view).findViewById(R.id.lin_back).performClick();
        assertTrue(AppDriver.until(() -> AppDriver.texts(doors).contains("Parking Lot")));
        open(doors, "Parking Lot", "Parking Barrier");
        AppDriver.clickText(doors.getWindow().getDecorView(), "Parking Barrier");
        Activity barrier = AppDriver.next(doors);
        assertTrue(AppDriver.until(() -> AppDriver.texts(barrier).contains("Parking Gate")));
        // Parking Barrier is offline, so the control fails and nothing is recorded for door003.
        control(barrier, "开门");
        assertTrue(AppDriver.toast("Door control failed"));
        assertFalse(platform.states.containsKey("door003"));
    }

    @Test
    public void favouriteDoorsAreListedForThisUserAndServerAndRemoved() throws Exception {
        Activity doors = doors("2.6");
        open(doors, "Main Building", "Lobby");
        open(doors, "Lobby", "Main Entrance");
        AppDriver.clickText(doors.getWindow().getDecorView(), "Main Entrance");
        Activity detail = AppDriver.next(doors);
        assertTrue(AppDriver.until(() -> AppDriver.texts(detail).contains("Lobby, ground floor")));
        // title_operation toggles the favourite: the first press adds the door, and a press on the
        // same door later removes it.
        AppDriver.click(detail, R.id.title_operation);
        assertTrue(AppDriver.toast("Added to favorites"));
        AppDriver.click(detail, R.id.title_back);

        View favourites = page(doors, R.id.collect_list);
        assertTrue(AppDriver.until(() -> AppDriver.texts(favourites).contains("Main Entrance\nClosed")));
        // The saved favourite for door ID 1 carries the user name and server address the app is
        // logged in with.
        List<DoorCollect> saved = DbService.getInstance().queryDoorCollect("where ID = ?", "1");
        assertEquals(1, saved.size());
        assertEquals("admin", saved.get(0).getUserName());
        assertEquals(Config.getIns().getServerAddr(), saved.get(0).getServerAddr());

        // Opening the door from the favourites page reaches the same detail; removing it there
        // empties both the list and the database.
        AppDriver.clickText(favourites, "Main Entrance");
        Activity again = AppDriver.next(doors);
        assertTrue(AppDriver.until(() -> AppDriver.texts(again).contains("Lobby, ground floor")));
        AppDriver.click(again, R.id.title_operation);
        assertTrue(AppDriver.toast("Removed from favorites"));
        assertTrue(AppDriver.until(() -> !AppDriver.texts(favourites).contains("Main Entrance")));
        assertTrue(DbService.getInstance().queryDoorCollect("where ID = ?", "1").isEmpty());
    }

    /** Opens the door's control menu and presses the item. */
    private static void control(Activity detail, String item) {
        // control_layout opens a dialog menu whose item is chosen by its text; the short idle lets
        // the control request go out.
        AppDriver.click(detail, R.id.control_layout);
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        AppDriver.idle(100);
    }

    /** The door screen's page (an embedded activity's window) that holds the view of the id. */
    private static View page(Activity doors, int id) {
        // The pager's children are the embedded pages; the first one containing the id is
        // returned, and if none does an AssertionError names the id.
        ViewGroup pages = (ViewGroup) doors.findViewById(R.id.viewpage);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).findViewById(id) != null) {
                return pages.getChildAt(i);
            }
        }
        throw new AssertionError("no page holds " + id);
    }

    private static int state(Activity detail) {
        // Robolectric records the resource a drawable was created from, so the result can be
        // compared with R.drawable constants.
        return shadowOf(detail.findViewById(R.id.iv_door_open_status).getBackground()).getCreatedFromResId();
    }
}
