package com.pelnezo.ivms8700;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.data.TempData;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.platform.Platform;
import com.pelnezo.ivms8700.platform.PlatformServer;
import com.pelnezo.ivms8700.update.UpdateBusiness;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.util.PatternLockUtils;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app as a user would, under Robolectric: starts screens, types, presses, waits for answers. */
public final class AppDriver {

    /** The platform stand-in of the running test or start. */
    private static PlatformServer platform;

    private AppDriver() {
    }

    /** A fresh install (see freshInstall) and the platform stand-in on a free port of this machine with the given settings (key, value, ...). */
    public static PlatformServer platform(String... settings) throws Exception {
        // Comes first, so the settings and database the screens read are this test's empty ones.
        freshInstall();
        Map<String, String> map = new HashMap<>();
        // Pairs of key and value. A trailing key without a value is dropped, e.g. ("a", "1", "b")
        // keeps only a=1.
        for (int i = 0; i + 1 < settings.length; i += 2) {
            map.put(settings[i], settings[i + 1]);
        }
        platform = Platform.create(map).start();
        return platform;
    }

    /** Starts the manifest's MAIN/LAUNCHER activity, as a launcher does. */
    public static Activity launch() throws Exception {
        // Null when the manifest has no launcher activity; start() then fails when it reads the
        // component.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Builds, creates and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        // The login screen lays itself out again on every layout (as on a device, once a frame): frames take 16 ms.
        ShadowChoreographer.setPaused(true);
        // LocalActivityManager (the old resource and door screens) asks the activity thread's system context,
        // which Robolectric leaves unset.
        Object thread = ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"), "currentActivityThread");
        // Only while the field is unset, so later starts in the same process reuse the context set
        // here.
        if (ReflectionHelpers.getField(thread, "mSystemContext") == null) {
            Context system = RuntimeEnvironment.getApplication().getBaseContext().createPackageContext("android", 0);
            Object pm = system.getPackageManager();
            Object binder = ReflectionHelpers.getField(pm, "mPM");
            Class<?> type = Class.forName("android.content.pm.IPackageManager");
            // Wraps the package manager's binder: getSdkSandboxPackageName gets a fixed name, and
            // every other call goes to the original binder.
            ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                    (proxy, method, args) -> "getSdkSandboxPackageName".equals(method.getName()) ? "com.android.sdksandbox"
                            : method.invoke(binder, args)));
            ReflectionHelpers.setField(thread, "mSystemContext", system);
        }
        // With the choreographer paused and a 16 ms delay, frames run only as the clock advances,
        // which idle() does in 16 ms steps.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Below platform 2.5 the login answer blanks the push address, and the screens after it that register with
        // push (or log out of it) would fall back to PushManager's fixed one: point the setting at the stand-in.
        if (platform != null && TempData.getIns().getLoginData() != null && Config.getIns().getPushIp().isEmpty()) {
            Config.getIns().setPushIp(platform.host());
            Config.getIns().setPushPort(platform.port());
        }
        // The intent must name an explicit component; an implicit one has none and fails here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start and resume, and makes the activity visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        // Runs tasks posted while starting, without moving the clock.
        idle(0);
        return controller.get();
    }

    /** Starts the activity that the given one started last, or returns null. */
    public static Activity next(Activity from) throws Exception {
        // Consumes the intent it returns, so the same start is not made twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Runs the main looper's due tasks, then lets the clock pass the given time. */
    public static void idle(long millis) {
        // Runs what is due now, before the clock moves.
        shadowOf(Looper.getMainLooper()).idle();
        if (millis > 0) {
            // One 16 ms frame per step, rounded up to whole frames: 40 ms runs three steps, 48 ms
            // in all.
            for (long t = 0; t < millis; t += 16) {
                org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(16));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Idles the main looper until the condition holds (answers of the network arrive on it); false on time out. */
    public static boolean until(BooleanSupplier condition) {
        // Wall-clock limit: 15 s unless the until.ms system property sets another.
        long end = System.currentTimeMillis() + Long.getLong("until.ms", 15000);
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock one whole 16 ms frame, because idle(10) rounds up.
            idle(10);
            if (condition.getAsBoolean()) {
                return true;
            }
            // Gives threads off the main looper, such as network ones, real time to answer.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a time out.
                return false;
            }
        }
        return false;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted.
        idle(0);
    }

    /** The activity started next (after waiting for it), or null. */
    public static Activity awaitNext(Activity from) throws Exception {
        // A one-element array lets the lambda hand back the intent it consumed.
        final Intent[] started = new Intent[1];
        // The result is not checked: on time out started[0] stays null and null is returned.
        until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0] == null ? null : start(started[0]);
    }

    /** Sets the server address on the login screen's settings page, as a user does. */
    public static void setServer(Activity login, String host, int port) throws Exception {
        click(login, R.id.iv_login_set);
        Activity set = next(login);
        type(set, R.id.edt_adderss, host);
        type(set, R.id.edt_port, String.valueOf(port));
        click(set, R.id.title_operation);
    }

    /** From a fresh start: waits out the splash, sets the server, types the user and password, presses login. */
    public static Activity login(PlatformServer platform, String user, String password) throws Exception {
        Activity login = launch();
        // 3 s of clock for the splash before the login form is used.
        idle(3000);
        setServer(login, platform.host(), platform.port());
        type(login, R.id.edt_name, user);
        type(login, R.id.edt_psw, password);
        click(login, R.id.but_login);
        // Null when login stays on the login screen until the wait times out.
        return awaitNext(login);
    }

    /** Opens the home grid's module of the given name (home is the HomeTabActivity) and returns its screen. */
    public static Activity openModule(Activity home, String name) throws Exception {
        GridView grid = (GridView) home.findViewById(R.id.gd_times);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(name)) {
                // The child index is passed as both position and id. This matches the adapter
                // position while the first visible item is item 0.
                grid.performItemClick(grid.getChildAt(i), i, i);
                idle(0);
                return next(home);
            }
        }
        throw new AssertionError("no module " + name + " in " + texts(grid));
    }

    /** Switches home to the More tab, presses the row of the given id and returns the screen it starts, or null. */
    public static Activity openMoreRow(Activity home, int rowId) throws Exception {
        click(home, R.id.lin_navi_more);
        // Half a second for the tab switch before the row is looked up.
        idle(500);
        click(home, rowId);
        return next(home);
    }

    /** The texts of the visible views under the activity's window, one per line. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the visible views under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view adds nothing, and neither does anything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Text is trimmed; blank texts add no line.
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * A fresh install in a new process: Robolectric keeps the app's static state from an earlier test of this JVM, so
     * the settings (Config) and the database (DbService) are pointed at this test's empty ones and the process state
     * is cleared. platform() calls it; call it first in a test that runs the launcher without one.
     */
    public static void freshInstall() {
        Application app = RuntimeEnvironment.getApplication();
        // Settings go to this test's own preferences file instead of the one Config held from an
        // earlier test.
        ReflectionHelpers.setField(Config.getIns(), "sp", app.getSharedPreferences("hikvision_conf", Context.MODE_PRIVATE));
        // Nulled so getInstance builds a new database, which PatternLockUtils then holds.
        ReflectionHelpers.setStaticField(DbService.class, "instance", null);
        ReflectionHelpers.setStaticField(PatternLockUtils.class, "dbService", DbService.getInstance());
        // Cleared so no URL base from an earlier test is reused.
        ReflectionHelpers.setStaticField(Constants.URL.class, "common_url", "");
        ReflectionHelpers.setStaticField(UpdateBusiness.class, "mUpdateBusiness", null);
        Logger.level = android.util.Log.ERROR;
        newProcess();
    }

    /**
     * The app's process ends and starts again (the saved settings and database stay), then the launcher starts it:
     * the process state is cleared and MyApplication.onCreate runs again.
     */
    public static Activity relaunch() throws Exception {
        // Unlike freshInstall, the preferences and database are not swapped, so saved settings and
        // data carry over.
        newProcess();
        ReflectionHelpers.setStaticField(Constants.URL.class, "common_url", "");
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        ReflectionHelpers.setStaticField(DbService.class, "instance", null);
        ReflectionHelpers.setStaticField(PatternLockUtils.class, "dbService", DbService.getInstance());
        return launch();
    }

    private static void newProcess() {
        // AsyncTasks run one after another: a task a finished screen of an earlier test left looping holds the rest
        ReflectionHelpers.callStaticMethod(android.os.AsyncTask.class, "setDefaultExecutor", ReflectionHelpers.ClassParameter
                .from(java.util.concurrent.Executor.class, ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(
                        android.os.AsyncTask.class.getClassLoader(), "android.os.AsyncTask$SerialExecutor"))));
        // Logged out, the platform version back at its start value, no pattern-lock prompt
        // pending, and no open activities recorded.
        TempData.getIns().setLoginData(null);
        Constants.initPlatformVersion();
        PatternLockUtils.isNeedShowPatternLock = false;
        PatternLockUtils.isHomeKeyPressed = false;
        ((java.util.List<?>) ReflectionHelpers.getStaticField(MyApplication.class, "activityList")).clear();
    }

    /** Clicks the visible text (or the nearest parent of it that takes clicks), as a user taps it. */
    public static void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        // Climbs to the first ancestor that has a listener or is clickable. It stops at the root,
        // which then gets the click.
        while (!v.hasOnClickListeners() && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle(0);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact match on the trimmed text. The first match in depth-first order wins.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A device with a mounted SD card with room (captures and records go there) and a player for the app's sounds. */
    public static void mediaDevice() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // 100000 blocks, all of them free and available, so space checks pass.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Every source gets an empty media info, so playing a sound finds a player.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
    }

    /** Waits until the latest toast shows the text, then forgets the toasts shown; false on time out. */
    public static boolean toast(String text) {
        boolean shown = until(() -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Reset either way, so a later toast() cannot match this toast.
        org.robolectric.shadows.ShadowToast.reset();
        return shown;
    }

    /** Scrolls to the end of the list and pulls it up past the refresh distance. */
    public static void pullUp(com.handmark.pulltorefresh.library.PullToRefreshListView ptr) {
        android.widget.ListView list = ptr.getRefreshableView();
        // Selects the last row so the list sits at its end before the pull.
        list.setSelection(list.getCount() - 1);
        idle(100);
        long t = android.os.SystemClock.uptimeMillis();
        int x = ptr.getWidth() / 2;
        // Starts 10 px above the bottom edge and moves up 40 px every 10 ms, 400 px in all. It
        // lifts there 200 ms after the touch began.
        int y = ptr.getHeight() - 10;
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x, y - 400, 0));
        idle(0);
    }
}
