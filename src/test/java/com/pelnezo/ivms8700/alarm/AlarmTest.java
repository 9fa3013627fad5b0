/*
 * Tests the alarm module and the More tab's device alarm against a PlatformServer that reports
 * version 2.6, and separately tests the version gate for the alarm module. alarm() logs in, opens
 * the Alarm module and waits for the area tree to load. The helpers press sub-systems, zones and
 * menu items, and read the server's alarm state by reflection on platform.areas.get("alarm"), so
 * each action on screen is checked against what the server stored. Waits go through
 * AppDriver.until and toast checks through AppDriver.toast, because the app's calls are
 * asynchronous.
 */
package com.pelnezo.ivms8700.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.modelaccess.ModelAccessController;
import com.pelnezo.ivms8700.modelaccess.bean.WorkshopModelInfo;
import com.pelnezo.ivms8700.platform.PlatformServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Alarm (platform 2.4 and up): sub-systems and zones; the device alarm of the More tab. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * The toast for a zone that may not be controlled, used both for a zone of an armed sub-system
     * and for the armed Parking Lot case.
     */
    private static final String REFUSED = "This zone cannot be armed or disarmed";

    private PlatformServer platform;

    @After
    public void stop() {
        // theAlarmModuleNeedsPlatform24 starts no platform, so the field can be null here.
        if (platform != null) {
            platform.stop();
        }
    }

    /**
     * Version 2.6 is at or above the 2.4 the alarm module needs, so the Alarm module is offered.
     */
    private Activity alarm() throws Exception {
        platform = AppDriver.platform("platform.version", "2.6");
        Activity home = AppDriver.login(platform, "admin", "Admin12345");
        // One second of idle lets the home tab load its modules before one is opened.
        AppDriver.idle(1000);
        Activity alarm = AppDriver.openModule(home, "Alarm");
        assertTrue(alarm instanceof AlarmMainActivity);
        // Parking Lot appearing shows that the area tree has loaded.
        assertTrue(AppDriver.until(() -> AppDriver.texts(alarm).contains("Parking Lot")));
        return alarm;
    }

    @Test
    public void subSystemsAreArmedDisarmedAndClearedAndTheirZonesBypassedAndRestored() throws Exception {
        Activity alarm = alarm();
        // The bottom button loads the sub-systems of the area selected by default.
        AppDriver.click(alarm, R.id.alarm_res_bottom_btn);
        View content = alarm.findViewById(R.id.layout_alarm_content);
        // The Warehouse sub-system on Alarm host B starts armed, with 1 shown after its state.
        assertTrue(AppDriver.until(() -> AppDriver.texts(content).contains("Warehouse\nAlarm host B\nArmed\n1")));
        ExpandableListView subSystems = (ExpandableListView) alarm.findViewById(R.id.expandable_list_sub_system);

        zones(alarm, "Loading bay beam\nNormal");
        // Tapping a zone while its sub-system is armed is refused.
        zone(alarm);
        assertTrue("a zone of an armed sub-system is not controlled", AppDriver.toast(REFUSED));

        // Clearing removes the "Armed\n1" text and resets the zone's alarm flag on the server.
        menu(subSystems, "Clear alarm");
        assertTrue(AppDriver.toast("Operation succeeded"));
        assertTrue(AppDriver.until(() -> !AppDriver.texts(content).contains("Armed\n1")));
        assertFalse(ReflectionHelpers.<Boolean>getField(zone("Loading bay beam"), "alarm"));

        // Disarming sets the sub-system's server state to 2.
        menu(subSystems, "Disarm");
        assertTrue(AppDriver.toast("Operation succeeded"));
        assertTrue(AppDriver.until(() -> AppDriver.texts(content).contains("Warehouse\nAlarm host B\nDisarmed")));
        assertEquals(2, state(subSystem("Warehouse")));

        // With the sub-system now disarmed, the zone's menu opens and offers Bypass.
        zones(alarm, "Loading bay beam\nNormal");
        zone(alarm);
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bypass");
        assertTrue(AppDriver.toast("Operation succeeded"));
        assertTrue(AppDriver.until(() -> AppDriver.texts(content).contains("Loading bay beam\nBypassed")));
        // Server zone state 1 means bypassed and 2 means normal.
        assertEquals("bypassed", 1, state(zone("Loading bay beam")));
        zone(alarm);
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Restore bypass");
        assertTrue(AppDriver.toast("Operation succeeded"));
        assertEquals("normal", 2, state(zone("Loading bay beam")));
        // The zone list is reopened and tapped once more, so Loading bay beam is the last zone
        // tapped before arming.
        zones(alarm, "Loading bay beam\nNormal");
        zone(alarm);
        // Cancel closes the zone menu without an action.
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel");

        // Arming sets the sub-system's server state back to 1.
        menu(subSystems, "Arm");
        assertTrue(AppDriver.toast("Operation succeeded"));
        assertTrue(AppDriver.until(() -> AppDriver.texts(content).contains("Warehouse\nAlarm host B\nArmed")));
        assertEquals(1, state(subSystem("Warehouse")));
        assertTrue("arming the sub-system wrote its state into the zone tapped last",
                AppDriver.texts(content).contains("Loading bay beam\nNormal"));
    }

    @Test
    public void areaZonesAreRefusedWhileTheirSubSystemIsArmedOrWithoutTheRight() throws Exception {
        Activity alarm = alarm();
        View tree = alarm.findViewById(R.id.layout_alarm_pop_res);
        View content = alarm.findViewById(R.id.layout_alarm_content);
        // Selects Parking Lot in the tree before loading its content.
        AppDriver.clickText(tree, "Parking Lot");
        AppDriver.click(alarm, R.id.alarm_res_bottom_btn);
        assertTrue(AppDriver.until(() -> AppDriver.texts(content).contains("Gate beam\nNormal\nRamp PIR\nNormal")));
        ListView zones = (ListView) alarm.findViewById(R.id.list_defence);
        // Position 0 is Gate beam, the first zone of the Parking sub-system.
        zones.performItemClick(zones.getChildAt(0), 0, 0);
        assertTrue("the platform says the Parking sub-system is armed", AppDriver.toast(REFUSED));

        // The navigation bar reopens the tree, so another area can be picked.
        alarm.findViewById(R.id.layout_navigation_bar_frame).performClick();
        AppDriver.clickText(tree, "Main Building");
        AppDriver.click(alarm, R.id.alarm_res_bottom_btn);
        assertTrue(AppDriver.until(() -> AppDriver.texts(content).contains("Server room smoke")));
        ListView area = (ListView) alarm.findViewById(R.id.list_defence);
        // Server room smoke is refused for lack of the right, and its server state stays 2.
        area.performItemClick(area.getChildAt(0), 0, 0);
        assertTrue(AppDriver.toast("No permission"));
        assertEquals(2, state(zone("Server room smoke")));
    }

    @Test
    public void theAlarmModuleNeedsPlatform24() {
        // Two model entries, for sub-system codes 1 and 7.
        String models = "{\"model\":[{\"subSystemCode\":1,\"functionCode\":\"1,2\"},{\"subSystemCode\":7,\"functionCode\":\"1\"}]}";
        // Constants.VERSION is a static: under 2.3 only code 1 stays, and from 2.4 on both codes
        // are kept.
        Constants.VERSION = "2.3";
        assertEquals("[1]", modules(models));
        Constants.VERSION = "2.4";
        assertEquals("[1, 7]", modules(models));
    }

    @Test
    public void devicesAreArmedAndDisarmedWithTheResultShown() throws Exception {
        platform = AppDriver.platform("platform.version", "2.6");
        Activity home = AppDriver.login(platform, "admin", "Admin12345");
        AppDriver.idle(1000);
        // The device alarm is a More-tab row, not a module.
        Activity devices = AppDriver.openMoreRow(home, R.id.rl_device_alarm);
        assertTrue(AppDriver.until(() -> AppDriver.texts(devices).contains("Parking Lot")));
        View root = devices.getWindow().getDecorView();

        // Each area has to be opened before its devices are shown.
        AppDriver.clickText(root, "Parking Lot");
        assertTrue(AppDriver.until(() -> AppDriver.texts(devices).contains("Parking DVR")));
        AppDriver.clickText(root, "Parking DVR");
        // Parking DVR is armed, so one tap disarms it and the server stores 2 for dev002.
        assertTrue("an armed device is disarmed", AppDriver.until(() -> result().contains("Disarmed successfully")));
        assertEquals(Integer.valueOf(2), platform.states.get("dev002"));

        AppDriver.clickText(root, "Main Building");
        assertTrue(AppDriver.until(() -> AppDriver.texts(devices).contains("Main Building NVR")));
        // Main Building NVR has no known state, so a menu offers Arm; the server then stores 1 for
        // dev001.
        AppDriver.clickText(root, "Main Building NVR");
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Arm");
        assertTrue("a device of unknown state is armed from the menu", AppDriver.until(() -> result().contains("Armed successfully")));
        assertEquals(Integer.valueOf(1), platform.states.get("dev001"));

        // East Branch holds the sub-area Warehouse, which holds the NVR.
        AppDriver.clickText(root, "East Branch");
        assertTrue(AppDriver.until(() -> AppDriver.texts(devices).contains("Warehouse")));
        AppDriver.clickText(root, "Warehouse");
        assertTrue(AppDriver.until(() -> AppDriver.texts(devices).contains("Warehouse NVR")));
        AppDriver.clickText(root, "Warehouse NVR");
        // Warehouse NVR is offline, so arming fails and the server keeps no state for dev003.
        assertTrue("an offline device fails", AppDriver.until(() -> result().contains("Failed to arm")));
        assertFalse(platform.states.containsKey("dev003"));
    }

    /** Opens the zones of the first sub-system (its arrow) and waits for the text. */
    private static void zones(Activity alarm, String text) {
        // The arrow under the first sub-system expands its zones.
        alarm.findViewById(R.id.view_footer_vertical_arrow).performClick();
        // Waits on the content area, whose text includes the zone rows.
        assertTrue(AppDriver.until(() -> AppDriver.texts(alarm.findViewById(R.id.layout_alarm_content)).contains(text)));
    }

    /** Presses the first zone of the first sub-system. */
    private static void zone(Activity alarm) {
        // view_child_listview is the zone list inside the expanded sub-system, and child 0 is its
        // first row.
        ListView zones = (ListView) alarm.findViewById(R.id.view_child_listview);
        zones.performItemClick(zones.getChildAt(0), 0, 0);
        // A short idle lets the tap's dialog or toast appear before the caller checks it.
        AppDriver.idle(100);
    }

    /** Presses the first sub-system and the item of its control menu. */
    private static void menu(ExpandableListView subSystems, String item) {
        // Child 0 of the expandable list is the first sub-system row.
        subSystems.performItemClick(subSystems.getChildAt(0), 0, 0);
        // idle(0) runs pending main-looper work, so the menu dialog exists before its item is
        // clicked.
        AppDriver.idle(0);
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    /** The texts of the result dialog shown last. */
    private static String result() {
        // Gives an empty string before any dialog exists, so that until keeps polling instead of
        // throwing.
        return ShadowDialog.getLatestDialog() == null ? "" : AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Feeds the JSON to the controller with platform id 8700, then lists the ids of the modules it
     * kept, in order; for example "[1, 7]" from 2.4 on.
     */
    private static String modules(String models) {
        ModelAccessController.getIns().analystWorkshopModelInfo(8700, models);
        List<Integer> ids = new ArrayList<>();
        for (WorkshopModelInfo info : ModelAccessController.getIns().getWorkshopModelList()) {
            ids.add(info.getId());
        }
        return ids.toString();
    }

    private Object subSystem(String name) {
        // Looks the sub-system up by name in the server's alarm area, through its subsystems
        // field.
        return named(ReflectionHelpers.getField(platform.areas.get("alarm"), "subsystems"), name);
    }

    private Object zone(String name) {
        // Looks the zone up by name in the server's alarm area, through its zones field.
        return named(ReflectionHelpers.getField(platform.areas.get("alarm"), "zones"), name);
    }

    /**
     * Linear search on each object's name field; it fails the test when nothing matches, so a
     * wrong name can't pass as null.
     */
    private static Object named(List<?> all, String name) {
        for (Object o : all) {
            if (name.equals(ReflectionHelpers.getField(o, "name"))) {
                return o;
            }
        }
        throw new AssertionError("no " + name);
    }

    private static int state(Object o) {
        // Reads the Integer state field and unboxes it; a null field would throw
        // NullPointerException.
        return ReflectionHelpers.<Integer>getField(o, "state");
    }
}
