/*
 * Drives the app under Robolectric against a PlatformServer that is started before each test and
 * stopped after it, checking the EZVIZ-side features: live view and playback of a cloud camera,
 * and adding a device from a scanned QR code or a typed serial. Each test works through the
 * AppDriver and Live helpers and then polls with AppDriver.until, because the screens update
 * asynchronously. Results are read from the platform's recorded areas, the EzvizAPI and EZOpenSDK
 * singletons, toasts and saved files. Setup clears the EzvizAPI access token by reflection, so a
 * signed-in state seen later has to come from the test itself.
 */
package com.pelnezo.ivms8700.oblatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.live.Live;
import com.pelnezo.ivms8700.platform.PlatformServer;
import com.pelnezo.ivms8700.widget.SimpleInfoInputDialog;
import com.pelnezo.ivms8700.widget.Toolbar.ACTION_ENUM;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizAPI;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** EZVIZ jobs from the launcher: an EZVIZ camera of the platform in live view and playback; adding an EZVIZ device. */
@RunWith(RobolectricTestRunner.class)
public class OblatixTest {

    /**
     * Holds the fake platform the app logs into; it is created in start and stopped in stop, so
     * each test gets its own instance.
     */
    private PlatformServer platform;

    /**
     * Runs before each test; the token is cleared before any screen opens, so the live test's
     * non-null token check can only pass if opening the camera signs in.
     */
    @Before
    public void start() throws Exception {
        // nobody signed in to EZVIZ yet
        ReflectionHelpers.setField(EzvizAPI.getInstance(), "mAccessToken", null);
        // Every test here runs against a platform whose platform.version setting is 2.6.
        platform = AppDriver.platform("platform.version", "2.6");
    }

    @After
    public void stop() {
        // Runs even when a test fails, so a platform is never left running into the next test.
        platform.stop();
    }

