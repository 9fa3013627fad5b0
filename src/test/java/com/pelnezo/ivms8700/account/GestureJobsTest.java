/*
 * Drives the gesture lock through the app's screens against a local platform server; each test
 * starts logged in as admin on the home screen. Patterns are drawn with touch events on the
 * pattern view. They are checked both by the message each screen shows and through
 * PatternLockUtils, which holds the saved pattern for the current user and server. Relaunches and
 * screen broadcasts then show where the lock screen comes up and what leaving it leads to.
 */
package com.pelnezo.ivms8700.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.gesture.ConfirmPatternActivity;
import com.pelnezo.ivms8700.gesture.PatternLockActivity;
import com.pelnezo.ivms8700.gesture.SetPatternActivity;
import com.pelnezo.ivms8700.home.HomeTabActivity;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.platform.PlatformServer;
import com.pelnezo.ivms8700.util.PatternLockUtils;
import com.pelnezo.ivms8700.util.PatternUtils;
import com.pelnezo.ivms8700.widget.PatternView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The gesture lock: set in More, asked at the next launch and when the screen comes back on, changed, turned off. */
@RunWith(RobolectricTestRunner.class)
public class GestureJobsTest {

    /**
     * Started before each test and stopped after it; home is the screen the login reached.
     */
    private PlatformServer platform;
    private Activity home;

    @Before
    public void login() throws Exception {
        platform = AppDriver.platform();
        home = AppDriver.login(platform, "admin", "Admin12345");
    }

    @After
    public void stop() {
        platform.stop();
    }

