/*
 * Walks a store visit end to end. It opens a camera's live view from the store tree, captures a
 * frame, opens the assessment screen, chooses phrases and draws a stroke on the handwriting board,
 * then uploads. On the platform it checks that the newest inspection names the camera's store,
 * holds the chosen phrases joined by ';', and has a picture containing the stroke's green pixels.
 * It then closes the live view through its lifecycle and reopens the camera to check the second
 * live view plays. find and capture walk the view tree depth first, and click climbs to a
 * clickable ancestor or a list row.
 */
package com.pelnezo.ivms8700.chainstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.chainstore.visit.CheckStoreActivity;
import com.pelnezo.ivms8700.chainstore.visit.StoreLiveActivity;
import com.pelnezo.ivms8700.platform.PlatformServer;
import com.pelnezo.ivms8700.widget.Toolbar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Job 1: a store visit by live video: capture a frame, draw on it, assess the store, upload both. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreVisitTest {

    /**
     * The test platform; it serves the store tree, stores the upload and answers the history
     * queries.
     */
    private PlatformServer platform;

    @After
    public void stop() {
        platform.stop();
    }

    @Test
    public void aCapturedFrameIsDrawnOnAssessedAndUploadedAsAVisitOfTheCamerasStore() throws Exception {
        platform = ChainStore.platform();
        Activity home = ChainStore.login(platform);
        // Gives the external storage directory 1,048,576 blocks with half of them free and
        // available, so storage statistics read during the capture return numbers.
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Any data source gets empty media info, which lets the shadow media player prepare the
        // sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the shutter sound
        AppDriver.until(() -> AppDriver.texts(home).contains("Stores"));
        Activity stores = AppDriver.openModule(home, "Stores");
        // The tree loads level by level, so each node is waited for before it is clicked; clicking
        // the last one opens the live view.
        for (String node : new String[] {"Headquarters", "Main Building", "Lobby", "Entrance", "Live view"}) {
            assertTrue(node, AppDriver.until(() -> find(stores.getWindow().getDecorView(), node) != null));
            click(find(stores.getWindow().getDecorView(), node));
        }
        Activity live = AppDriver.next(stores);
        assertTrue(live instanceof StoreLiveActivity);
        // Three seconds of idle time let the live view start before the frame is captured.
        AppDriver.idle(3000);
        capture(live.getWindow().getDecorView()).performClick();
        assertTrue(AppDriver.until(() -> live.findViewById(R.id.tv_check_store).isShown()));

        AppDriver.click(live, R.id.tv_check_store);
        Activity check = AppDriver.next(live);
        assertTrue(check instanceof CheckStoreActivity);
        AppDriver.click(check, R.id.btn_add_assessment);
        // The assessment phrase list appears after the add button and loads asynchronously.
        assertTrue(AppDriver.until(() -> AppDriver.texts(check).contains("\u4ef7\u7b7e\u7f3a\u5931")));
        AppDriver.type(check, R.id.edt_assessment, "shelf tidy");
        // Free text is rejected with a toast, so the assessment is built from list rows 0 and 3
        // instead.
        assertEquals("The assessment contains invalid characters", ShadowToast.getTextOfLatestToast());
        ListView phrases = (ListView) check.findViewById(R.id.list);
        ChainStore.tap(phrases, 0);
        ChainStore.tap(phrases, 3);
        AppDriver.click(check, R.id.ckb_draw);
        View board = check.findViewById(R.id.handwriteview);
        // An off-screen canvas the size of the board; drawing into it after each move makes the
        // board render the stroke as a device would.
        Canvas frame = new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
        long t = SystemClock.uptimeMillis();
        // The stroke starts at (10,10) and moves 5 right and 3 down every 20 ms. For example, step
        // 19 is at (105,67), and the finger lifts at (110,70) after 400 ms.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i < 20; i++) {
            board.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 5, 10 + i * 3, 0));
            AppDriver.idle(20);
            board.draw(frame); // the frame a device draws after the move (the board paints the line as it draws)
        }
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 110, 70, 0));
        AppDriver.idle(50);
        // title_operation uploads; the toast and the finishing activity together show the upload
        // completed.
        AppDriver.click(check, R.id.title_operation);
        assertTrue(AppDriver.until(() -> "Uploaded".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppDriver.until(check::isFinishing));

        // The newest inspection is the first entry of page 1, and its storeID and resultID select
        // the detail record.
        JSONObject newest = ChainStore.ask(platform, "/msp/getTempInspectionHistoryList", "curPage=1&numPerPage=20").getJSONObject("Params")
                .getJSONArray("stores").getJSONObject(0);
        JSONObject visit = ChainStore.ask(platform, "/msp/getTempHistoryDetail",
                "storeID=" + newest.getString("storeID") + "&resultID=" + newest.getString("resultID")).getJSONObject("Params");
        assertEquals("Store Xihu", newest.getString("name"));
        assertEquals("\u8d27\u67b6\u6574\u9f50;\u4ef7\u7b7e\u7f3a\u5931", visit.getString("assessment"));
        // The platform keeps uploaded bytes keyed by URL, and the detail's first URL is the frame.
        byte[] png = platform.pictures.get(visit.getJSONArray("urls").getString(0));
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Counts pure-green pixels, ignoring alpha; more than 20 shows the drawn line reached the
        // uploaded frame.
        int stroke = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                stroke += (picture.getPixel(x, y) & 0xffffff) == 0x00ff00 ? 1 : 0;
            }
        }
        assertTrue("the drawn line is on the uploaded frame: " + stroke, stroke > 20);

        // back to the stores (Android closes the live view), then the camera's live view again: it plays
        AppDriver.click(live, R.id.title_back);
        assertTrue(live.isFinishing());
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(live);
        in.callActivityOnStop(live);
        in.callActivityOnDestroy(live);
        click(find(stores.getWindow().getDecorView(), "Live view"));
        Activity again = AppDriver.next(stores);
        assertTrue("the second live view reused the first one's fragment and stayed empty",
                AppDriver.until(() -> AppDriver.texts(again).contains("Entrance (Standard)")));
    }

    /**
     * Depth first, returns the first visible TextView whose text contains the given text; a view
     * that is not VISIBLE hides its whole subtree, and null means no match.
     */
    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Clicks the view, or the row of a list it is in. */
    private static void click(View v) {
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            // The position comes from the row view and the id from the adapter, as a real item tap
            // would pass them.
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        AppDriver.idle(0);
    }

    /** The live view toolbar's capture button. */
    private static View capture(View v) {
        // Depth first, returns the shown toolbar button whose action is CAPTURE_PIC; isShown also
        // checks the ancestors, so a hidden toolbar's button is passed over.
        if (v instanceof Toolbar.ActionImageButton && v.isShown()
                && ((Toolbar.ActionImageButton) v).getItemData().getActionID() == Toolbar.ACTION_ENUM.CAPTURE_PIC) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = capture(((ViewGroup) v).getChildAt(i));
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
