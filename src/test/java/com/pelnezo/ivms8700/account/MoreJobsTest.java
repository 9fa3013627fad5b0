/*
 * Logs in through AppDriver against a PlatformServer and works through the More tab's rows:
 * password change, update check and download, logout, session expiry, stream quality, about and
 * log sending, plus the push registration after login. Each test starts from
 * AppDriver.freshInstall, and home() builds the platform with the given settings and returns the
 * screen reached after logging in as admin. kept() reads the shared maps, sets and counters the
 * platform fills as the app calls it, and tests poll them with AppDriver.until because the app
 * updates them in the background. After each test the push service is destroyed only if that test
 * built it, and then the platform is stopped.
 */
package com.pelnezo.ivms8700.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.androidpn.NotificationService;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.home.HomeTabActivity;
import com.pelnezo.ivms8700.live.ConstantLive;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.platform.PlatformServer;
import com.pelnezo.ivms8700.update.UpdateBusiness;
import com.pelnezo.ivms8700.update.UpdateDialog;

import java.io.File;
import java.net.Socket;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The More tab's jobs (password, update, logs, stream, about, logout) and the push registration after login. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    private PlatformServer platform;
    /**
     * Only the push test builds this; in every other test it stays null, which stop() checks
     * before destroying it.
     */
    private ServiceController<NotificationService> service;

    @Before
    public void install() {
        // Runs before any platform or launch in the test, so each test begins from a fresh
        // install.
        AppDriver.freshInstall();
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        platform.stop();
    }

    /**
     * The settings are passed unchanged to AppDriver.platform; the activity returned is the one
     * AppDriver.login ends on, which the tests use as the home screen.
     */
    private Activity home(String... settings) throws Exception {
        platform = AppDriver.platform(settings);
        return AppDriver.login(platform, "admin", "Admin12345");
    }

    @SuppressWarnings("unchecked")
    private <T> T kept(String name) {
        return (T) platform.areas.get(name);
    }

    private static String clickAndToast(Activity activity, int id) {
        // Clearing earlier toasts makes the wait end on this click's toast; String.valueOf turns
        // the CharSequence into a String.
        ShadowToast.reset();
        AppDriver.click(activity, id);
        AppDriver.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changingThePasswordRefusesAWrongOldOne_thenOnlyTheNewOneLogsIn() throws Exception {
        Activity change = AppDriver.openMoreRow(home(), R.id.rl_pswd_change);
        AppDriver.type(change, R.id.edt_pswd_origin, "Admin00000");
        AppDriver.type(change, R.id.edt_pswd_new, "Admin54321");
        AppDriver.type(change, R.id.edt_pswd_new_repeat, "Admin54321");
        // A wrong current password is refused with this literal text and leaves the change screen
        // open.
        assertEquals("The current password is wrong", clickAndToast(change, R.id.title_operation));
        assertNull(shadowOf(change).getNextStartedActivity());

        AppDriver.type(change, R.id.edt_pswd_origin, "Admin12345");
        AppDriver.click(change, R.id.title_operation);
        Activity login = AppDriver.awaitNext(change);
        assertTrue(login instanceof LoginActivity);
        AppDriver.until(() -> change.getString(R.string.change_pswd_success_and_relogin).equals(ShadowToast.getTextOfLatestToast()));
        // Gives the login form time to settle before checking that its password field was emptied.
        AppDriver.idle(2000);
        assertEquals("", ((EditText) login.findViewById(R.id.edt_psw)).getText().toString());
        AppDriver.type(login, R.id.edt_psw, "Admin12345");
        // Once the change is saved, the old password is refused and only the new one reaches home.
        assertEquals(login.getString(R.string.pswErr), clickAndToast(login, R.id.but_login));
        AppDriver.type(login, R.id.edt_psw, "Admin54321");
        AppDriver.click(login, R.id.but_login);
        assertTrue(AppDriver.awaitNext(login) instanceof HomeTabActivity);
    }

    @Test
    public void anOfferedUpdateShowsAtLoginAndInMore_confirmingDownloadsThePackage_whichFailsThePackageCheck() throws Exception {
        // Version 1.1 is newer than the app's 1.0 shown on the about screen, so the platform
        // offers an update at login.
        platform = AppDriver.platform("platform.appVersion", "1.1");
        Activity login = AppDriver.launch();
        AppDriver.idle(3000);
        AppDriver.setServer(login, platform.host(), platform.port());
        AppDriver.type(login, R.id.edt_name, "admin");
        AppDriver.type(login, R.id.edt_psw, "Admin12345");
        AppDriver.click(login, R.id.but_login);
        assertTrue(AppDriver.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("V1.1\nVersion 1.1: fixes and improvements.\nLater\nUpdate\n", AppDriver.texts(offer.getWindow().getDecorView()));
        // Choosing Later dismisses the offer, and the login continues to home.
        offer.findViewById(R.id.dialog_cancel_btn).performClick();
        Activity home = AppDriver.awaitNext(login);
        assertTrue(home instanceof HomeTabActivity);

        // The update row starts no activity, so openMoreRow returns null; instead it runs a check
        // that shows a second UpdateDialog, distinct from the first.
        assertNull(AppDriver.openMoreRow(home, R.id.rl_check_update));
        assertTrue(AppDriver.until(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog() instanceof UpdateDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        AtomicInteger downloads = kept("account.downloads");
        // account.downloads counts package requests; the wait needs exactly one download and the
        // download task to have finished.
        assertTrue(AppDriver.until(() -> downloads.get() == 1 && !UpdateBusiness.getIns().isDownloadTaskRunning()));
        assertFalse("the package that is no app of the same signature is deleted",
                new File(UpdateBusiness.getIns().getLocalSaveDir(), "ivms_8700_newVersion.apk").exists());
        // No activity is started to install the deleted package.
        assertNull("and not installed", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anUpdateOfferAnsweredAfterTheAppWasLeftShowsNoDialog() throws Exception {
        Activity home = home();
        // Set after login, so the login's own check sees no update and only the More check finds
        // version 1.1.
        platform.settings.put("platform.appVersion", "1.1");
        assertNull(AppDriver.openMoreRow(home, R.id.rl_check_update));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is cancelled while the check may still be waiting for its answer.
        progress.cancel();
        // Two back presses are needed for home to finish, as the assertion below checks.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        // Lets any late answer to the check arrive; it must not show an update offer once the app
        // has been left.
        AppDriver.idle(2000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void afterLoginThePushServiceRegisters_sendsItsToken_registersWithTheMag_andKeepsItsConnection() throws Exception {
        home();
        Map<String, String> devices = kept("account.pushDevices");
        Map<String, String> tokens = kept("account.tokens");
        Set<String> mags = kept("account.magClients");
        Map<String, Socket> connections = kept("account.pushConnections");
        // Registration is complete once the MAG set is non-empty, a token is recorded for admin
        // and Config holds a positive XMPP port.
        assertTrue(AppDriver.until(() -> !mags.isEmpty() && tokens.containsKey("admin") && Config.getIns().getXMPPPort() > 0));
        String device = Config.getIns().getDeviceId();
        assertEquals("admin", devices.get(device));
        assertEquals(device, tokens.get("admin"));
        assertTrue(mags.contains(device));

        // Robolectric records the service start but does not run it, so the service is built from
        // that same intent and started with flags 0 and start id 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        assertTrue(AppDriver.until(() -> connections.containsKey(device)));
        Socket first = connections.get(device);
        // Closing the platform's side of the socket drops the connection; a new, different Socket
        // under the same device id shows that the service reconnected.
        first.close();
        assertTrue("reconnected after the drop", AppDriver.until(() -> connections.containsKey(device) && connections.get(device) != first));
    }

    @Test
    public void logoutLeavesThePushServerTheMagAndThePlatform_andShowsTheLoginFormWithoutPassword() throws Exception {
        Activity home = home();
        Map<String, String> devices = kept("account.pushDevices");
        Set<String> mags = kept("account.magClients");
        // Waiting for the MAG registration first ensures that the check below sees an actual
        // removal, not a registration that never happened.
        AppDriver.until(() -> !mags.isEmpty());
        AppDriver.click(home, R.id.lin_navi_more);
        AppDriver.idle(500);
        AppDriver.click(home, R.id.btn_eixt);
        // Logout asks for confirmation in a dialog before leaving.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        Activity login = AppDriver.next(home);
        assertTrue(login instanceof LoginActivity);
        // Logout removes the device from the push server, the client from the MAG set and every
        // platform session.
        assertTrue(AppDriver.until(() -> devices.isEmpty() && mags.isEmpty() && platform.sessions.isEmpty()));
        assertEquals(login.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        AppDriver.idle(2000);
        // The form keeps the user name but shows no password text.
        assertEquals("Server settings\nadmin\nLog in\n", AppDriver.texts(login));
        assertFalse(Config.getIns().isAutoLogin());
    }

    @Test
    public void anExpiredSessionLeadsBackToTheLoginForm() throws Exception {
        Activity home = home();
        // Emptying the platform's sessions invalidates the app's session, so the next request is
        // answered as timed out.
        platform.sessions.clear();
        Activity change = AppDriver.openMoreRow(home, R.id.rl_pswd_change);
        AppDriver.type(change, R.id.edt_pswd_origin, "Admin12345");
        AppDriver.type(change, R.id.edt_pswd_new, "Admin54321");
        AppDriver.type(change, R.id.edt_pswd_new_repeat, "Admin54321");
        AppDriver.click(change, R.id.title_operation);
        assertTrue(AppDriver.awaitNext(change) instanceof LoginActivity);
        // showedToast checks every toast shown, not only the latest one.
        assertTrue(ShadowToast.showedToast(change.getString(R.string.session_time_out)));
        assertTrue(change.isFinishing());
        // A timed-out session clears the saved password and turns off auto-login.
        assertEquals("", Config.getIns().getPsw());
        assertFalse(Config.getIns().isAutoLogin());
    }

    @Test
    public void theChosenStreamQualityIsSavedShownInMore_andUsedByTheLiveView() throws Exception {
        Activity home = home();
        Activity stream = AppDriver.openMoreRow(home, R.id.rl_stream);
        // Standard quality is selected on a fresh install.
        assertTrue(((RadioButton) stream.findViewById(R.id.rb_standard)).isChecked());
        stream.findViewById(R.id.rb_fluent).performClick();
        AppDriver.idle(100);
        assertTrue(stream.isFinishing());
        // The fluent choice is stored as 2 and also shown on the More page.
        assertEquals(2, Config.getIns().getStreamType());
        assertEquals(home.getString(R.string.kQualityFluent) + "\n", AppDriver.texts(home.findViewById(R.id.tv_stream_type)));
        ConstantLive.STREAM_TYPE = 1;   // its value at a process start
        AppDriver.click(home, R.id.lin_navi_control);
        AppDriver.idle(100);
        // Opening the live view copies the saved quality into ConstantLive.STREAM_TYPE, changing
        // it from the 1 set above to 2.
        AppDriver.openModule(home, "Video");
        assertEquals("the live view starts with it", 2, ConstantLive.STREAM_TYPE);
    }

    @Test
    public void aboutShowsTheNameVersionAndBuildDate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calendar installed = Calendar.getInstance();
        installed.set(2025, Calendar.MARCH, 1, 12, 0);
        // Fixing the package's lastUpdateTime makes the build text on the about screen
        // predictable, since that text is formed from this time.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = installed.getTimeInMillis();
        Activity about = AppDriver.openMoreRow(home(), R.id.rl_about);
        assertEquals("Back\nAbout\niVMS-8700\nVersion 1.0 build20250301\n", AppDriver.texts(about));
    }

    @Test
    public void withLoggingOnTheLogFileIsWritten_andSendingZipsItForAMailApp() throws Exception {
        // Set before login, so storage reports as mounted while the log is written and zipped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity home = home();
        Activity logs = AppDriver.openMoreRow(home, R.id.rl_check_logs);
        // Ticking the box turns logging on and saves that in Config.
        logs.findViewById(R.id.cb_log_type_set).performClick();
        assertTrue(Config.getIns().IsLogCheck());
        // Opening the row again after logging is on writes the SendLogsActivity onResume line that
        // is looked for in the zip below.
        logs = AppDriver.openMoreRow(home, R.id.rl_check_logs);
        AppDriver.click(logs, R.id.rl_email_log);
        // Sending starts a chooser that wraps an ACTION_SEND intent carrying the zip's Uri as
        // EXTRA_STREAM.
        Intent chooser = shadowOf(logs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        try (ZipFile file = new ZipFile(zip.getPath())) {
            String log = new String(file.getInputStream(file.getEntry("log/log.txt")).readAllBytes(), "UTF-8");
            // If the check fails, the whole log is given as the message.
            assertTrue(log, log.contains("SendLogsActivity: onResume"));
        }
    }
}