    /** Draws the dots (0..8, row by row) on the screen's pattern view with the finger. */
    private static void draw(Activity activity, int... dots) {
        // A short idle lets the new screen lay out, so the view has its size before touches are
        // mapped onto it.
        AppDriver.idle(50);
        PatternView view = (PatternView) activity.findViewById(R.id.pl_pattern);
        // The grid is a square of three cells on the view's shorter side, centred in the view. Dot
        // d is touched at the centre of column d % 3 and row d / 3. For a 300 by 600 view the cell
        // is 100 and top is 150, so dot 5 is touched at (250, 300).
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - 3 * cell) / 2;
        float top = (view.getHeight() - 3 * cell) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    left + cell * (dots[i] % 3 + 0.5f), top + cell * (dots[i] / 3 + 0.5f), 0));
        }
        // Lifting the finger ends the pattern, and the idle that follows lets the screen handle
        // it.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        AppDriver.idle(0);
    }

    private static String message(Activity activity, int id) {
        return AppDriver.texts(activity.findViewById(id)).trim();
    }

    /**
     * Sent through the application so any registered receiver gets it, then idles so the
     * receiver's work can run.
     */
    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        AppDriver.idle(100);
    }

    @Test
    public void aPatternSetInMoreIsAskedAtTheNextLaunch_andWhenTheScreenComesBackOn() throws Exception {
        Activity settings = AppDriver.openMoreRow(home, R.id.rl_gesture_set);
        AppDriver.click(settings, R.id.cb_gesture_open);
        Activity set = AppDriver.next(settings);
        draw(set, 0, 1, 2);
        // Three dots are too few, the minimum being four; the test then waits just over two
        // seconds before the next try.
        assertEquals(set.getString(R.string.pl_pattern_too_short, 4), message(set, R.id.pl_message_error_pswd));
        AppDriver.idle(2100);
        // The first valid draw asks for confirmation; drawing the same pattern again saves it and
        // finishes the screen about a second later.
        draw(set, 0, 1, 2, 5, 8);
        assertEquals(set.getString(R.string.pl_confirm_pattern), message(set, R.id.pl_message_error_pswd));
        draw(set, 0, 1, 2, 5, 8);
        AppDriver.idle(1100);
        assertTrue(set.isFinishing());

        // At the next launch, after the splash, the lock screen opens, and the saved pattern leads
        // on to home.
        Activity again = AppDriver.relaunch();
        AppDriver.idle(3000);
        Activity lock = AppDriver.awaitNext(again);
        assertTrue(lock instanceof PatternLockActivity);
        draw(lock, 0, 1, 2, 5, 8);
        assertTrue(AppDriver.next(lock) instanceof HomeTabActivity);
        assertTrue(lock.isFinishing());
        ReflectionHelpers.callInstanceMethod(Activity.class, lock, "performDestroy"); // as the system does

        // The app's process is made to look like the one in the foreground; turning the screen off
        // and on again then starts the lock screen.
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo inFront = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        inFront.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(inFront));
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_SCREEN_ON);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(PatternLockActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void changingThePatternTakesTheOldOne_turningItOffTakesTheLoginPassword() throws Exception {
        // Saved directly, so the test starts with the known pattern "01258".
        PatternLockUtils.setPattern(PatternUtils.stringToPattern("01258"));
        Activity settings = AppDriver.openMoreRow(home, R.id.rl_gesture_set);
        AppDriver.click(settings, R.id.rl_gesture_pwd_update);
        Activity confirm = AppDriver.next(settings);
        // A wrong old pattern shows that four tries remain; the right one opens
        // SetPatternActivity, where the new pattern is drawn and confirmed.
        draw(confirm, 0, 3, 6, 7);
        assertEquals(confirm.getString(R.string.change_pswd_gesture_count_info, 4), message(confirm, R.id.pl_message_error_pswd));
        draw(confirm, 0, 1, 2, 5, 8);
        Activity set = AppDriver.next(confirm);
        assertTrue(set instanceof SetPatternActivity);
        draw(set, 6, 7, 8, 5);
        draw(set, 6, 7, 8, 5);
        AppDriver.idle(1100);
        assertTrue(PatternLockUtils.isPatternCorrect(PatternUtils.stringToPattern("6785")));

        // Unticking the switch opens ConfirmPatternActivity, which also offers the login password
        // in place of the pattern.
        AppDriver.click(settings, R.id.cb_gesture_open);
        Activity off = AppDriver.next(settings);
        assertTrue(off instanceof ConfirmPatternActivity);
        // The wrong password keeps the pattern and shows pswErr; the right one removes the pattern
        // and closes the screen.
        for (String password : new String[] {"Admin00000", "Admin12345"}) {
            AppDriver.click(off, R.id.tv_check_login_pwd);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_pwd)).setText(password);
            dialog.findViewById(R.id.confirm_btn).performClick();
            AppDriver.idle(0);
            assertEquals(password.equals("Admin12345"), !PatternLockUtils.hasPattern());
        }
        assertTrue(ShadowToast.showedToast(off.getString(R.string.pswErr)));
        assertTrue(off.isFinishing());
    }

    @Test
    public void fiveWrongPatternsAtTheLockLogOut() throws Exception {
        PatternLockUtils.setPattern(PatternUtils.stringToPattern("01258"));
        Activity again = AppDriver.relaunch();
        AppDriver.idle(3000);
        Activity lock = AppDriver.awaitNext(again);
        String session = Config.getIns().getSessionID();
        // Each of the first four wrong tries counts down the tries left, from 4 to 1.
        for (int i = 4; i > 0; i--) {
            draw(lock, 0, 3, 6, 7);
            assertEquals(lock.getString(R.string.change_pswd_gesture_count_info, i), message(lock, R.id.pl_message_text));
        }
        // The fifth wrong try ends the session on the platform, removes the saved pattern and
        // shows a relogin dialog whose button opens LoginActivity.
        draw(lock, 0, 3, 6, 7);
        assertTrue(AppDriver.until(() -> !platform.sessions.containsKey(session)));
        assertFalse(PatternLockUtils.hasPattern());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_visitor_relogin_ok).performClick();
        AppDriver.idle(0);
        assertTrue(AppDriver.next(lock) instanceof LoginActivity);
        assertTrue(lock.isFinishing());
    }
}
