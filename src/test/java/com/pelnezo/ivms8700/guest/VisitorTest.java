/*
 * Drives the visitor module on a 2.6 platform. It looks up a booked visitor by typed visit code
 * and by a decoded QR code, registers them, and quick-registers a walk-in with identity, host and
 * times chosen in dialogs. The platform's visitor area keeps a list of visitor maps, which
 * visitorsList and visitor read by reflection to see what registration sent; a map gains a
 * Registered entry once registered. pick, time and dialog each work on the latest shown dialog.
 * The last test checks the phone and plate rules directly, without a platform.
 */
package com.pelnezo.ivms8700.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.platform.PlatformServer;
import com.pelnezo.ivms8700.util.RegExpUtil;
import com.pelnezo.ivms8700.widget.wheelview.WheelView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Visitors: an appointment found by visit code or QR code and registered; a walk-in quick-registered. */
@RunWith(RobolectricTestRunner.class)
public class VisitorTest {

    /**
     * Stays null in phoneAndPlateRules, which starts no platform, hence the check in stop().
     */
    private PlatformServer platform;

    @After
    public void stop() {
        if (platform != null) {
            platform.stop();
        }
    }

    private Activity visitors() throws Exception {
        platform = AppDriver.platform("platform.version", "2.6");
        Activity home = AppDriver.login(platform, "admin", "Admin12345");
        AppDriver.idle(1000);
        return AppDriver.openModule(home, "Visitor");
    }

    @Test
    public void aVisitorIsFoundByVisitCodeOrQrCodeAndRegistered() throws Exception {
        // The module opens on the scan activity, so the cast holds.
        GuestQrcodeScanActivity scan = (GuestQrcodeScanActivity) visitors();
        AppDriver.type(scan, R.id.edt_visit_code, "357911");
        AppDriver.click(scan, R.id.btn_visit_code_search);
        // The details dialog starts with the visitor's name, head count, phone and the other
        // fields the platform holds for code 357911.
        assertTrue(AppDriver.until(() -> dialog().startsWith("Wang Fang\n1\u4eba\n13900000001\n\u6caaC24680\n\u674e\u96f7\nA-301")));
        // Visitor 0 has no Registered entry until the dialog's register button is pressed.
        assertEquals(null, visitor(0).get("Registered"));
        ShadowDialog.getLatestDialog().findViewById(R.id.visit_info_register).performClick();
        assertTrue(AppDriver.toast("Registered"));
        assertNotNull(visitor(0).get("Registered"));

        scan.onDecodeSuccess("VIS1002"); // the decoder read the visitor's QR code
        assertTrue(AppDriver.until(() -> dialog().startsWith("Zhao Min\n1\u4eba\n13900000002")));
    }

    @Test
    public void aWalkInIsQuickRegisteredWithTheChosenIdentityHostAndCheckedTimes() throws Exception {
        Activity scan = visitors();
        AppDriver.click(scan, R.id.btn_guest_quick_register);
        Activity quick = AppDriver.next(scan);
        field(quick, R.id.item_name).setText("\u5b59\u4e3d");
        field(quick, R.id.item_phone).setText("1391234567");
        field(quick, R.id.item_car).setText("\u6d59A88888");
        AppDriver.click(quick, R.id.guest_quick_register_identity_btn);
        // Identity row 1 is Contractor, which is later sent as IdentityID "2".
        pick(1); // Contractor
        TextView master = field(quick, R.id.item_master_name);
        master.setText("\u5f20");
        // The search action looks up hosts matching the typed text, and row 0 is the host sent as
        // MasterID 103.
        master.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pick(0);
        assertTrue(AppDriver.texts(quick).contains("Contractor"));
        assertTrue(AppDriver.texts(quick).contains("Host\n\u5f20\u4f1f\nDepartment\nR&D"));
        // The start is a year after the end, so the third save below fails on the times.
        time(quick, R.id.item_start_time, 1);
        time(quick, R.id.item_end_time, 0);

        // Each save stops at the first failing check: the 10-digit phone, then the plate without
        // its leading character, then the times; the list still holds only the 2 booked visitors.
        AppDriver.click(quick, R.id.title_ic_right);
        assertTrue(AppDriver.toast("Invalid phone number"));
        field(quick, R.id.item_phone).setText("13912345678");
        field(quick, R.id.item_car).setText("A88888");
        AppDriver.click(quick, R.id.title_ic_right);
        assertTrue(AppDriver.toast("Invalid plate number"));
        field(quick, R.id.item_car).setText("\u6d59A88888");
        AppDriver.click(quick, R.id.title_ic_right);
        assertTrue(AppDriver.toast("The end time must be after the start time"));
        assertEquals("nothing sent", 2, visitorsList().size());

        // Swapping the years puts the end after the start, so the save goes through.
        time(quick, R.id.item_start_time, 0);
        time(quick, R.id.item_end_time, 1);
        AppDriver.click(quick, R.id.title_ic_right);
        assertTrue(AppDriver.toast("Registered"));
        // The walk-in is appended after the 2 booked visitors, at index 2.
        Map<String, String> walkIn = visitor(2);
        assertEquals("\u5b59\u4e3d", walkIn.get("VisitorName"));
        assertEquals("the chosen identity is sent", "2", walkIn.get("IdentityID"));
        assertEquals("103", walkIn.get("MasterID"));
        assertEquals("13912345678", walkIn.get("PhoneNumber"));
        assertEquals("\u6d59A88888", walkIn.get("CarNumber"));
        assertNotNull(walkIn.get("Registered"));
    }