    /**
     * Covers three stages in order: live tools, PTZ, then playback by date. The Capture folder
     * reaches two files at the end because the playback capture adds to the one taken in live
     * view.
     */
    @Test
    public void ezvizCameraPlaysLiveWithItsToolsAndPlaysBackByDate() throws Exception {
        Live.sdCard(1000);
        Activity video = Live.openLive(platform, "East Branch", "Warehouse", "Shelf Aisle (EZVIZ)");
        // Start cleared the token, so a non-null token here was obtained by opening this camera.
        assertNotNull("signed in to EZVIZ", EzvizAPI.getInstance().getAccessToken());
        assertEquals("with the platform's account", "ezviz-demo", OblatixBussiness.getIns().getOblatixAccount());
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> playLog = (List<Map<String, Object>>) platform.areas.get("playLog");
        assertTrue(AppDriver.until(() -> !playLog.isEmpty()));
        assertEquals("Shelf Aisle (EZVIZ)", playLog.get(0).get("cameraName"));
        assertEquals(1, playLog.get(0).get("ezFlag"));

        Live.tool(video, ACTION_ENUM.CAPTURE_PIC);
        // A single capture must leave exactly one file in Capture; the second capture is counted
        // at the end of the test.
        assertTrue(AppDriver.until(() -> Live.files("Capture").size() == 1));
        // Record is a toggle: the first tap selects it, the 500 ms sleep lets some footage be
        // written, and the second tap stops it.
        Live.tool(video, ACTION_ENUM.RECORD);
        assertTrue(Live.selected(video, ACTION_ENUM.RECORD));
        Thread.sleep(500);
        Live.tool(video, ACTION_ENUM.RECORD);
        // Thumbnails is expected to reach two files once both a picture and a clip exist.
        assertTrue(AppDriver.until(() -> Live.files("Record").size() == 1 && Live.files("Thumbnails").size() == 2));
        // Sound and voice talk are each switched on and then off, with a wait after every tap
        // because the selected state changes asynchronously.
        for (ACTION_ENUM tool : new ACTION_ENUM[] {ACTION_ENUM.SOUND, ACTION_ENUM.VOICE_TALK}) {
            Live.tool(video, tool);
            assertTrue(tool.name(), AppDriver.until(() -> Live.selected(video, tool)));
            Live.tool(video, tool);
            assertTrue(tool.name(), AppDriver.until(() -> !Live.selected(video, tool)));
        }

        // PTZ through the EZVIZ cloud: a finger moved up turns the camera up
        EZOpenSDK.getInstance().ptzCommands.clear();
        // The command list was cleared above, so the two entries checked below come only from this
        // drag; turning PTZ on shows the pop frame that receives the touches.
        Live.tool(video, ACTION_ENUM.PTZ);
        View frame = Live.windows(video).getCurHandlePlayItemContainer().getPTZPopFrame();
        // Touches start at the frame's centre, and the 60-pixel move toward the top is what
        // selects the Up command.
        int[] c = Live.centre(frame);
        Live.touch(video, MotionEvent.ACTION_DOWN, c[0], c[1]);
        Live.touch(video, MotionEvent.ACTION_MOVE, c[0], c[1] - 60);
        // Not asserted: it only waits for START before the finger lifts, so START and STOP are
        // recorded in that order.
        AppDriver.until(() -> EZOpenSDK.getInstance().ptzCommands.size() == 1);
        Live.touch(video, MotionEvent.ACTION_UP, c[0], c[1] - 60);
        assertTrue(AppDriver.until(() -> EZOpenSDK.getInstance().ptzCommands.size() == 2));
        // D12345678 is the camera serial carried in each command; a move sends START and the
        // release sends STOP.
        assertEquals(List.of("D12345678 EZPTZCommandUp EZPTZActionSTART", "D12345678 EZPTZCommandUp EZPTZActionSTOP"),
                EZOpenSDK.getInstance().ptzCommands);
        // A second tap turns PTZ off before the playback tab is opened.
        Live.tool(video, ACTION_ENUM.PTZ);

        // playback: today's recordings are listed and the first plays; another day lists its own
        Live.clickText(video, "Playback");
        // The file list view exists only after the playback tab opens, so it is waited for before
        // the cast.
        assertTrue(AppDriver.until(() -> video.findViewById(R.id.oblatix_playback_file_list) != null));
        ListView files = (ListView) video.findViewById(R.id.oblatix_playback_file_list);
        assertTrue(AppDriver.until(() -> files.getCount() > 0 && AppDriver.texts(video.findViewById(R.id.oblatix_playback_info)).isEmpty()));
        // Today's first entry covers the first hour of the day.
        assertEquals("00:00:00 - 01:00:00", files.getItemAtPosition(0));
        AppDriver.click(video, R.id.oblatix_playback_date);
        Calendar day = Calendar.getInstance();
        // Going three days back makes the date differ from today, so the list has to reload.
        day.add(Calendar.DAY_OF_MONTH, -3);
        // Clicking the date view should show a DatePickerDialog, which Robolectric reports as the
        // latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The chosen day lists 24 entries.
        assertTrue(AppDriver.until(() -> files.getCount() == 24));
        // %tF formats the Calendar as yyyy-MM-dd, for example 2024-05-02, which must equal the
        // date view's text.
        assertEquals(String.format("%tF", day), AppDriver.texts(video.findViewById(R.id.oblatix_playback_date)).trim());
        // Clicks an entry of the new day's list; the info text must clear again, meaning that
        // entry plays.
        files.performItemClick(files.getChildAt(0), 5, 5);
        assertTrue(AppDriver.until(() -> AppDriver.texts(video.findViewById(R.id.oblatix_playback_info)).isEmpty()));
        AppDriver.click(video, R.id.oblatix_playback_capture);
        // A capture during playback is confirmed by a toast and brings Capture to two files: one
        // from live view and one from here.
        assertTrue(AppDriver.until(() -> "Picture saved".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, Live.files("Capture").size());
    }

    /** Shows the QR code of the text to the scan screen's camera. */
    private static void scan(Activity scan, String text) throws Exception {
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.oblatix_scan_preview);
        // The fake holder never creates a surface on its own, so each registered callback is told
        // the surface exists; this is what lets the screen set up mCamera, which is read next.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is a square whose side is the preview height, so it fits inside a wider frame;
        // for example, a 640x480 preview gives a 480x480 code.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // A YUV 4:2:0 frame holds width*height luminance bytes followed by half as many chroma
        // bytes; for 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] yuv = new byte[size.width * size.height * 3 / 2];
        // Filling every byte with 255 makes the whole frame start out white.
        Arrays.fill(yuv, (byte) 255);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.height; x++) {
                if (code.get(x, y)) {
                    // Each dark module sets luminance 0 at row y, column x. Rows are size.width
                    // bytes apart and x stays below the height, so the code sits in the frame's
                    // left-hand square.
                    yuv[y * size.width + x] = 0;
                }
            }
        }
        // Hands the frame to the screen's preview callback as if the camera had produced it.
        shadowOf(camera).invokePreviewCallback(yuv);
    }

    /**
     * The QR payload's second line is the serial shown on the account and Wi-Fi screens, and its
     * third is the code that the typed-serial test has to enter by hand. Pressing OK on the Wi-Fi
     * screen closes it and adds the device.
     */
    @Test
    public void ezvizDeviceIsAddedFromItsQrCodeThenItsWifiIsSetUp() throws Exception {
        Activity home = AppDriver.login(platform, "admin", "Admin12345");
        // Not asserted: it waits for the home screen to show Video before More is used.
        AppDriver.until(() -> AppDriver.texts(home).contains("Video"));
        Activity scan = AppDriver.openMoreRow(home, R.id.rl_qrcode_oblatix);
        scan(scan, "www.ezviz.example\nD98765432\nABCDEF\nCS-C2C-31WFR");
        Activity accounts = AppDriver.awaitNext(scan);
        assertTrue(AppDriver.until(() -> AppDriver.texts(accounts).contains("ezviz-demo")));
        assertTrue(AppDriver.texts(accounts).contains("D98765432"));
        ListView list = (ListView) accounts.findViewById(R.id.listview_oblatix_accounts);
        // The first account row is picked before logging in, as in typeSerial below.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppDriver.click(accounts, R.id.btn_login_to_oblatix_account);
        Activity wifi = AppDriver.awaitNext(accounts);
        assertTrue(AppDriver.texts(wifi).contains("D98765432"));
        AppDriver.type(wifi, R.id.edt_oblatix_wifi_ssid, "HomeNet");
        AppDriver.click(wifi, R.id.btn_oblatix_wifi_ok);
        // The Wi-Fi screen finishing is what signals the add has completed before the toast and
        // status are read.
        assertTrue(AppDriver.until(wifi::isFinishing));
        assertEquals("Camera added successfully", ShadowToast.getTextOfLatestToast());
        // After the add, EzvizAPI reports status 1 for this serial under the first argument 1.
        assertEquals(1, EzvizAPI.getInstance().getCameraInfo(1, "D98765432").getStatus());
    }

    /** Opens the add-device screen from More, types the serial, picks the account and logs in; returns the account screen. */
    private static Activity typeSerial(Activity home, String serial) throws Exception {
        Activity scan = AppDriver.openMoreRow(home, R.id.rl_qrcode_oblatix);
        AppDriver.type(scan, R.id.edt_oblatix_serial_no, serial);
        AppDriver.click(scan, R.id.btn_oblatix_serial_no_ok);
        Activity accounts = AppDriver.awaitNext(scan);
        // Not asserted here; callers check the outcome through the dialogs and toasts that follow
        // the login.
        AppDriver.until(() -> AppDriver.texts(accounts).contains("ezviz-demo"));
        ListView list = (ListView) accounts.findViewById(R.id.listview_oblatix_accounts);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppDriver.click(accounts, R.id.btn_login_to_oblatix_account);
        return accounts;
    }

    /**
     * A typed serial carries no verify code, so the app asks for one. An empty code is refused,
     * the right code adds the device, and adding the same serial a second time is refused.
     */
    @Test
    public void typedSerialAsksTheVerifyCodeAndADeviceIsAddedOnce() throws Exception {
        Activity home = AppDriver.login(platform, "admin", "Admin12345");
        AppDriver.until(() -> AppDriver.texts(home).contains("Video"));
        typeSerial(home, "D55555555");
        assertTrue(AppDriver.until(() -> ShadowDialog.getLatestDialog() instanceof SimpleInfoInputDialog));
        Dialog code = ShadowDialog.getLatestDialog();
        // Confirming with the field still empty gives the failure toast, and the same dialog is
        // then used for the retry.
        code.findViewById(R.id.confirm_btn).performClick();
        assertEquals("Failed to set the verification code", ShadowToast.getTextOfLatestToast());
        ((EditText) code.findViewById(R.id.et_pwd)).setText("ABCDEF");
        code.findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppDriver.until(() -> "Camera added successfully".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, EzvizAPI.getInstance().getCameraInfo(1, "D55555555").getStatus());

        // The same serial goes through the whole flow again; this time it must end in the
        // already-added toast instead of a second add.
        typeSerial(home, "D55555555");
        assertTrue(AppDriver.until(() -> "The device has been added by you".equals(ShadowToast.getTextOfLatestToast())));
    }
}
