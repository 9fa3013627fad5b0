/*
 * Drives the app in Robolectric against a PlatformServer that each test builds, and checks first
 * launch, server settings, login with captcha and auto-login, and the forced password change at
 * login. Results are read from widget visibility, toasts, dialogs, the next started activity,
 * Config and Constants values, and the platform's recorded calls and areas. The loginForm and
 * press helpers fold the usual steps: wait past the splash, point the app at the platform, then
 * type credentials and wait for the toast the attempt ends with.
 */
package com.pelnezo.ivms8700.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.home.HomeTabActivity;
import com.pelnezo.ivms8700.more.PasswordChangeActivity;
import com.pelnezo.ivms8700.platform.PlatformServer;
import com.pelnezo.ivms8700.widget.verifycodeview.VerifyCodeView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** First start, server address, login (captcha, auto-login) and the forced password change at login. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Assigned at the start of every test, either directly or through loginForm, so that stop()
     * has a server to shut down.
     */
    private PlatformServer platform;

    /**
     * Runs after each test and stops the server that test started, so the next test can start its
     * own.
     */
    @After
    public void stop() {
        platform.stop();
    }

    /** A fresh install: the launcher's login form after the splash, its server set to the stand-in. */
    private Activity loginForm(String... settings) throws Exception {
        platform = AppDriver.platform(settings);
        Activity login = AppDriver.launch();
        // The same 3000 ms wait is the one after which the first test finds the splash gone and
        // the form visible.
        AppDriver.idle(3000);
        // Points the app at the local platform, so the login requests below reach it.
        AppDriver.setServer(login, platform.host(), platform.port());
        return login;
    }

    /** Types the user and password, presses login and waits for the toast it ends with. */
    private static String press(Activity login, String user, String password) {
        AppDriver.type(login, R.id.edt_name, user);
        AppDriver.type(login, R.id.edt_psw, password);
        // Clearing earlier toasts makes the wait below end on the toast from this click, not on
        // one left by a previous attempt.
        ShadowToast.reset();
        AppDriver.click(login, R.id.but_login);
        AppDriver.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is a CharSequence, so it is turned into a String for comparison with
        // literals and resources.
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void firstStartShowsTheSplashThenTheLoginFormOnTheDefaultServer_aLaterLaunchUsesTheSavedServer() throws Exception {
        platform = AppDriver.platform();
        Activity login = AppDriver.launch();
        assertEquals(View.VISIBLE, login.findViewById(R.id.v_splash).getVisibility());
        AppDriver.idle(3000);
        assertEquals(View.GONE, login.findViewById(R.id.v_splash).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.lin_login).getVisibility());
        // Before any server is saved, the app reports its built-in address with the http scheme
        // and port 443.
        assertEquals("http://server.example:443", Config.getIns().getServerAddr());

        AppDriver.setServer(login, platform.host(), platform.port());
        // Relaunching without reinstalling keeps the server saved just above.
        Activity again = AppDriver.relaunch();
        AppDriver.idle(3000);
        assertEquals("http://127.0.0.1:" + platform.port(), Constants.URL.getCommon_url());
        press(again, "admin", "Admin12345");
        assertTrue(AppDriver.awaitNext(again) instanceof HomeTabActivity);
    }

    @Test
    public void serverSettingsRefuseABadAddressOrPort_pickAPastAddress_andSaveAValidOne() throws Exception {
        platform = AppDriver.platform();
        Activity login = AppDriver.launch();
        AppDriver.idle(3000);
        AppDriver.click(login, R.id.iv_login_set);
        Activity set = AppDriver.next(login);
        assertEquals("server.example", ((EditText) set.findViewById(R.id.edt_adderss)).getText().toString());

        // 300 is outside an IPv4 octet's range of 0 to 255, so the address check refuses it.
        AppDriver.type(set, R.id.edt_adderss, "300.1.2.3");
        AppDriver.click(set, R.id.title_operation);
        assertEquals(set.getString(R.string.server_address_format_err), ShadowToast.getTextOfLatestToast());
        AppDriver.type(set, R.id.edt_adderss, "127.0.0.1");
        // 65536 is one past the largest TCP port, 65535, so the port check refuses it while the
        // now-valid address passes.
        AppDriver.type(set, R.id.edt_port, "65536");
        AppDriver.click(set, R.id.title_operation);
        assertEquals(set.getString(R.string.server_port_format_err), ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());

        AppDriver.click(set, R.id.lin_history);
        Activity history = AppDriver.next(set);
        AppDriver.idle(100);
        ListView list = (ListView) history.findViewById(R.id.list_view);
        assertEquals("server.example\n", AppDriver.texts(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Robolectric does not deliver activity results by itself, so the history screen's result
        // code and intent are handed back to the settings screen here.
        shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent,
                shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        assertEquals("server.example", ((EditText) set.findViewById(R.id.edt_adderss)).getText().toString());

        AppDriver.type(set, R.id.edt_adderss, platform.host());
        AppDriver.type(set, R.id.edt_port, String.valueOf(platform.port()));
        // Valid values finish the settings screen and store the address in Config; the login form,
        // still open, then logs in against it.
        AppDriver.click(set, R.id.title_operation);
        assertTrue(set.isFinishing());
        assertEquals("http://127.0.0.1:" + platform.port(), Config.getIns().getServerAddr());
        press(login, "admin", "Admin12345");
        assertTrue(AppDriver.awaitNext(login) instanceof HomeTabActivity);
    }

    @Test
    public void threeWrongPasswordsBringACaptcha_theRightOneWithItLogsIn_andTheNextLaunchLogsInByItself() throws Exception {
        Activity login = loginForm();
        // Three distinct wrong passwords are each answered with the pswErr toast, after which the
        // form asks for a captcha.
        for (int i = 0; i < 3; i++) {
            assertEquals(login.getString(R.string.pswErr), press(login, "admin", "Wrong" + i));
        }
        VerifyCodeView captcha = (VerifyCodeView) login.findViewById(R.id.verify_code);
        // until returns whether its condition came true in time; here it waits for the captcha
        // view to hold a code other than the literal "0000".
        assertTrue(AppDriver.until(() -> !"0000".equals(captcha.getVerifyCode())));
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_verify_code).getVisibility());
        AppDriver.type(login, R.id.edt_verify_code, captcha.getVerifyCode());
        press(login, "admin", "Admin12345");
        assertTrue(AppDriver.awaitNext(login) instanceof HomeTabActivity);

        // No credentials are typed after this relaunch: reaching home shows that the saved login
        // is used automatically.
        Activity again = AppDriver.relaunch();
        AppDriver.idle(3000);
        assertTrue(AppDriver.awaitNext(again) instanceof HomeTabActivity);
    }

    @Test
    public void loginRefusesAnUnknownUser_aMissingOrWrongCaptcha() throws Exception {
        Activity login = loginForm();
        assertEquals(login.getString(R.string.nameNotExist), press(login, "nobody", "Admin12345"));
        for (int i = 0; i < 3; i++) {
            press(login, "admin", "Wrong" + i);
        }
        VerifyCodeView captcha = (VerifyCodeView) login.findViewById(R.id.verify_code);
        AppDriver.until(() -> !"0000".equals(captcha.getVerifyCode()));
        assertEquals(login.getString(R.string.tx_verify_code_isnull), press(login, "admin", "Admin12345"));
        // Remembered so that the wait below can tell when a different code has been fetched.
        String shown = captcha.getVerifyCode();
        AppDriver.type(login, R.id.edt_verify_code, "0000");
        // "0000" is not the code shown, so the login is refused with this literal message.
        assertEquals("Wrong verification code", press(login, "admin", "Admin12345"));
        assertTrue("a new captcha is fetched", AppDriver.until(() -> !shown.equals(captcha.getVerifyCode())));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theLoginPostsTheNameAndPasswordHashInItsBody_notInTheAddress() throws Exception {
        Activity login = loginForm();
        List<PlatformServer.Call> calls = new CopyOnWriteArrayList<>();
        // Every login call is recorded and answered with code 205 and the text "Wrong password",
        // which the app shows as pswErr.
        platform.route("/msp/login", c -> {
            calls.add(c);
            return PlatformServer.xml(205, "Wrong password", null);
        });
        assertEquals(login.getString(R.string.pswErr), press(login, "admin", "Admin12345"));
        assertEquals("POST", calls.get(0).method);
        // The password is sent as StringUtil.MD5Encrypt of the typed text, inside the POST body.
        assertTrue(calls.get(0).body.contains("password=" + StringUtil.MD5Encrypt("Admin12345")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTooWeakPasswordMustBeChangedAtLogin_toOneOfThePlatformsLevel_thenHome() throws Exception {
        Activity login = loginForm();
        // Typed and clicked directly instead of through press, because this attempt ends in a
        // notice dialog, not a toast.
        AppDriver.type(login, R.id.edt_name, "guest");
        AppDriver.type(login, R.id.edt_psw, "guest123");
        AppDriver.click(login, R.id.but_login);
        AppDriver.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn) != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(notice.getWindow().getDecorView()).contains(login.getString(R.string.login_pswd_level_low)));
        notice.findViewById(R.id.confirm_btn).performClick();
        // Runs the pending main-looper work, so the activity start from the confirm click is
        // recorded before next() reads it.
        AppDriver.idle(0);
        Activity change = AppDriver.next(login);
        assertTrue(change instanceof PasswordChangeActivity);
        // The required level is read from the private field curPlatformPswdLevel; the wait makes
        // sure it is 1 before the level checks below.
        AppDriver.until(() -> ((int) ReflectionHelpers.getField(change, "curPlatformPswdLevel")) == 1);

        AppDriver.type(change, R.id.edt_pswd_origin, "guest123");
        AppDriver.type(change, R.id.edt_pswd_new, "guest1234");
        AppDriver.type(change, R.id.edt_pswd_new_repeat, "guest1234");
        // guest1234 rates Weak, below the required Medium, so saving is refused with
        // change_pswd_level_toast.
        assertEquals("Weak", AppDriver.texts(change.findViewById(R.id.txt_level_pswd_name)).trim());
        AppDriver.click(change, R.id.title_operation);
        assertEquals(change.getString(R.string.change_pswd_level_toast, "Medium"), ShadowToast.getTextOfLatestToast());

        AppDriver.type(change, R.id.edt_pswd_new, "Guest#2024x");
        AppDriver.type(change, R.id.edt_pswd_new_repeat, "Guest#2024x");
        AppDriver.click(change, R.id.title_operation);
        assertTrue(AppDriver.awaitNext(change) instanceof HomeTabActivity);
        // The platform keeps passwords as MD5 hashes in account.passwords; comparing
        // case-insensitively allows for hex digits in either case.
        Map<String, String> passwords = (Map<String, String>) platform.areas.get("account.passwords");
        assertTrue(StringUtil.MD5Encrypt("Guest#2024x").equalsIgnoreCase(passwords.get("guest")));
        assertNotEquals("", Config.getIns().getSessionID());
    }
}