    @Test
    public void phoneAndPlateRules() {
        assertTrue(RegExpUtil.isMobilPhoneNumLegal("13912345678"));
        // An empty phone passes, but an empty plate fails.
        assertTrue("no phone is allowed", RegExpUtil.isMobilPhoneNumLegal(""));
        assertFalse(RegExpUtil.isMobilPhoneNumLegal("12912345678"));
        assertFalse(RegExpUtil.isMobilPhoneNumLegal("1391234567"));
        assertFalse(RegExpUtil.isMobilPhoneNumLegal("139-1234-5678"));
        assertTrue(RegExpUtil.isCarNumLegal("\u6d59A88888"));
        assertTrue("a police plate", RegExpUtil.isCarNumLegal("\u6d59A1234\u8b66"));
        assertFalse("eight characters", RegExpUtil.isCarNumLegal("\u6d59AD12345"));
        assertTrue(RegExpUtil.isCarNumLegal("WJ12A3456"));
        assertFalse(RegExpUtil.isCarNumLegal("A88888"));
        assertFalse(RegExpUtil.isCarNumLegal("\u6d59A8888"));
        assertFalse(RegExpUtil.isCarNumLegal("\u6d591A8888"));
        assertFalse(RegExpUtil.isCarNumLegal(""));
    }

    private List<Map<String, String>> visitorsList() {
        // Reads the visitors field of the platform's "visitor" area, the same list registration
        // changes.
        return ReflectionHelpers.getField(platform.areas.get("visitor"), "visitors");
    }

    private Map<String, String> visitor(int i) {
        return visitorsList().get(i);
    }

    private static TextView field(Activity quick, int item) {
        // Each form item is a layout with its own value view under a shared id, so the lookup goes
        // through the item.
        return (TextView) quick.findViewById(item).findViewById(R.id.guest_quick_register_edit_item_value);
    }

    /** Waits for the list dialog, chooses the row and confirms. */
    private static void pick(int row) {
        // Waits until the latest dialog is showing and holds the list, since it opens
        // asynchronously.
        assertTrue(AppDriver.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.widget_listview) != null));
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = (ListView) d.findViewById(R.id.widget_listview);
        // Rows exist only once laid out; the row index serves as both position and id.
        assertTrue(AppDriver.until(() -> list.getChildCount() > row));
        list.performItemClick(list.getChildAt(row), row, row);
        d.findViewById(R.id.ok).performClick();
        AppDriver.idle(0);
    }

    /** Opens the time picker of the field, moves it on by the years and confirms. */
    private static void time(Activity quick, int item, int years) {
        field(quick, item).performClick();
        AppDriver.idle(0);
        Dialog d = ShadowDialog.getLatestDialog();
        WheelView year = (WheelView) d.findViewById(R.id.wheel_visit_year);
        // Moves the year wheel by the given years from its current item.
        year.setCurrentItem(year.getCurrentItem() + years);
        d.findViewById(R.id.visit_time_ok).performClick();
        AppDriver.idle(0);
    }

    private static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives "" when no dialog is showing, so startsWith waits keep polling until the details
        // appear.
        return d == null || !d.isShowing() ? "" : AppDriver.texts(d.getWindow().getDecorView());
    }
}
