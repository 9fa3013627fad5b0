/*
 * Drives recorded-video playback against a platform at version 2.1 with a media device, and checks
 * the time helpers that playback relies on. The first test walks from login through the Video
 * module's resource tree to a camera's playback and picks yesterday and a second storage place in
 * the search screen. That choice comes back as an activity result around a pause and resume. The
 * test then checks the played time, the bar's segments and the play URL, drags the bar, and uses
 * each toolbar tool before checking the files written under today's date. The second test pins
 * both text forms of query times, their parsing back to milliseconds with 0 for unreadable text,
 * and the end of a played day.
 */
package com.pelnezo.ivms8700.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.LocalActivityManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.framework.utils.CalendarUtil;
import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.LocalFileUtil;
import com.pelnezo.ivms8700.data.TempData;
import com.pelnezo.ivms8700.platform.PlatformServer;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.Toolbar.ACTION_ENUM;
import com.pelnezo.ivms8700.widget.WindowStruct;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Playback of a camera's recordings on the MAG (playback/PlayBackActivity, PlayBackFragment, PlaybackSearchActivity). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Test
    public void playsThePickedDayAndMediumFromTheBarsTimeWithItsTools() throws Exception {
        AppDriver.mediaDevice();
        PlatformServer platform = AppDriver.platform("platform.version", "2.1");
        try {
            Activity home = AppDriver.login(platform, "admin", "Admin12345");
            // Each level of the resource tree loads from the platform asynchronously, so every
            // click waits for the next name to appear first.
            AppDriver.until(() -> AppDriver.texts(home.findViewById(R.id.gd_times)).contains("Video"));
            Activity video = AppDriver.openModule(home, "Video");
            View root = video.getWindow().getDecorView();
            AppDriver.until(() -> AppDriver.texts(root).contains("Main Building"));
            AppDriver.clickText(root, "Main Building");
            AppDriver.until(() -> AppDriver.texts(root).contains("Lobby"));
            AppDriver.clickText(root, "Lobby");
            AppDriver.until(() -> AppDriver.texts(root).contains("Entrance"));
            AppDriver.clickText(root, "Entrance");
            AppDriver.idle(100);
            AppDriver.clickText(root, "Playback");
            // The resource list runs inside the LocalActivityManager held in the field manager, so
            // it is fetched by its id to find the playback screen it started.
            Activity list = ((LocalActivityManager) ReflectionHelpers.getField(video, "manager"))
                    .getActivity("ResourceListActivity");
            Activity playback = AppDriver.next(list);
            // The playback screen holds a single PlayBackFragment, and its current window is what
            // the waits and checks below read.
            PlayBackFragment fragment = (PlayBackFragment) ((FragmentActivity) playback).getSupportFragmentManager().getFragments().get(0);
            AppDriver.until(() -> fragment.getCurrentWindow().getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING);

            // yesterday, on the PCNVR (the camera's second recording place)
            AppDriver.click(playback, R.id.playback_right_button);
            // Taken rather than peeked, because the search screen is started by hand from this
            // intent.
            ShadowActivity.IntentForResult asked = shadowOf(playback).getNextStartedActivityForResult();
            Activity search = AppDriver.start(asked.intent);
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -1);
            ((DatePicker) search.findViewById(R.id.playback_search_date)).updateDate(day.get(Calendar.YEAR),
                    day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            AppDriver.clickText(search.getWindow().getDecorView(), "PCNVR storage");
            AppDriver.click(search, R.id.playback_search_ok);
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            // Pause, deliver the result, then resume: this is the order the system uses for an
            // activity that was covered, so the screen acts on the result as it comes back.
            instrumentation.callActivityOnPause(playback);
            shadowOf(playback).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
            instrumentation.callActivityOnResume(playback);
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
            TextView time = (TextView) playback.findViewById(R.id.playback_time_landscape);
            // Waits for both the new date and the playing state, since the time text can change
            // before the stream restarts.
            AppDriver.until(() -> time.getText().toString().startsWith(date)
                    && fragment.getCurrentWindow().getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING);
            // Playing starts at midnight of the chosen day.
            assertEquals(date + " 00:00:00", time.getText().toString());
            // The bar must draw four records for the day, and the first record's first value must
            // equal midnight as converLongTime gives it.
            List<long[]> drawn = ReflectionHelpers.getField(playback.findViewById(R.id.playback_timebar), "mSegments");
            assertEquals("the day's records on the bar", 4, drawn.size());
            assertEquals(CalendarUtil.converLongTime(date + "T00:00:00.000Z"), drawn.get(0)[0]);
            // The message argument is the URL itself, so a failure shows the URL that was actually
            // used.
            assertTrue(TempData.getIns().getRecordInfo().getSegmentListPlayUrl(),
                    TempData.getIns().getRecordInfo().getSegmentListPlayUrl().endsWith("/vrm/cam001?guid=guid-cam001-2"));

            // drag the time bar: playing goes on from the time under the middle line
            View bar = playback.findViewById(R.id.playback_timebar);
            // All four events share the down time t and step 10 ms apart, since each event of one
            // gesture carries the same down time.
            long t = SystemClock.uptimeMillis();
            // The finger travels 160 pixels to the left, from x 200 to x 40; this drag is expected
            // to move playing to 03:00.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 10, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 10, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 40, 10, 0));
            // Waits until the window plays again at 03:00 or later, because the seek restarts the
            // stream.
            AppDriver.until(() -> fragment.getCurrentWindow().getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING
                    && fragment.getCurrentWindow().getLastChannel().getCurrentPlaybackTime()
                            >= CalendarUtil.converLongTime(date + "T03:00:00.000Z"));
            assertEquals(date + " 03:00:00", time.getText().toString());

            Toolbar toolbar = fragment.getToolbarControl().getToolbar();
            toolbar.getActionImageButton(ACTION_ENUM.PLAY_PAUSE).performClick();
            // Half a second lets the window label change to Paused before it is read.
            AppDriver.idle(500);
            assertTrue(AppDriver.texts(playback), AppDriver.texts(playback).contains("Entrance  Paused"));
            toolbar.getActionImageButton(ACTION_ENUM.PLAY_PAUSE).performClick();
            AppDriver.until(() -> AppDriver.texts(playback).contains("Entrance  Playback"));
            toolbar.getActionImageButton(ACTION_ENUM.SOUND).performClick();
            assertTrue("sound on", toolbar.getActionImageButtonSelected(ACTION_ENUM.SOUND));
            toolbar.getActionImageButton(ACTION_ENUM.CAPTURE_PIC).performClick();
            // These idles let the capture save and give the recording about two seconds of footage
            // before the second Record tap stops it.
            AppDriver.idle(1000);
            toolbar.getActionImageButton(ACTION_ENUM.RECORD).performClick();
            AppDriver.idle(2000);
            toolbar.getActionImageButton(ACTION_ENUM.RECORD).performClick();
            AppDriver.idle(1000);
            toolbar.getActionImageButton(ACTION_ENUM.ENLARGE).performClick();
            assertTrue(AppDriver.texts(playback), AppDriver.texts(playback).contains("Digital zoom"));
            toolbar.getActionImageButton(ACTION_ENUM.ENLARGE).performClick();
            toolbar.getActionImageButton(ACTION_ENUM.PLAY_SPEED).performClick();
            AppDriver.idle(100);
            AppDriver.click(playback, R.id.playback_speed_double);
            AppDriver.idle(500);
            // The speed is read back from the window rather than from the button's state.
            assertEquals(WindowStruct.PLAYBACK_SPEED.DOUBLE, fragment.getCurrentWindow().getPlaySpeed());

            // Files are filed under today, the day they were made, not under yesterday's played
            // day.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
            String[] pictures = new File(LocalFileUtil.getCaptureFolderPathForDate(today)).list();
            String[] clips = new File(LocalFileUtil.getRecordFolderPathForDate(today)).list();
            // Each name is the camera name followed by 17 digits, the length a yyyyMMddHHmmssSSS
            // stamp has, for example 20240502130405123.
            assertTrue(Arrays.toString(pictures), pictures.length == 1 && pictures[0].matches("Entrance_\\d{17}\\.jpg"));
            assertTrue(Arrays.toString(clips), clips.length == 1 && clips[0].matches("Entrance_\\d{17}\\.mp4")
                    && new File(LocalFileUtil.getRecordFolderPathForDate(today), clips[0]).length() > 0);
            // The clip's thumbnail uses the clip's name with .jpg in place of .mp4.
            assertTrue("thumbnails", new File(LocalFileUtil.getThumbnailsFolderPath(), clips[0].replace(".mp4", ".jpg")).exists());
        } finally {
            platform.stop();
        }
    }

    /** The MAG query's times (VRM and NCG forms) and a played time's day end, which ends the played range. */
    @Test
    public void timesOfTheMagAndTheEndOfThePlayedDay() {
        Calendar at = Calendar.getInstance();
        // Calendar months are zero-based, so MAY is 4; the time is set in local time.
        at.set(2024, Calendar.MAY, 2, 13, 4, 5);
        // set keeps the milliseconds from now, so they are cleared to make the exact millisecond
        // round trips below hold.
        at.set(Calendar.MILLISECOND, 0);
        // The Z form carries the same wall-clock digits as the local time set above, 13:04:05,
        // with no zone shift applied.
        assertEquals("2024-05-02T13:04:05.000Z", CalendarUtil.converTime(at));
        assertEquals("20240502T130405Z", CalendarUtil.converTimeTZ(at));
        assertEquals(at.getTimeInMillis(), CalendarUtil.converLongTime("2024-05-02T13:04:05.000Z"));
        assertEquals(at.getTimeInMillis(), CalendarUtil.converLongTimeTZ("20240502T130405Z"));
        // Empty text, or text in the other form, parses to 0 rather than throwing.
        assertEquals("no time", 0, CalendarUtil.converLongTime(""));
        assertEquals("a time of the other form", 0, CalendarUtil.converLongTimeTZ("2024-05-02T13:04:05.000Z"));

        Calendar end = Calendar.getInstance();
        // The day end is the last millisecond of the same local day: 2 May 13:04:05 gives 2 May
        // 23:59:59.999.
        end.setTimeInMillis(CalendarUtil.getCurDayEndTime(at.getTimeInMillis()));
        assertEquals("2024-05-02 23:59:59.999", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(end.getTime()));
        // 0 stays 0 rather than being turned into the end of a day.
        assertEquals("no time has no end", 0, CalendarUtil.getCurDayEndTime(0));
    }
}
