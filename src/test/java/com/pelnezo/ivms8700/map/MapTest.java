/*
 * Drives the Map module end to end under Robolectric against a local PlatformServer. Each test
 * starts the server with its settings through map(), logs in, opens the module and then taps
 * markers, tree rows and buttons as a user would. Static-map taps go through tap(), which reads
 * the marker list, center, scale and bitmap out of MyMap by reflection to turn a marker's relative
 * position into a screen point. GIS taps go through tapGis, which finds the AMap marker by its
 * MarkObject name. Every touch ends in touch(), and stop() shuts the server down after each test.
 */
package com.pelnezo.ivms8700.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.door.DoorDetailActivity;
import com.pelnezo.ivms8700.live.LiveActivity;
import com.pelnezo.ivms8700.map.bean.MarkObject;
import com.pelnezo.ivms8700.platform.PlatformServer;
import com.pelnezo.ivms8700.playback.PlayBackActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Maps: the static map tree, map details with their markers, floors, and the GIS map. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp")
public class MapTest {

    /**
     * Set by map() at the start of each test and stopped by stop(); zoneState reads the server's
     * alarm area through it.
     */
    private PlatformServer platform;

    /**
     * Stops the server each test started, so the next test's map() begins against a new one.
     */
    @After
    public void stop() {
        platform.stop();
    }

    /**
     * The settings are key/value pairs handed to AppDriver.platform, e.g. "platform.version",
     * "2.6". The returned activity is whatever the Map module opens, which depends on them: the
     * GIS test's modules setting gives a MapRootDetailActivity, the others the static map screen
     * holding iv_map_detail.
     */
    private Activity map(String... settings) throws Exception {
        platform = AppDriver.platform(settings);
        Activity home = AppDriver.login(platform, "admin", "Admin12345");
        AppDriver.idle(1000);
        return AppDriver.openModule(home, "Map");
    }

