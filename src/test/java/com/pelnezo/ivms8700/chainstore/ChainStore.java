package com.pelnezo.ivms8700.chainstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.platform.PlatformServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Steps of the chain-store tests: a chain-store platform, the phone's pictures, screens that return results. */
final class ChainStore {

    /**
     * Only static steps; never instantiated.
     */
    private ChainStore() {
    }

    /** A chain-store platform (id 8720, version 2.4), a mounted SD card with its media store; logs in as admin. */
    static Activity login(PlatformServer platform) throws Exception {
        // The SD card must read as mounted, and Media must be registered under "media", before
        // login, so content URIs resolve to it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, "media");
        return AppDriver.login(platform, "admin", "Admin12345");
    }

    static PlatformServer platform() throws Exception {
        return AppDriver.platform("platform.version", "2.4", "platform.id", "8720");
    }

    /** A photo of one colour in the folder, known to the media store. */
    static File photo(File dir, String name, int color) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        // 64 by 48 in one colour, saved as JPEG at quality 90; photos are told apart by colour.
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Goes through Media.call under the authority "media", which inserts the row and returns
        // its content URI.
        android.provider.MediaStore.scanFile(RuntimeEnvironment.getApplication().getContentResolver(), f);
        return f;
    }

    /** Starts what the activity started for a result; returns {intent, activity}. */
    static Object[] open(Activity from) throws Exception {
        // getNextStartedActivity consumes the intent, so a second call yields the next started
        // one.
        Intent i = shadowOf(from).getNextStartedActivity();
        return new Object[] {i, AppDriver.start(i)};
    }

    /** Hands the finished child's result back to the parent that started it (opened = open(parent)). */
    static void result(Activity parent, Object[] opened) {
        Activity child = (Activity) opened[1];
        // The child must have finished itself. receiveResult matches the result to the parent's
        // request by the intent.
        Assert.assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult((Intent) opened[0], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppDriver.idle(0);
    }

    /** The activity started the singleTask target, which is open below it: the activity closes, the target gets the intent. */
    static void backTo(Activity from, Activity target) {
        // The target must be the component the intent names, or the simulated return is wrong.
        Intent i = shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(target.getComponentName(), i.getComponent());
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // Same order as a singleTask target brought to front: the caller pauses, stops and is
        // destroyed, then the target gets the intent, restarts and resumes.
        in.callActivityOnPause(from);
        in.callActivityOnStop(from);
        in.callActivityOnDestroy(from);
        in.callActivityOnNewIntent(target, i);
        in.callActivityOnRestart(target);
        in.callActivityOnResume(target);
        AppDriver.idle(0);
    }

    /** A finger drag on the view from (x, y) by dy, in steps of 20 px, held a moment before it lifts. */
    static void drag(View v, int x, int y, int dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The remainder is dropped: dy 40 gives moves to y+20 and y+40; dy 30 gives one move
        // ending at y+20; dy below 20 gives none, and the finger lifts where it went down.
        int steps = Math.abs(dy) / 20;
        int cur = y;
        for (int i = 1; i <= steps; i++) {
            cur = y + Integer.signum(dy) * 20 * i;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 25 * i, MotionEvent.ACTION_MOVE, x, cur, 0));
        }
        // The extra move 500 ms later at the same point leaves the lift with almost no speed, so
        // the view does not fling on.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 25 * steps + 500, MotionEvent.ACTION_MOVE, x, cur, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 25 * steps + 600, MotionEvent.ACTION_UP, x, cur, 0));
        AppDriver.idle(0);
    }

    /** Taps the list's row at the (flat) position among the rows shown. */
    static void tap(AdapterView<?> list, int position) {
        // Child index is the position minus the first visible one; a row off screen gives a null
        // child.
        int i = position - list.getFirstVisiblePosition();
        list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
        AppDriver.idle(0);
    }

    /** The first shown view of the type under the view. */
    static <T extends View> T find(View v, Class<T> type) {
        // Depth first, parent before children. A hidden match is skipped, but its children are
        // still searched. Null when nothing matches.
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The platform's answer for the path, asked with the app's session (JSON). */
    static JSONObject ask(PlatformServer platform, String path, String query) throws Exception {
        // Uses the app's own session ID. The query is appended as given, so it must already be
        // URL-encoded.
        URL url = new URL("http://" + platform.host() + ":" + platform.port() + path + "?mimeType=json&sessionID="
                + Config.getIns().getSessionID() + "&" + query);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** The phone's media store (authority "media"): the images on the SD card with their folders (buckets). */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so the rows live only as long as this
            // provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER, bucket_display_name TEXT,"
                    + " date_modified INTEGER)");
            return true;
        }

        /** A scan (a new picture): the file's row and its content uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            File f = new File(arg);
            ContentValues v = new ContentValues();
            v.put("_data", f.getPath());
            // Photos in one folder share bucket_id, the hash of the parent path, and the folder
            // name; "/sdcard/DCIM/a.jpg" gets bucket "DCIM".
            v.put("bucket_id", f.getParent().hashCode());
            v.put("bucket_display_name", f.getParentFile().getName());
            // Seconds, not milliseconds.
            v.put("date_modified", System.currentTimeMillis() / 1000);
            long id = db.insert("images", null, v);
            Bundle out = new Bundle();
            // The last path segment is the row id that openFile reads back.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + id));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            SQLiteQueryBuilder q = new SQLiteQueryBuilder();
            q.setTables("images");
            // The URI is ignored: every query reads the images table, with no grouping.
            return q.query(db, projection, selection, args, null, null, order);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // An unknown id leaves the cursor empty, and getString then throws.
            try (Cursor c = db.rawQuery("SELECT _data FROM images WHERE _id = " + uri.getLastPathSegment(), null)) {
                c.moveToFirst();
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
            }
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is typed JPEG, matching what photo() writes.
            return "image/jpeg";
        }

        /**
         * Writes through the resolver are ignored: nothing is inserted, deleted or updated.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
