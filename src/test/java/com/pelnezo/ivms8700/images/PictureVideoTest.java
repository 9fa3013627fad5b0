/*
 * Exercises the local pictures-and-videos feature end to end under Robolectric. The @Before method
 * writes dated capture and record folders, giving each file a set modification time and a matching
 * thumbnail, so that sorting by that time yields a known order. The first test logs in through
 * AppDriver and walks the list, the viewer and the clip player with synthetic touches, checking
 * both the screens and the files left on disk. The second test calls ImagesManager directly on the
 * same folders. Finished activities are taken through pause, stop and destroy with stop before the
 * next screen is used.
 */
package com.pelnezo.ivms8700.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.LocalFileUtil;
import com.pelnezo.ivms8700.images.activity.ImageViewTouch;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.platform.PlatformServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.MediaPlayer.PlayM4.StreamFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pictures and videos (More): the captures and records of the SD card by day, the viewer and the clip player. */
@RunWith(RobolectricTestRunner.class)
public class PictureVideoTest {

    /**
     * Root of the capture folders; save puts each file under a subfolder named by its day.
     */
    private String pictures;
    /**
     * Root of the record folders, laid out the same way as the pictures.
     */
    private String clips;

    /** Two pictures on 2 May (10:00 and, last saved, 11:00), a 10 s clip between them, a picture on 1 May. */
    @Before
    public void sdCard() throws Exception {
        // Runs before the LocalFileUtil roots are read, so they are taken after the device is set
        // up.
        AppDriver.mediaDevice();
        pictures = LocalFileUtil.getCaptureFolderRootPath();
        clips = LocalFileUtil.getRecordFolderRootPath();
        // Modification times, not names, order the items of a day: Lobby 4000 > Entrance picture
        // 3000 > clip 2000, which puts the clip last on 2 May though its name says 12:00.
        save(pictures, "2024-05-01", "Entrance_20240501100000000.jpg", jpeg(), 1000L);
        save(pictures, "2024-05-02", "Entrance_20240502100000000.jpg", jpeg(), 3000L);
        save(pictures, "2024-05-02", "Lobby_20240502110000000.jpg", jpeg(), 4000L);
        ByteArrayOutputStream clip = new ByteArrayOutputStream();
        // A clip is a stream header for a 704×576 picture followed by frames; the frame timestamps
        // give its length.
        clip.write(StreamFormat.header(704, 576));
        // 250 frames 40 ms apart from a fixed start: the last is stamped 9960 ms after the first,
        // and the player is expected to show 00:00:09 as the total.
        for (int i = 0; i < 250; i++) {
            clip.write(StreamFormat.frame(1714644000000L + i * 40));
        }
        save(clips, "2024-05-02", "Entrance_20240502120000000.mp4", clip.toByteArray(), 2000L);
    }