    @Test
    public void markersOpenCamerasZonesFloorsAndDoors() throws Exception {
        Activity map = map("platform.version", "2.6");
        // The detail view may not exist right after the module opens, so the test polls for it
        // before casting.
        assertTrue(AppDriver.until(() -> map.findViewById(R.id.iv_map_detail) != null));
        MyMap view = (MyMap) map.findViewById(R.id.iv_map_detail);
        tap(view, "Entrance");
        // A camera marker's popup lists the name, Live, Playback and the marker's latest alarm
        // text, each on its own line of the collected texts.
        assertTrue(AppDriver.texts(map).contains("Entrance\nLive\nPlayback\nMotion detection on Entrance"));
        AppDriver.clickText(map.getWindow().getDecorView(), "Live");
        // Live starts LiveActivity with the marker's Camera as a serializable extra; the started
        // intent is read from the Robolectric shadow rather than from a running activity.
        Intent live = shadowOf(map).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("Entrance", ((Camera) live.getSerializableExtra("Camera")).getName());
        AppDriver.clickText(map.getWindow().getDecorView(), "Playback");
        assertEquals(PlayBackActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        // An alarm zone marker. Bypass and Restore each send a request whose effect is checked on
        // the server's own zone state: 1 after bypass, 2 after restore.
        tap(view, "Front door contact");
        AppDriver.clickText(map.getWindow().getDecorView(), "Bypass");
        assertTrue(AppDriver.toast("Operation succeeded"));
        assertEquals("bypassed", 1, zoneState("Front door contact"));
        AppDriver.clickText(map.getWindow().getDecorView(), "Restore");
        assertTrue(AppDriver.toast("Operation succeeded"));
        assertEquals("restored", 2, zoneState("Front door contact"));

        // A building marker lists its floors. Picking 1F opens MapFloorActivity, whose own MyMap
        // holds the door marker, and Detail there opens DoorDetailActivity with the door's name
        // and place.
        tap(view, "Main Building");
        AppDriver.clickText(map.getWindow().getDecorView(), "1F");
        Activity floor = AppDriver.next(map);
        assertTrue(floor instanceof MapFloorActivity);
        tap((MyMap) floor.findViewById(R.id.iv_map_detail), "Back Door");
        assertTrue(AppDriver.texts(floor).contains("Back Door\nDetail\nForced entry: Back Door"));
        AppDriver.clickText(floor.getWindow().getDecorView(), "Detail");
        Activity door = AppDriver.next(floor);
        assertTrue(door instanceof DoorDetailActivity);
        assertTrue(AppDriver.until(() -> AppDriver.texts(door).contains("Back Door\nMain Building, rear")));
    }

    @Test
    public void markersKeepTheirPlaceWhereTheDecimalSeparatorIsAComma() throws Exception {
        // Locale.GERMANY formats and parses decimals with a comma; the old default is restored in
        // finally so later tests run under it again.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity map = map("platform.version", "2.6");
            assertTrue(AppDriver.until(() -> map.findViewById(R.id.iv_map_detail) != null));
            MyMap view = (MyMap) map.findViewById(R.id.iv_map_detail);
            tap(view, "Entrance");
            // getMapX is a fraction of the bitmap width: 300 px of 1600 gives 0.1875, asserted as
            // 0.188 within 0.001, so the marker kept its place under the comma locale.
            MarkObject entrance = named(ReflectionHelpers.getField(view, "markList"), "Entrance");
            assertEquals("Entrance sits at 300 of the map's 1600 px, not off the map (-0.1)", 0.188f, entrance.getMapX(), 0.001f);
            assertTrue(AppDriver.texts(map), AppDriver.texts(map).contains("Entrance\nLive\nPlayback"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theTreeOpensAMapRemembersItAndRefreshesOnAMessage() throws Exception {
        Activity map = map("platform.version", "2.6");
        View tree = map.findViewById(R.id.layout_map_pop_res);
        // The tree starts collapsed to the root. Clicking Headquarters expands its children, lobby
        // and Warehouse, and OK is the bottom button's text.
        assertTrue(AppDriver.until(() -> AppDriver.texts(tree).contains("Headquarters")));
        AppDriver.clickText(tree, "Headquarters");
        assertTrue(AppDriver.until(() -> AppDriver.texts(tree).trim().equals("Headquarters\nMain Building lobby\nWarehouse\nOK")));

        // the platform's tree changes; a pushed message refreshes it
        platform.routeSession("/msp/getStaticMapTree", c -> PlatformServer.json(200, "ok", java.util.Arrays.asList(
                PlatformServer.map("id", "root", "pId", "", "name", "Headquarters", "mapUrl", "/pic/map_root.jpg"),
                PlatformServer.map("id", "m2", "pId", "root", "name", "Warehouse", "mapUrl", "/pic/map_m2.jpg"),
                PlatformServer.map("id", "m3", "pId", "root", "name", "Garage", "mapUrl", "/pic/map_m3.jpg"))));
        // routeSession swaps the tree reply for one without the lobby and with a Garage. The
        // broadcast with this action makes the screen reload the tree, which comes back collapsed
        // to Headquarters, hence the wait until the lobby is gone.
        map.sendBroadcast(new Intent("com.pelnezo.ivms8700.msg_unred_refresh"));
        assertTrue(AppDriver.until(() -> AppDriver.texts(tree).contains("Headquarters")
                && !AppDriver.texts(tree).contains("lobby")));
        assertEquals("the tree is built anew", "Headquarters\nOK", AppDriver.texts(tree).trim());

        // Expand again, pick Warehouse (id m2) and confirm. The chosen id is then readable through
        // Utils.getLastMapId for this server address, and the screen shows Headquarters followed
        // by Warehouse.
        AppDriver.clickText(tree, "Headquarters");
        AppDriver.clickText(tree, "Warehouse");
        AppDriver.click(map, R.id.map_res_bottom_btn);
        assertTrue("remembered", AppDriver.until(() -> "m2".equals(Utils.getLastMapId(Config.getIns().getServerAddr()))));
        assertTrue(AppDriver.texts(map), AppDriver.texts(map).contains("Headquarters\nWarehouse"));
    }

    @Test
    public void theGisMapPlacesTheMarkersAndOpensAParksMap() throws Exception {
        // With this modules setting the Map module opens the GIS root instead of the static tree.
        Activity gis = map("platform.version", "2.6", "platform.modules", "1:1,2;10:1");
        assertTrue(gis instanceof MapRootDetailActivity);
        MapView view = (MapView) gis.findViewById(R.id.iv_map);
        // A door marker on the GIS map shows a popup with Detail and the door's latest alarm.
        tapGis(view, "Main Entrance");
        assertTrue(AppDriver.texts(gis).contains("Main Entrance\nDetail\nDoor held open: Main Entrance"));
        // Tapping a map marker, the Parking Lot, opens that map as a MapDetailActivity with its
        // own static markers.
        tapGis(view, "Parking Lot");
        Activity park = AppDriver.next(gis);
        assertTrue(park instanceof MapDetailActivity);
        tap((MyMap) park.findViewById(R.id.iv_map_detail), "Gate beam");
        assertTrue(AppDriver.texts(park).contains("Parking Lot\nGate beam\nRestore\nBypass\nZone alarm: Gate beam"));
    }

    /**
     * Reads the named zone's state straight from the server's "alarm" area, by reflection on its
     * zones list and each zone's name and state fields. An unknown name fails the test instead of
     * returning a default.
     */
    private int zoneState(String name) {
        for (Object zone : ReflectionHelpers.<List<?>>getField(platform.areas.get("alarm"), "zones")) {
            if (name.equals(ReflectionHelpers.getField(zone, "name"))) {
                return ReflectionHelpers.<Integer>getField(zone, "state");
            }
        }
        throw new AssertionError("no zone " + name);
    }

    /** Taps the static map where the marker of the name is drawn. */
    private static void tap(MyMap map, String name) {
        // The view's live marker list, which fills once the map's markers load.
        List<MarkObject> marks = ReflectionHelpers.getField(map, "markList");
        // Polls on a copy of the live list until the named marker appears; the name doubles as the
        // assertion message.
        assertTrue(name, AppDriver.until(() -> named(new ArrayList<>(marks), name) != null));
        AppDriver.idle(400);
        MarkObject m = named(marks, name);
        PointF c = ReflectionHelpers.getField(map, "mapCenter");
        float scale = ReflectionHelpers.getField(map, "mCurrentScale");
        Bitmap bmp = ReflectionHelpers.getField(map, "mBitmap");
        // The bitmap is drawn centered on mapCenter and scaled by mCurrentScale. The left edge is
        // c.x minus half the scaled width, plus the marker's fraction of the scaled width. E.g.
        // width 1600, scale 0.5, c.x 400: the left edge is 0, and mapX 0.188 gives x ≈ 150.4. y
        // follows the same rule with the height.
        touch(map, c.x - bmp.getWidth() * scale / 2 + bmp.getWidth() * m.getMapX() * scale,
                c.y - bmp.getHeight() * scale / 2 + bmp.getHeight() * m.getMapY() * scale);
    }

    /**
     * Returns the first marker whose name equals the given one exactly, or null; callers poll on
     * the null.
     */
    private static MarkObject named(List<MarkObject> marks, String name) {
        for (MarkObject m : marks) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        return null;
    }

    /** Taps the GIS map where the marker of the name is placed. */
    private static void tapGis(MapView view, String name) {
        AMap amap = view.getMap();
        // AMap keeps its markers in mMarkers. Each marker's getObject is the MarkObject it was
        // added for, which gisMarker matches by name.
        List<Marker> markers = ReflectionHelpers.getField(amap, "mMarkers");
        assertTrue(name, AppDriver.until(() -> gisMarker(new ArrayList<>(markers), name) != null));
        Marker m = gisMarker(markers, name);
        // The floats that amap's x and y return for the marker's longitude and latitude are the
        // touch point, touched 2 px above that y.
        float x = ReflectionHelpers.callInstanceMethod(amap, "x", ClassParameter.from(double.class, m.getPosition().longitude));
        float y = ReflectionHelpers.callInstanceMethod(amap, "y", ClassParameter.from(double.class, m.getPosition().latitude));
        touch(view, x, y - 2);
    }

    /**
     * Returns the first marker whose MarkObject name matches, or null.
     */
    private static Marker gisMarker(List<Marker> markers, String name) {
        for (Marker m : markers) {
            if (((MarkObject) m.getObject()).getName().equals(name)) {
                return m;
            }
        }
        return null;
    }

    /**
     * A tap: DOWN and UP at the same point, 50 ms apart and sharing one down time, then 100 ms
     * idle so the view's click handling and any popup or started activity can follow.
     */
    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle(100);
    }
}
