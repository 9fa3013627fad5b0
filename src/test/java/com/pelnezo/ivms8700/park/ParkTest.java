/*
 * Exercises the parking search screen end to end under Robolectric. A typed plate known to the
 * platform shows its details in a dialog whose phone icon starts a dial intent, while an unknown
 * plate gives a toast. A plate read by GetCarNumActivity comes back as an activity result and is
 * searched the same way. The scanner's surface callbacks are called by hand to act out a pause and
 * resume, and the recognised text is passed straight to JnicallBack.
 */
package com.pelnezo.ivms8700.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.platform.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Parking: a car searched by a typed or scanned plate. */
@RunWith(RobolectricTestRunner.class)
public class ParkTest {

    /**
     * Assigned at the start of the test, so that stop can shut the platform down afterwards.
     */
    private PlatformServer platform;

    @After
    public void stop() {
        platform.stop();
    }

    @Test
    public void aCarIsFoundByATypedOrScannedPlateAndItsOwnerDialled() throws Exception {
        platform = AppDriver.platform("platform.version", "2.6");
        Activity home = AppDriver.login(platform, "admin", "Admin12345");
        // Gives the home screen a second to load before Vehicle is opened.
        AppDriver.idle(1000);
        Activity search = AppDriver.openModule(home, "Vehicle");

        AppDriver.type(search, R.id.edt_car_num, "\u6d59A12345");
        AppDriver.click(search, R.id.btn_car_search);
        // The dialog lists the found vehicle's details one per line; the last line is the number
        // the phone icon dials.
        assertTrue(AppDriver.until(() -> dialog().contains("\u6d59A12345\nFixed vehicle\nLi Lei\n3-1-502\n13800000001")));
        ShadowDialog.getLatestDialog().findViewById(R.id.img_phone).performClick();
        // The dial intent is taken from the activities the application started, and must carry the
        // owner's number as a tel: URI.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
        // Dismissing makes dialog() return empty until a new dialog shows, so later waits cannot
        // match this one.
        ShadowDialog.getLatestDialog().dismiss();

        AppDriver.type(search, R.id.edt_car_num, "\u6d59Z99999");
        AppDriver.click(search, R.id.btn_car_search);
        assertTrue(AppDriver.toast("No vehicle found for this plate"));

        AppDriver.click(search, R.id.btn_car_scan);
        // Peeked rather than taken, so the request intent is still available to hand back with the
        // result later.
        ShadowActivity.IntentForResult scanning = shadowOf(search).peekNextStartedActivityForResult();
        GetCarNumActivity scan = (GetCarNumActivity) AppDriver.next(search);
        // the screen is paused and resumed: its camera surface goes and comes back, and the scan goes on
        SurfaceHolder holder = ((SurfaceView) scan.findViewById(R.id.capture_preview)).getHolder();
        scan.surfaceCreated(holder);
        scan.surfaceChanged(holder, PixelFormat.RGBA_8888, 640, 480);
        scan.surfaceDestroyed(holder);
        scan.surfaceCreated(holder);
        scan.surfaceChanged(holder, PixelFormat.RGBA_8888, 640, 480);
        // mCamera is read after the second surfaceCreated, so the check sees the camera the
        // resumed screen is actually using.
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        assertTrue("the camera was released on resume: the scan never went on", camera != null && shadowOf(camera).isPreviewing());
        scan.JnicallBack("\u84dd\u6d59B67890"); // the recogniser reads the plate's colour first
        // A short idle lets the screen set its result and finish.
        AppDriver.idle(100);
        assertTrue(scan.isFinishing());
        // Robolectric does not deliver results on its own, so the scan screen's result code and
        // intent are handed to the search screen together with the request peeked earlier.
        shadowOf(search).receiveResult(scanning.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // The dialog shows the plate without the first character passed to JnicallBack, so the
        // colour read first is dropped before the search.
        assertTrue(AppDriver.until(() -> dialog().contains("\u6d59B67890\nFixed vehicle\nHan Meimei")));
    }

    /**
     * Returns the text of the latest dialog's whole window, or empty when there is none or it is
     * no longer showing, so a dismissed dialog never satisfies a wait.
     */
    private static String dialog() {
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing() ? ""
                : AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }
}
