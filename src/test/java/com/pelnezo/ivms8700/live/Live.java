package com.pelnezo.ivms8700.live;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.platform.PlatformServer;
import com.pelnezo.ivms8700.widget.PlayItemContainer;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.ToolbarContainer;
import com.pelnezo.ivms8700.widget.WindowGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/** Drives the live view screens as a user does: picks cameras in the function panel, taps and drags windows. */
public final class Live {

    /**
     * The down time of the current gesture. Every later event of the gesture must carry it, so it
     * is kept between touch() calls.
     */
    private static long downTime;

    /** The home screen of the last login (openVideo) */
    public static Activity home;

    private Live() {
    }

    /** A phone with a mounted SD card with this many MB free, and media the capture sound can play. */
    public static void sdCard(int freeMb) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StatFs blocks are 4 KB, so 256 blocks make 1 MB: 100 MB is 25600 free blocks. The total
        // of 1 << 20 blocks is 4 GB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, freeMb * 256, freeMb * 256);
        // Every source gets an empty media info, so MediaPlayer can prepare the capture sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Logs in as admin and opens the Video module (live view with its function panel). */
    public static Activity openVideo(PlatformServer platform) throws Exception {
        home = AppDriver.login(platform, "admin", "Admin12345");
        AppDriver.until(() -> AppDriver.texts(home).contains("Video"));
        return AppDriver.openModule(home, "Video");
    }

    /** Opens the tree nodes of the path in the function panel, the last one a camera, and presses Play. */
    public static void play(Activity video, String... path) {
        for (String node : path) {
            // Tree nodes load asynchronously, so the wait is for each node before it is clicked.
            AppDriver.until(() -> find(video.getWindow().getDecorView(), node) != null);
            clickText(video, node);
        }
        AppDriver.click(video, R.id.layout_bottom_btn_play);
        // the panel slides away
        AppDriver.idle(500);
    }

    /** Opens the Video module and plays the camera of the path in the first window. */
    public static Activity openLive(PlatformServer platform, String... path) throws Exception {
        Activity video = openVideo(platform);
        play(video, path);
        String camera = path[path.length - 1];
        // " (Standard)" is in the window text only once the camera plays.
        if (!AppDriver.until(() -> AppDriver.texts(video).contains(camera + " (Standard)"))) {
            throw new AssertionError("not playing: " + AppDriver.texts(video));
        }
        return video;
    }

    /** The first visible view whose text contains the given text, or null. */
    public static View find(View v, String text) {
        // Invisible views and their whole subtrees are skipped.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matching is by contains, depth first, so the first view in tree order wins even if its
        // text is longer.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the text (or the clickable view around it). */
    public static void clickText(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no " + text + " in " + AppDriver.texts(activity));
        }
        // The text usually sits inside a row; the click goes to the nearest ancestor that has a
        // listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppDriver.idle(0);
    }

    public static Toolbar toolbar(Activity activity) {
        return ((ToolbarContainer) activity.findViewById(R.id.toolbar_container)).getToolbar();
    }

    /** Presses the toolbar button of the action (a shown one, as a user can). */
    public static void tool(Activity activity, Toolbar.ACTION_ENUM action) {
        View button = toolbar(activity).getActionImageButton(action);
        // isShown also needs every ancestor to be visible, as it is for a user.
        if (button == null || !button.isShown()) {
            throw new AssertionError("no " + action + " button shown");
        }
        button.performClick();
        AppDriver.idle(100);
    }

    public static boolean selected(Activity activity, Toolbar.ACTION_ENUM action) {
        return toolbar(activity).getActionImageButtonSelected(action);
    }

    public static WindowGroup windows(Activity activity) {
        return (WindowGroup) activity.findViewById(R.id.liveview_liveviewgroup);
    }

    /** The live window of the serial number (0..3: left to right, top to bottom). */
    public static PlayItemContainer window(Activity activity, int serial) {
        WindowGroup group = windows(activity);
        for (int i = 0; i < group.getChildCount(); i++) {
            PlayItemContainer c = (PlayItemContainer) group.getChildAt(i);
            // Child order and serial differ once windows swap, so the window is looked up by
            // serial.
            if (c.getWindowSerial() == serial) {
                return c;
            }
        }
        throw new AssertionError("no window " + serial);
    }

    public static String text(PlayItemContainer window) {
        return window.getWindowInfoText().getText().toString();
    }

    /** The centre of the view in window coordinates. */
    public static int[] centre(View v) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        return new int[] {loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    /** A touch event of the finger at x, y, given to the activity as the screen does. */
    public static void touch(Activity activity, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // Every event of a gesture carries the down time of its ACTION_DOWN.
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
        activity.dispatchTouchEvent(e);
        e.recycle();
        // 50 ms pass after each event, so gestures have real gaps for the timers.
        AppDriver.idle(50);
    }

    /** Taps the view. */
    public static void tap(Activity activity, View v) {
        int[] c = centre(v);
        touch(activity, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(activity, MotionEvent.ACTION_UP, c[0], c[1]);
    }

    /** Puts the finger on the view, holds it (long press when hold) and moves it by dx, dy in steps, then lifts it. */
    public static void drag(Activity activity, View v, int dx, int dy, boolean hold) {
        int[] c = centre(v);
        touch(activity, MotionEvent.ACTION_DOWN, c[0], c[1]);
        if (hold) {
            // Together with the 50 ms after the down event, the finger rests 450 ms before any
            // move.
            AppDriver.idle(400);
        }
        // With hold, the first move (i = 0) stays on the start point. Each step is a tenth of dx,
        // dy, and step 10 lands exactly on them: dx -160 gives -16, -32, … -160.
        for (int i = hold ? 0 : 1; i <= 10; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, c[0] + dx * i / 10, c[1] + dy * i / 10);
        }
        touch(activity, MotionEvent.ACTION_UP, c[0] + dx, c[1] + dy);
    }

    /** Spreads two fingers apart on the view (a pinch out). */
    public static void pinchOut(View v) {
        long t = SystemClock.uptimeMillis();
        int cx = v.getWidth() / 2;
        int cy = v.getHeight() / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].y = cy;
        }
        for (int step = 0; step <= 10; step++) {
            // The fingers start 40 px apart and spread 8 px each side per step, ending 200 px
            // apart.
            coords[0].x = cx - 20 - step * 8;
            coords[1].x = cx + 20 + step * 8;
            // Step 0 puts the second finger down as pointer index 1.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            if (step == 0) {
                // The first finger goes down alone: a pointer count of 1 uses only props[0] and
                // coords[0].
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The second finger lifts first, then the last one ends the gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        AppDriver.idle(100);
    }

    /** The files saved under the app's folder of the SD card (Capture, Record, Thumbnails), by path. */
    public static List<String> files(String folder) {
        List<String> list = new ArrayList<>();
        // An empty folder name lists everything under the app's folder.
        collect(new File(Environment.getExternalStorageDirectory(), "ivms8700/" + folder), list);
        return list;
    }

    private static void collect(File f, List<String> list) {
        // listFiles gives null for plain files and missing paths, so a missing folder yields an
        // empty list.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                collect(c, list);
            }
        } else if (f.isFile()) {
            list.add(f.getPath());
        }
    }
}
