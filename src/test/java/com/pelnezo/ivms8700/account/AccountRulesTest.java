/*
 * Checks the rules under the account screens, mostly without a running screen: server address
 * syntax, password strength levels, capturing and storing gesture patterns, the server address
 * history, reading the platform version, the module grid for each platform version, file download,
 * how a failed update is reported and the session-expired answer. Several tests share static
 * singletons (Config, Constants.VERSION, LoginBusiness, ModelAccessController). So tests that
 * depend on stored settings start with AppDriver.freshInstall(), and the grid test puts the
 * platform version back when it ends. The download and update tests start a local platform server
 * and stop it in a finally block, so a failed assertion does not leave it running.
 */
package com.pelnezo.ivms8700.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.framework.utils.RegexUtil;
import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBackJson;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.login.LoginBusiness;
import com.pelnezo.ivms8700.login.PswdLevelBusiness;
import com.pelnezo.ivms8700.map.MapStaticRootActivity;
import com.pelnezo.ivms8700.modelaccess.ModelAccessController;
import com.pelnezo.ivms8700.modelaccess.bean.WorkshopModelInfo;
import com.pelnezo.ivms8700.platform.PlatformServer;
import com.pelnezo.ivms8700.update.UpdateBusiness;
import com.pelnezo.ivms8700.update.UpdateDialog;
import com.pelnezo.ivms8700.update.bean.UpdateInfoResponse;
import com.pelnezo.ivms8700.util.HttpDownloader;
import com.pelnezo.ivms8700.util.PatternLockUtils;
import com.pelnezo.ivms8700.util.PatternUtils;
import com.pelnezo.ivms8700.widget.PasswordLevelView.Level;
import com.pelnezo.ivms8700.widget.PatternView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the account jobs rest on: address and password checks, gesture patterns, versions, modules, downloads. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void aServerAddressIsAnIpv4AddressOrAHostName() {
        // Valid addresses are either dotted quads whose parts run from 0 to 255, both ends
        // included, or host names made of letters, digits and inner hyphens, with or without dots.
        for (String good : new String[] {"127.0.0.1", "0.0.0.0", "255.255.255.255", "server.example", "vms-01.corp.example", "host"}) {
            assertTrue(good, RegexUtil.regexAdderss(good));
        }
        // Refused: a part above 255, three or five parts, a hyphen at the start or end of a label,
        // an empty label, a space, a URL scheme and the empty string.
        for (String bad : new String[] {"256.1.1.1", "1.2.3", "1.2.3.4.5", "-host", "host-.example", "a..b", "my host", "http://host", ""}) {
            assertFalse(bad, RegexUtil.regexAdderss(bad));
        }
    }

    @Test
    public void thePasswordLevelCountsTheKindsOfCharactersAndRefusesNamesAndShortOnes() {
        PswdLevelBusiness rule = PswdLevelBusiness.getIns();
        // Each of these is expected to rate DANGEROUS for user "Admin123": a seven-character
        // password even with four kinds of characters, an eight-character password of a single
        // kind, the user name itself and the user name reversed.
        for (String risky : new String[] {"Ab1@xyz", "12345678", "abcdefgh", "ABCDEFGH", "@#$%^&*(", "Admin123", "321nimdA"}) {
            assertEquals(risky, Level.DANGEROUS, rule.calculatePswdLevel("Admin123", risky));
        }
        // Two kinds out of digits, lower case, upper case and symbols give LOW when the pair is
        // digits with letters of one case.
        assertEquals(Level.LOW, rule.calculatePswdLevel("admin", "abcd1234"));
        assertEquals(Level.LOW, rule.calculatePswdLevel("admin", "ABCD1234"));
        // Two kinds give MID when the pair is digits with symbols, letters with symbols, or lower
        // with upper case.
        for (String mid : new String[] {"1234@#$%", "ABCD@#$%", "abcd@#$%", "abcdEFGH"}) {
            assertEquals(mid, Level.MID, rule.calculatePswdLevel("admin", mid));
        }
        // Three kinds give HIGH, whether upper case, lower case and digits, or lower case, digits
        // and symbols.
        assertEquals(Level.HIGH, rule.calculatePswdLevel("admin", "Abcd1234"));
        assertEquals(Level.HIGH, rule.calculatePswdLevel("admin", "abc123@#"));
        // Levels 0, 1 and 2 map to these English names, the same ones the password change screen
        // shows.
        assertEquals("Weak Medium Strong", rule.getLevelStrByValue(0) + " " + rule.getLevelStrByValue(1) + " " + rule.getLevelStrByValue(2));
    }

    @Test
    public void aDrawnPatternTakesTheDotsPassedOver_andIsKeptPerUserAndServer() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The touch points below assume that the 300 by 300 layout splits into 100-pixel cells,
        // which puts the dot centres at 50, 150 and 250.
        PatternView view = new PatternView(activity, null);
        view.layout(0, 0, 300, 300);
        final List<PatternView.Cell> drawn = new ArrayList<PatternView.Cell>();
        // Only onPatternDetected collects cells, so drawn holds the finished pattern once the
        // finger lifts.
        view.setOnPatternListener(new PatternView.OnPatternListener() {
            public void onPatternStart() {
            }

            public void onPatternCleared() {
            }

            public void onPatternCellAdded(List<PatternView.Cell> pattern) {
            }

            public void onPatternDetected(List<PatternView.Cell> pattern) {
                drawn.addAll(pattern);
            }
        });
        int[][] points = {{50, 50}, {250, 50}, {250, 250}, {50, 250}};   // dots 0, 2, 8, 6 (and 0 again)
        // The loop runs one step past the last point so that i % points.length wraps back to the
        // first point, dragging from dot 6 back to dot 0.
        for (int i = 0; i <= points.length; i++) {
            int[] p = points[i % points.length];
            view.onTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, p[0], p[1], 0));
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The view adds the dots passed over between touched ones (1 between 0 and 2, 5 between 2
        // and 8, 7 between 8 and 6), while the drag back to dot 0 adds nothing, giving "0125876";
        // stringToPattern is the inverse.
        assertEquals("0125876", PatternUtils.patternToString(drawn));
        assertEquals(drawn, PatternUtils.stringToPattern("0125876"));

        // Starts from a fresh install, then sets the user and the server before saving, because
        // the saved pattern is kept per user name and server address.
        AppDriver.freshInstall();
        Config.getIns().setName("admin");
        Config.getIns().setServerAddr("http://10.1.1.1:80");
        PatternLockUtils.setPattern(drawn);
        assertTrue(PatternLockUtils.isPatternCorrect(PatternUtils.stringToPattern("0125876")));
        assertFalse(PatternLockUtils.isPatternCorrect(PatternUtils.stringToPattern("6785210")));
        // Patterns are compared through their SHA-1 string, so the same dots in reverse order must
        // hash differently.
        assertNotEquals(PatternUtils.patternToSha1String(drawn), PatternUtils.patternToSha1String(PatternUtils.stringToPattern("6785210")));
        // A different server address, or a different user on the same server, finds no pattern;
        // back as admin on the first server, clearPattern removes it.
        Config.getIns().setServerAddr("http://10.1.1.2:80");
        assertFalse(PatternLockUtils.hasPattern());
        Config.getIns().setServerAddr("http://10.1.1.1:80");
        Config.getIns().setName("guest");
        assertFalse(PatternLockUtils.hasPattern());
        Config.getIns().setName("admin");
        PatternLockUtils.clearPattern();
        assertFalse(PatternLockUtils.hasPattern());
    }

    @Test
    public void pastServerAddressesAreKeptOnceEach() {
        AppDriver.freshInstall();
        // Adding an address already in the history, like the second "server.example", does not add
        // it again, and the kept order is that of first addition.
        for (String addr : new String[] {"server.example", "127.0.0.1", "", "server.example", "10.0.0.2"}) {
            Config.getIns().setServerAddrs(addr);
        }
        List<String> kept = new ArrayList<String>(java.util.Arrays.asList(Config.getIns().getServerAddrs()));
        kept.remove("");   // the list starts with an empty entry, which the history screen leaves out
        assertEquals(java.util.Arrays.asList("server.example", "127.0.0.1", "10.0.0.2"), kept);
    }

    @Test
    public void thePlatformVersionIsReadFromTheBaseSystemsEntry() {
        LoginBusiness login = LoginBusiness.getIns();
        // Only the entry with subSystemCode 0 sets the version, and "V2.6.1" becomes "2.6": the
        // leading V and the third part are dropped.
        login.analystVersionInfo("{\"version\":[{\"subSystemCode\":1,\"subSystemVersion\":\"V2.4.0\"},"
                + "{\"subSystemCode\":0,\"subSystemVersion\":\"V2.6.1\"}]}");
        assertEquals("2.6", Constants.VERSION);
        // Without a code 0 entry the version is "2.0", and text that is not JSON leaves it at
        // "2.0".
        login.analystVersionInfo("{\"version\":[{\"subSystemCode\":1,\"subSystemVersion\":\"V2.4.0\"}]}");
        assertEquals("2.0", Constants.VERSION);
        login.analystVersionInfo("not json");
        assertEquals("2.0", Constants.VERSION);
        // The string returned by getVersionString, parsed back in, is expected to give "2.1".
        login.analystVersionInfo(login.getVersionString());
        assertEquals("2.1", Constants.VERSION);
    }

    /**
     * Sets the platform version to the given one plus ".0" through a code 0 entry, loads the
     * module list for the platform id and returns the module names in grid order. Modules that
     * open MapStaticRootActivity are marked " (static)".
     */
    private static List<String> grid(String version, int platformId, String models) {
        LoginBusiness.getIns().analystVersionInfo("{\"version\":[{\"subSystemCode\":0,\"subSystemVersion\":\"V" + version + ".0\"}]}");
        ModelAccessController.getIns().analystWorkshopModelInfo(platformId, "{\"model\":" + models + "}");
        List<String> names = new ArrayList<String>();
        for (WorkshopModelInfo info : ModelAccessController.getIns().getWorkshopModelList()) {
            names.add(info.getName() + (info.getTargetActivity() == MapStaticRootActivity.class ? " (static)" : ""));
        }
        return names;
    }

    @Test
    public void theHomeGridShowsTheListedModulesThePlatformVersionAllows() {
        // A list of eight subsystem codes, each with its function codes; the same list is read
        // under two platform versions.
        String models = "[{\"subSystemCode\":1,\"functionCode\":\"1,2\"},{\"subSystemCode\":4,\"functionCode\":\"1\"},"
                + "{\"subSystemCode\":5,\"functionCode\":\"1,2,3\"},{\"subSystemCode\":6,\"functionCode\":\"1\"},"
                + "{\"subSystemCode\":7,\"functionCode\":\"1\"},{\"subSystemCode\":8,\"functionCode\":\"1\"},"
                + "{\"subSystemCode\":9,\"functionCode\":\"1\"},{\"subSystemCode\":10,\"functionCode\":\"2\"}]";
        // Under 2.3 the grid holds six modules: it starts with Video, ends with the static map and
        // has no Alarm.
        List<String> old = grid("2.3", 8720, models);
        assertEquals(old.toString(), 6, old.size());
        assertEquals("Video", old.get(0));
        assertEquals("Map (static)", old.get(5));
        assertFalse(old.contains("Alarm"));
        // Under 2.6 the same list gives only four modules, and Alarm is one of them.
        List<String> recent = grid("2.6", 8720, models);
        assertEquals(recent.toString(), 4, recent.size());
        assertTrue(recent.contains("Alarm"));
        assertEquals(old.get(4), recent.get(1));   // parking stays, the three chain-store modules go
        // analystVersionInfo writes the static Constants.VERSION, which other tests read, so the
        // initial platform version is put back here.
        Constants.initPlatformVersion();
    }

    @Test
    public void theDownloaderSavesThePackageWithItsProgress_andFailsOnAMissingOne() throws Exception {
        PlatformServer platform = AppDriver.platform();
        try {
            File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
            final List<Integer> progress = new ArrayList<Integer>();
            HttpDownloader downloader = new HttpDownloader();
            downloader.setDownloadProgressNotifer(new HttpDownloader.IDownloadProgressNotifer() {
                public void notifyDownloadProgress(int percent) {
                    progress.add(percent);
                }
            });
            String base = "http://" + platform.host() + ":" + platform.port();
            // downFile returns 0 after writing the package into dir under the given name, and its
            // last reported progress is 100.
            assertEquals(0, downloader.downFile(base + "/update/ivms8700.apk", dir.getPath(), "a.apk"));
            assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
            assertTrue(new File(dir, "a.apk").length() > 0);
            progress.clear();
            // A path the server does not have makes downFile return -1 and report no progress at
            // all.
            assertEquals(-1, downloader.downFile(base + "/update/missing.apk", dir.getPath(), "b.apk"));
            assertTrue(progress.isEmpty());
        } finally {
            platform.stop();
        }
    }

    /**
     * Hands the update business an offer shaped like the platform's XML answer: a new version
     * exists, with the given download URL and force flag. The parser turns it into an
     * UpdateInfoResponse, and only its params are stored.
     */
    private static void offer(String downloadUrl, int force) {
        UpdateBusiness.getIns().setUpdateInfoParam(((UpdateInfoResponse) AsyncHttpExecute.getIns().parser(
                "<Response><Status>200</Status><Params><NewVersionExist>1</NewVersionExist><VersionName>V9.9</VersionName>"
                        + "<DownloadUrl>" + downloadUrl + "</DownloadUrl><ForceUpdate>" + force + "</ForceUpdate></Params></Response>",
                UpdateInfoResponse.class)).getParams());
    }

    @Test
    public void aFailedUpdateDownloadIsReported_inTheDialogWhenForced_elseAsANotification() throws Exception {
        PlatformServer platform = AppDriver.platform();
        try {
            String missing = "http://" + platform.host() + ":" + platform.port() + "/update/missing.apk";
            Activity activity = Robolectric.setupActivity(Activity.class);
            // A forced update hides the dialog's cancel button, so the user can only confirm.
            offer(missing, UpdateBusiness.TYPE_FORCE);
            UpdateDialog dialog = new UpdateDialog(activity);
            dialog.show();
            assertEquals(View.GONE, dialog.findViewById(R.id.dialog_cancel_btn).getVisibility());
            // Confirming starts the download; when it fails, the dialog closes by itself with
            // isUpdateSuccess false and shows the update_error toast.
            dialog.findViewById(R.id.dialog_confirm_btn).performClick();
            assertTrue(AppDriver.until(() -> !dialog.isShowing()));
            assertFalse(dialog.isUpdateSuccess);
            assertEquals(activity.getString(R.string.update_error), ShadowToast.getTextOfLatestToast());

            // A normal update downloaded in the background reports the same failure as the ticker
            // text of notification id 0.
            offer(missing, UpdateBusiness.TYPE_NORMAL);
            UpdateBusiness.getIns().executeApkDownloadTask(activity, null);
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(AppDriver.until(() -> shadowOf(manager).getNotification(0) != null));
            Notification shown = shadowOf(manager).getNotification(0);
            assertEquals(activity.getString(R.string.update_error), String.valueOf(shown.tickerText));
        } finally {
            platform.stop();
        }
    }

    @Test
    public void aJsonAnswerWithStatus206EndsTheSessionAndOpensTheLoginForm() {
        AppDriver.freshInstall();
        // Session, auto-login and saved password are set first so the test can see each one
        // cleared.
        Config.getIns().setSessionID("s1");
        Config.getIns().setAutoLogin(true);
        Config.getIns().setPsw("Admin12345");
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A status 200 answer leaves the activity running.
        new NetCallBackJson(activity).onSuccess(200, null, "{\"Status\":200,\"Description\":\"ok\"}");
        assertFalse(activity.isFinishing());
        // Status 206 in the JSON body, even with HTTP 200, finishes the activity, opens
        // LoginActivity and clears the session id, the saved password and auto-login.
        new NetCallBackJson(activity).onSuccess(200, null, "{\"Status\":206,\"Description\":\"session expired\"}");
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Config.getIns().getSessionID());
        assertEquals("", Config.getIns().getPsw());
        assertFalse(Config.getIns().isAutoLogin());
    }
}