    @Test
    public void viewsSharesDeletesAndPlaysTheSavedPicturesAndClips() throws Exception {
        // The platform must be stopped whatever fails, hence the finally around the whole walk.
        PlatformServer platform = AppDriver.platform();
        try {
            Activity home = AppDriver.login(platform, "admin", "Admin12345");
            Activity list = AppDriver.openMoreRow(home, R.id.rl_img_manage);
            // The list may fill after the activity starts, so wait for the older day, which comes
            // last.
            AppDriver.until(() -> AppDriver.texts(list).contains("2024-05-01"));
            assertEquals("Back\nPictures and videos\n2024-05-02\n2024-05-01\n", AppDriver.texts(list));
            ExpandableListView days = (ExpandableListView) list.findViewById(R.id.images_listview);
            // Child 0 of the expandable list is the 2 May header and child 1 its grid of
            // thumbnails.
            GridView may2 = (GridView) days.getChildAt(1);
            assertEquals(3, may2.getAdapter().getCount());

            // the newest of 2 May: zoom it with a double tap and back, swipe to the next, share it, delete it
            may2.performItemClick(may2.getChildAt(0), 0, 0);
            // The item click opens the viewer, the activity the list starts.
            Activity viewer = AppDriver.next(list);
            AppDriver.idle(1000);
            // The counter spans all four items of both days; 1/4 is Lobby, the newest by
            // modification time.
            assertTrue(AppDriver.texts(viewer), AppDriver.texts(viewer).startsWith("<\n1/4\n"));
            ViewPager pager = (ViewPager) viewer.findViewById(R.id.images_viewpager);
            // The page's ImageViewTouch is taken now so its scale can be read after each double
            // tap.
            ImageViewTouch picture = ((ImageViewPagerAdapter) pager.getAdapter()).getPicImageView(0);
            doubleTap(pager);
            assertEquals("zoomed in", 3.0f, picture.getScale(), 0.01f);
            doubleTap(pager);
            assertEquals("zoomed out", 1.0f, picture.getScale(), 0.01f);
            // A left swipe: down at x 280, six moves of 40 px each to x 40 over 60 ms, up at 70
            // ms, a 240 px fling that turns to the next page.
            long t = SystemClock.uptimeMillis();
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 200, 0));
            for (int k = 1; k <= 6; k++) {
                pager.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 280 - k * 40, 200, 0));
            }
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 40, 200, 0));
            AppDriver.idle(1000);
            // 2/4 is the Entrance picture of 10:00 (time 3000), the one shared and deleted next.
            assertTrue(AppDriver.texts(viewer), AppDriver.texts(viewer).startsWith("<\n2/4\n"));
            AppDriver.click(viewer, R.id.image_view_share_btn);
            // Sharing starts an ACTION_SEND activity whose extras must name the picture shown.
            Intent share = shadowOf(viewer).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(String.valueOf(share.getExtras()), String.valueOf(share.getExtras()).contains("Entrance_20240502100000000.jpg"));
            AppDriver.click(viewer, R.id.image_view_delete_btn);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Gives the delete time to remove both the file and its thumbnail before the disk is
            // checked.
            AppDriver.idle(500);
            assertFalse(new File(pictures + "/2024-05-02/Entrance_20240502100000000.jpg").exists());
            assertFalse(new File(LocalFileUtil.getThumbnailsFolderPath(), "Entrance_20240502100000000.jpg").exists());

            // the clip is next: play it, pause, resume, seek near its end, capture a frame
            assertTrue(AppDriver.texts(viewer), AppDriver.texts(viewer).startsWith("<\n2/3\nPlay\n"));
            // With one item gone the viewer counts three and stays at position 2, now the clip,
            // which shows a Play button.
            AppDriver.clickText(viewer.getWindow().getDecorView(), "Play");
            Activity player = AppDriver.next(viewer);
            // Opening the player finishes the viewer; finish only marks it, so stop runs the rest
            // of its lifecycle.
            assertTrue("the viewer gives way to the player", viewer.isFinishing());
            stop(viewer);
            TextView played = (TextView) player.findViewById(R.id.localplay_played_time_textview);
            TextView total = (TextView) player.findViewById(R.id.localplay_total_time_textview);
            // Duration and progress are shown only once playback runs, so wait for both.
            AppDriver.until(() -> played.getVisibility() == View.VISIBLE && total.getText().length() > 0);
            assertEquals("00:00:09", total.getText().toString());
            // The play/pause button is selected while paused and not while playing.
            AppDriver.click(player, R.id.localplay_play_pause_btn);
            assertTrue("paused", player.findViewById(R.id.localplay_play_pause_btn).isSelected());
            AppDriver.click(player, R.id.localplay_play_pause_btn);
            assertFalse("playing", player.findViewById(R.id.localplay_play_pause_btn).isSelected());
            SeekBar seek = (SeekBar) player.findViewById(R.id.localplay_progress_seekbar);
            // Read before seeking; it must still be under 5 s.
            String before = played.getText().toString();
            t = SystemClock.uptimeMillis();
            // A tap at 80% of the bar's width, about 8 s into the clip; any played time from 7 s
            // is accepted.
            seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.getWidth() * 0.8f, seek.getHeight() / 2f, 0));
            seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, seek.getWidth() * 0.8f, seek.getHeight() / 2f, 0));
            // The times are fixed-width HH:MM:SS strings, so string comparison orders them as
            // times.
            AppDriver.until(() -> played.getText().toString().compareTo("00:00:07") >= 0);
            assertTrue(before + " then " + played.getText(), before.compareTo("00:00:05") < 0 && played.getText().toString().compareTo("00:00:07") >= 0);
            AppDriver.click(player, R.id.localplay_capture_btn);
            // The frame capture joins as the newest item, so the clip moves from 2/3 to 3/4 behind
            // it and Lobby.
            assertEquals("3/4", ((TextView) player.findViewById(R.id.title_title)).getText().toString());
            // Captures go into a folder named by today's date in the default time zone, not into 2
            // May.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            String[] captured = new File(pictures, today).list();
            // Exactly one file, named after the clip's camera plus a 17-digit stamp like the names
            // saved in sdCard.
            assertTrue(Arrays.toString(captured), captured.length == 1 && captured[0].matches("Entrance_\\d{17}\\.jpg"));
            AppDriver.idle(100);
            player.finish();
            stop(player);

            // several at once: the list's edit mode, pick the 1 May picture and the clip, delete them
            list.finish();
            stop(list);
            Activity again = AppDriver.openMoreRow(home, R.id.rl_img_manage);
            AppDriver.until(() -> AppDriver.texts(again).contains("2024-05-01"));
            // title_operation switches the list to edit mode, where item clicks select instead of
            // opening.
            AppDriver.click(again, R.id.title_operation);
            AppDriver.idle(100);
            ExpandableListView groups = (ExpandableListView) again.findViewById(R.id.images_listview);
            // Today now heads the list: children 0 and 1 are today's header and grid, 2 and 3 are
            // 2 May, 4 and 5 are 1 May.
            assertEquals(today + ", then 2 May and 1 May", today, ((TextView) groups.getChildAt(0)).getText().toString());
            GridView may = (GridView) groups.getChildAt(3);
            // Only Lobby and the clip remain on 2 May, so item 1 is the clip.
            may.performItemClick(may.getChildAt(1), 1, 1);
            GridView may1 = (GridView) groups.getChildAt(5);
            may1.performItemClick(may1.getChildAt(0), 0, 0);
            // The title counts the selected items.
            assertEquals("Pictures and videos(2)", ((TextView) again.findViewById(R.id.title_title)).getText().toString());
            AppDriver.click(again, R.id.images_manager_delete_btn);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.idle(500);
            // Deleting the only 1 May picture removes that day from the list.
            assertFalse(AppDriver.texts(again), AppDriver.texts(again).contains("2024-05-01"));
            assertFalse(new File(clips + "/2024-05-02/Entrance_20240502120000000.mp4").exists());
            assertTrue(new File(pictures + "/2024-05-02/Lobby_20240502110000000.jpg").exists());
            assertFalse(new File(pictures + "/2024-05-01/Entrance_20240501100000000.jpg").exists());
        } finally {
            platform.stop();
        }
    }

    /** The SD card's files by day, newest day and newest file first; other folders and files are no pictures or clips. */
    @Test
    public void picturesAndClipsByDayAndTheirThumbnails() throws Exception {
        // A folder that is not a date and a file that is not media; neither may appear in the
        // lists.
        save(pictures, "notes", "Entrance_20240502100000000.jpg", jpeg(), 5000L);
        save(pictures, "2024-05-02", "readme.txt", new byte[1], 5000L);
        ImagesManager images = ImagesManager.getInstance();
        // Reloads from disk what sdCard and the two lines above wrote.
        images.loadLocalImages();
        // Only the two date folders count, newest first; the notes folder is left out.
        assertEquals(Arrays.asList("2024-05-02", "2024-05-01"), images.getDateList());
        List<Image> may2 = images.getImageListForDate("2024-05-02");
        // readme.txt is ignored, leaving the two pictures and the clip.
        assertEquals(3, may2.size());
        assertEquals("Lobby_20240502110000000.jpg", may2.get(0).getName());
        assertEquals(Image.ImageType.VIDEO, may2.get(2).getType());
        // A clip's thumbnail path swaps .mp4 for .jpg in the thumbnails folder, matching the name
        // save wrote.
        assertEquals(LocalFileUtil.getThumbnailsFolderPath() + "/Entrance_20240502120000000.jpg", may2.get(2).getThumbnailsPath());

        // Index 1 is the Entrance picture; with the 1 May picture, two items are selected.
        may2.get(1).setSelected(true);
        images.getImageListForDate("2024-05-01").get(0).setSelected(true);
        images.deleteSelectedImages();
        // 1 May had a single item, so the day leaves the list and its folder leaves the disk.
        assertEquals(Arrays.asList("2024-05-02"), images.getDateList());
        assertEquals(2, images.getImageListForDate("2024-05-02").size());
        assertFalse(new File(pictures + "/2024-05-01").exists());
    }

    /** Stops and destroys a finished activity, as the system does once the next one shows. */
    private static void stop(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause, stop, destroy is the order the lifecycle needs; finish alone only marks the
        // activity as finishing.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        AppDriver.idle(0);
    }

    /**
     * Two taps at (160, 200), each 50 ms long and 100 ms apart, close enough to count as a double
     * tap; then a 1000 ms wait before the scale is read.
     */
    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        for (long at : new long[] {t, t + 100}) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 160, 200, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 160, 200, 0));
        }
        AppDriver.idle(1000);
    }

    /** Saves the file in the day's folder with its thumbnail, as a capture or record does. */
    private static void save(String folder, String day, String name, byte[] data, long modified) throws Exception {
        File file = new File(folder + "/" + day, name);
        // Creates the day folder first, since Files.write does not create parent folders.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        // The time set here orders the items within a day.
        file.setLastModified(modified);
        File thumbnails = new File(LocalFileUtil.getThumbnailsFolderPath());
        thumbnails.mkdirs();
        // One thumbnail per file in a shared folder; a clip's thumbnail takes its name with .jpg
        // in place of .mp4.
        Files.write(new File(thumbnails, name.replace(".mp4", ".jpg")).toPath(), jpeg());
    }

    /**
     * A small JPEG (64×48, quality 80) used for every picture and every thumbnail save writes.
     */
    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
