/*
 * Runs the live view features against a PlatformServer started per test with a chosen
 * platform.version, driving the screens through the Live and AppDriver helpers. Results are
 * checked on two sides: on screen (window texts, toolbar selection, toasts, dialogs) and in the
 * server's record lists under platform.areas (playLog, ptzLog, presets, talks), or in the RTSP
 * URLs the app logs at INFO. Every test assigns platform first. The @After method stops it and
 * puts Logger.level back to ERROR, so the INFO level some tests set does not carry over.
 */
package com.pelnezo.ivms8700.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.live.base.NumberPicker;
import com.pelnezo.ivms8700.platform.PlatformServer;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.PlayItemContainer;
import com.pelnezo.ivms8700.widget.Toolbar.ACTION_ENUM;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

import org.MediaPlayer.PlayM4.Player;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Live view jobs from the launcher against the platform stand-in: windows, PTZ, capture, record, sound, quality, talk. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    /**
     * Started by each test with its own platform.version, read through area and stopped in stop.
     */
    private PlatformServer platform;

    @After
    public void stop() {
        platform.stop();
        // Some tests raise the level to INFO to read the logged RTSP URLs.
        Logger.level = Log.ERROR;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> area(String name) {
        // Unchecked cast: the caller's T must match what the platform stores under name, or the
        // failure shows up only where the elements are used.
        return (List<T>) platform.areas.get(name);
    }

    /** The play log holds this camera's start (controlState 0) or stop (1) by admin. */
    private boolean logged(String camera, int state) {
        List<Map<String, Object>> log = area("playLog");
        // Iterates under the list's own monitor, so a writer that locks the same list cannot
        // change it mid-loop.
        synchronized (log) {
            for (Map<String, Object> e : log) {
                // Integer.valueOf(state).equals matches only an Integer controlState; an entry
                // holding another number type would not count.
                if ("admin".equals(e.get("user")) && camera.equals(e.get("cameraName")) && Integer.valueOf(state).equals(e.get("controlState"))) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void liveViewPlaysCamerasInWindowsThatSwapAndCloseAndLogsThePlays() throws Exception {
        platform = AppDriver.platform("platform.version", "2.6");
        // openLive plays in window 0 and throws unless that window reads the camera name with
        // (Standard).
        Activity video = Live.openLive(platform, "Main Building", "Lobby", "Reception Dome");
        assertEquals("Reception Dome (Standard)", Live.text(Live.window(video, 0)));
        // until returns whether the condition came true in time, so the wait itself is the
        // assertion.
        assertTrue("the start is logged", AppDriver.until(() -> logged("Reception Dome", 0)));

        // 16 windows: the last column reaches the right edge
        AppDriver.click(video, R.id.liveview_page_sixteen_img);
        AppDriver.idle(100);
        int width = Live.windows(video).getWidth();
        // Serials run left to right, top to bottom, so in the 16 layout serial 3 ends the first
        // row and its right edge must equal the group's width.
        assertEquals(width, Live.window(video, 3).getRight());
        AppDriver.click(video, R.id.liveview_page_four_img);
        AppDriver.idle(100);

        // a second camera in the top right window
        PlayItemContainer right = Live.window(video, 1);
        // Tapping selects the top-right window; after the 400 ms wait its add button leads to
        // picking a camera in the panel.
        Live.tap(video, right);
        AppDriver.idle(400);
        right.getAddChannelImageView().performClick();
        Live.play(video, "Entrance");
        assertTrue(AppDriver.until(() -> "Entrance (Standard)".equals(Live.text(Live.window(video, 1)))));

        // dragged onto the first window, the two swap
        Live.drag(video, Live.window(video, 1), -160, 0, true);
        AppDriver.idle(300);
        assertEquals("Entrance (Standard)", Live.text(Live.window(video, 0)));
        assertEquals("Reception Dome (Standard)", Live.text(Live.window(video, 1)));

        // dragged up out of the windows, it closes and its stop is logged
        Live.drag(video, Live.window(video, 0), 0, -160, false);
        assertTrue(AppDriver.until(() -> logged("Entrance", 1)));
        // The emptied window has no channel and shows its add button again.
        assertFalse(Live.window(video, 0).isHavePlayingChannel());
        assertEquals(View.VISIBLE, Live.window(video, 0).getAddChannelImageView().getVisibility());
        assertEquals("Reception Dome (Standard)", Live.text(Live.window(video, 1)));

        // picked up and put back, the right window keeps its place to the edge; a window dropped at the edge lands on it
        Live.drag(video, Live.window(video, 1), 0, 5, true);
        assertEquals(width, Live.window(video, 1).getRight());
        assertEquals(width, Live.window(video, 1).getCGRect().getRight());
        assertEquals("Reception Dome (Standard)", Live.text(Live.window(video, 1)));
    }

    /** Holds a PTZ pop button until the platform gets the start, then lifts the finger and waits for the stop. */
    private void press(Activity video, int id, int logSize) {
        View v = video.findViewById(id);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Down sends the start, so wait for logSize - 1 entries before lifting, then for the stop;
        // for logSize 4 that is 3, then 4.
        AppDriver.until(() -> area("ptzLog").size() >= logSize - 1);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppDriver.until(() -> area("ptzLog").size() >= logSize);
    }

    @Test
    public void liveActivityPlaysTheCameraPickedInTheOldCameraList() throws Exception {
        // Platform 2.1 takes the older path, where the tree ends in a Live view entry that opens a
        // separate activity.
        platform = AppDriver.platform("platform.version", "2.1");
        Activity home = AppDriver.login(platform, "admin", "Admin12345");
        AppDriver.until(() -> AppDriver.texts(home).contains("Video"));
        Activity list = AppDriver.openModule(home, "Video");
        for (String node : new String[] {"Main Building", "Lobby", "Entrance", "Live view"}) {
            AppDriver.until(() -> Live.find(list.getWindow().getDecorView(), node) != null);
            Live.clickText(list, node);
        }
        // The live screen is the activity the camera list starts.
        Activity live = AppDriver.next(list);
        assertTrue(AppDriver.until(() -> AppDriver.texts(live).contains("Entrance (Standard)")));
        assertTrue(AppDriver.until(() -> logged("Entrance", 0)));
    }

    @Test
    public void ptzTurnsZoomsAndSetsGoesToAndDeletesPresets() throws Exception {
        platform = AppDriver.platform("platform.version", "2.6");
        Activity video = Live.openLive(platform, "Main Building", "Lobby", "Reception Dome");
        // The dome has the PTZ right, so the tool turns on.
        Live.tool(video, ACTION_ENUM.PTZ);
        assertTrue(Live.selected(video, ACTION_ENUM.PTZ));

        // a finger moved right on the picture turns the camera right until it is lifted
        View frame = Live.windows(video).getCurHandlePlayItemContainer().getPTZPopFrame();
        // The finger moves go to the PTZ pop frame of the window in hand.
        int[] c = Live.centre(frame);
        Live.touch(video, MotionEvent.ACTION_DOWN, c[0], c[1]);
        // 60 px right of the centre starts RIGHT; the wait for the first entry keeps the lift
        // after the start.
        Live.touch(video, MotionEvent.ACTION_MOVE, c[0] + 60, c[1]);
        AppDriver.until(() -> area("ptzLog").size() >= 1);
        Live.touch(video, MotionEvent.ACTION_UP, c[0] + 60, c[1]);
        assertTrue(AppDriver.until(() -> area("ptzLog").size() >= 2));
        // A held command logs a START and a STOP; cam002 is the code the platform logs for this
        // camera.
        assertEquals(List.of("cam002 START RIGHT 0", "cam002 STOP RIGHT 0"), area("ptzLog"));

        AppDriver.click(video, R.id.ptz_focal_length);
        // Log sizes 4, 6, 8: each press adds two entries after the two of the turn.
        press(video, R.id.ptz_pop_focal_length_add, 4);
        AppDriver.click(video, R.id.ptz_focus);
        press(video, R.id.ptz_pop_focus_add, 6);
        AppDriver.click(video, R.id.ptz_aperture);
        press(video, R.id.ptz_pop_aperture_subtract, 8);
        assertEquals(List.of("cam002 START ZOOMIN 0", "cam002 STOP ZOOMIN 0", "cam002 START FOCUSNER 0", "cam002 STOP FOCUSNER 0",
                "cam002 START IRISSTOPDOWN 0", "cam002 STOP IRISSTOPDOWN 0"), area("ptzLog").subList(2, 8));

        // preset 5: set, go to, delete; going to it then fails
        AppDriver.click(video, R.id.ptz_preset_point);
        ((NumberPicker) video.findViewById(R.id.one_picker_view)).setCurrentItem(5, false);
        // Preset commands log one START each and no STOP, so each waits for a single new entry: 9,
        // 10, 11.
        AppDriver.click(video, R.id.ptz_pop_preset_set);
        AppDriver.until(() -> area("ptzLog").size() >= 9);
        AppDriver.click(video, R.id.ptz_pop_preset_get);
        AppDriver.until(() -> area("ptzLog").size() >= 10);
        // The platform keeps presets per camera; after set and go-to, preset 5 is stored.
        assertEquals("{cam002=[5]}", String.valueOf(platform.areas.get("presets")));
        AppDriver.click(video, R.id.ptz_pop_preset_del);
        AppDriver.until(() -> area("ptzLog").size() >= 11);
        assertEquals("{cam002=[]}", String.valueOf(platform.areas.get("presets")));
        // Going to the deleted preset is still logged, as entry 12, but the window shows an error;
        // the wait is on that text.
        AppDriver.click(video, R.id.ptz_pop_preset_get);
        assertTrue(AppDriver.until(() -> Live.text(Live.window(video, 0)).contains("error")));
        assertEquals(List.of("cam002 START SET_PRESET 5", "cam002 START GOTO_PRESET 5", "cam002 START CLE_PRESET 5",
                "cam002 START GOTO_PRESET 5"), area("ptzLog").subList(8, 12));
    }

    @Test
    public void ptzNeedsThePtzRightAndTurnsTheWayTheFingerMoves() throws Exception {
        platform = AppDriver.platform("platform.version", "2.6");
        Activity video = Live.openLive(platform, "Main Building", "Lobby", "Entrance");
        Live.tool(video, ACTION_ENUM.PTZ);
        // Entrance lacks the PTZ right: a toast shows and the tool stays off.
        assertEquals("No permission", ShadowToast.getTextOfLatestToast());
        assertFalse(Live.selected(video, ACTION_ENUM.PTZ));

        // the dome in the second window
        AppDriver.click(video, R.id.liveview_page_four_img);
        // Four windows, with the dome put in window 1, which becomes the window in hand.
        Live.tap(video, Live.window(video, 1));
        AppDriver.idle(400);
        Live.window(video, 1).getAddChannelImageView().performClick();
        Live.play(video, "Reception Dome");
        assertTrue(AppDriver.until(() -> "Reception Dome (Standard)".equals(Live.text(Live.window(video, 1)))));
        Live.tool(video, ACTION_ENUM.PTZ);
        assertTrue(Live.selected(video, ACTION_ENUM.PTZ));
        View frame = Live.windows(video).getCurHandlePlayItemContainer().getPTZPopFrame();
        int[] c = Live.centre(frame);
        // Eight moves clockwise from right, 60 px straight or 45 px on each axis diagonally;
        // screen y grows downward, so {45, 45} is down-right.
        int[][] moves = {{60, 0}, {45, 45}, {0, 60}, {-45, 45}, {-60, 0}, {-45, -45}, {0, -60}, {45, -45}};
        for (int i = 0; i < moves.length; i++) {
            Live.touch(video, MotionEvent.ACTION_DOWN, c[0], c[1]);
            Live.touch(video, MotionEvent.ACTION_MOVE, c[0] + moves[i][0], c[1] + moves[i][1]);
            // Each move adds a START and a STOP: move i, counted from 0, waits for 2i + 1 then 2i
            // + 2 entries, such as 7 and 8 for i = 3.
            int size = 2 * i + 2;
            AppDriver.until(() -> area("ptzLog").size() >= size - 1);
            Live.touch(video, MotionEvent.ACTION_UP, c[0] + moves[i][0], c[1] + moves[i][1]);
            AppDriver.until(() -> area("ptzLog").size() >= size);
        }
        // Only the starts carry the directions to compare.
        List<String> starts = this.<String>area("ptzLog").stream().filter(l -> l.contains(" START ")).toList();
        assertEquals(List.of("cam002 START RIGHT 0", "cam002 START DOWNRIGHT 0", "cam002 START DOWN 0", "cam002 START DOWNLEFT 0",
                "cam002 START LEFT 0", "cam002 START UPLEFT 0", "cam002 START UP 0", "cam002 START UPRIGHT 0"), starts);
    }

    @Test
    public void cascadedCameraPlaysThroughTheNcgUrl() throws Exception {
        platform = AppDriver.platform("platform.version", "2.6");
        Activity video = Live.openVideo(platform);
        // Raised before the camera is played, so the URLs read below come from this play.
        Logger.level = Log.INFO;
        Live.play(video, "Remote Site", "Remote Gate Area", "Remote Gate (NCG)");
        assertTrue(AppDriver.until(() -> "Remote Gate (NCG) (Standard)".equals(Live.text(Live.window(video, 0)))));
        // substring(9) drops the 9-character RTSP:URL= prefix.
        List<String> urls = ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("RTSP:URL=")).map(l -> l.msg.substring(9)).toList();
        assertEquals(List.of("rtsp://127.0.0.1:" + platform.port() + "/ncg://34020000001310000008:SUB?token=&transcode=0"
                + "&resolution=2&bitrate=100&framerate=10&videotype=2&systemformat=2"), urls);
    }

    @Test
    public void voiceTalkOnADeviceOfOneChannelStartsWithoutAsking() throws Exception {
        platform = AppDriver.platform("platform.version", "2.6");
        // Parking Gate's device has one channel, so no channel dialog shows and the talk starts at
        // once.
        Activity video = Live.openLive(platform, "Parking Lot", "Parking Gate");
        Live.tool(video, ACTION_ENUM.VOICE_TALK);
        assertTrue(AppDriver.until(() -> Live.selected(video, ACTION_ENUM.VOICE_TALK)));
        // The platform records a talk as device, a code and the talk's state.
        assertEquals(List.of("dev002 501 talking"), area("talks"));
    }

    @Test
    public void onPlatform25TheTalkButtonShowsOnceACameraWithRightsPlays() throws Exception {
        platform = AppDriver.platform("platform.version", "2.5");
        Activity video = Live.openVideo(platform);
        // Right after the module opens, with nothing playing, the button is GONE.
        assertEquals(View.GONE, Live.toolbar(video).getActionImageButton(ACTION_ENUM.VOICE_TALK).getVisibility());
        Live.play(video, "Main Building", "Lobby", "Entrance");
        assertTrue(AppDriver.until(() -> Live.toolbar(video).getActionImageButton(ACTION_ENUM.VOICE_TALK).isShown()));
    }

    @Test
    public void captureSavesThePictureAndItsThumbnailUnlessTheCardIsFull() throws Exception {
        // 100 MB free is refused and 1000 MB accepted, so the free-space limit lies between them.
        Live.sdCard(100);
        platform = AppDriver.platform("platform.version", "2.6");
        Activity video = Live.openLive(platform, "Main Building", "Lobby", "Reception Dome");
        Live.tool(video, ACTION_ENUM.CAPTURE_PIC);
        assertTrue(AppDriver.until(() -> "Not enough space on the SD card".equals(ShadowToast.getTextOfLatestToast())));
        // files("") walks the whole app folder, so neither a capture nor a thumbnail was written.
        assertEquals(List.of(), Live.files(""));

        Live.sdCard(1000);
        Live.tool(video, ACTION_ENUM.CAPTURE_PIC);
        // The picture and its thumbnail may be written at different moments, so wait for both.
        assertTrue(AppDriver.until(() -> Live.files("Thumbnails").size() == 1 && Live.files("Capture").size() == 1));
        List<String> pictures = Live.files("Capture");
        assertEquals(1, pictures.size());
        // Saved under Capture/<day>/ with the camera name and a 17-digit stamp.
        assertTrue(pictures.get(0), pictures.get(0).matches(".*/Capture/\\d{4}-\\d\\d-\\d\\d/Reception Dome_\\d{17}\\.jpg"));
        // Live.home is the home screen of the login made inside openLive.
        Activity images = AppDriver.openMoreRow(Live.home, R.id.rl_img_manage);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) images.findViewById(R.id.images_listview);
        // One day group, holding one row of thumbnails.
        assertTrue(AppDriver.until(() -> list.getExpandableListAdapter().getGroupCount() == 1));
        assertEquals("one day with one row", 1, list.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void recordSavesTheClipWithTheStreamHeaderAndItsThumbnailUnlessTheCardIsFull() throws Exception {
        Live.sdCard(100);
        platform = AppDriver.platform("platform.version", "2.6");
        Activity video = Live.openLive(platform, "Main Building", "Lobby", "Reception Dome");
        Live.tool(video, ACTION_ENUM.RECORD);
        // The record tool has its own message and stays unselected.
        assertTrue(AppDriver.until(() -> "Not enough storage space".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(Live.selected(video, ACTION_ENUM.RECORD));
        assertEquals(List.of(), Live.files("Record"));

        Live.sdCard(1000);
        Live.tool(video, ACTION_ENUM.RECORD);
        assertTrue(Live.selected(video, ACTION_ENUM.RECORD));
        // Recording stays on for one second of real time before it is stopped.
        Thread.sleep(1000);
        Live.tool(video, ACTION_ENUM.RECORD);
        assertFalse(Live.selected(video, ACTION_ENUM.RECORD));
        List<String> clips = Live.files("Record");
        assertEquals(1, clips.size());
        assertTrue(clips.get(0), clips.get(0).matches(".*/Record/\\d{4}-\\d\\d-\\d\\d/Reception Dome_\\d{17}\\.mp4"));
        assertTrue(AppDriver.until(() -> Live.files("Thumbnails").size() == 1));
        // The clip starts with the stream header: a fixed first int, then the width 704 as the
        // second.
        try (DataInputStream in = new DataInputStream(new FileInputStream(clips.get(0)))) {
            assertEquals("the stream header", 0x53545248, in.readInt());
            assertEquals(704, in.readInt());
        }
        // Clips share the pictures list: this one shows as one day with one row.
        Activity images = AppDriver.openMoreRow(Live.home, R.id.rl_img_manage);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) images.findViewById(R.id.images_listview);
        assertTrue(AppDriver.until(() -> list.getExpandableListAdapter().getGroupCount() == 1));
        assertEquals("one day with one row", 1, list.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void soundQualityAndDigitalZoomChangeThePicturePlayed() throws Exception {
        platform = AppDriver.platform("platform.version", "2.6");
        Activity video = Live.openVideo(platform);
        // the RTSP urls are logged at INFO
        Logger.level = Log.INFO;
        Live.play(video, "Main Building", "Lobby", "Reception Dome");
        assertTrue(AppDriver.until(() -> "Reception Dome (Standard)".equals(Live.text(Live.window(video, 0)))));
        // Sound on opens a sound port in the player (mSoundPort 0 or more), read by reflection;
        // sound off sets it back to -1.
        Live.tool(video, ACTION_ENUM.SOUND);
        assertTrue(Live.selected(video, ACTION_ENUM.SOUND));
        assertTrue(AppDriver.until(() -> (int) ReflectionHelpers.getField(Player.getInstance(), "mSoundPort") >= 0));
        Live.tool(video, ACTION_ENUM.SOUND);
        assertFalse(Live.selected(video, ACTION_ENUM.SOUND));
        assertTrue(AppDriver.until(() -> (int) ReflectionHelpers.getField(Player.getInstance(), "mSoundPort") == -1));

        // Each quality choice restarts the stream: HD asks for MAIN, Fluent for SUB with
        // transcode=1, Standard for SUB with transcode=0.
        Live.tool(video, ACTION_ENUM.QUALITY);
        AppDriver.click(video, R.id.quality_high);
        assertTrue(AppDriver.until(() -> "Reception Dome (HD)".equals(Live.text(Live.window(video, 0)))));
        AppDriver.click(video, R.id.quality_fluent);
        assertTrue(AppDriver.until(() -> "Reception Dome (Fluent)".equals(Live.text(Live.window(video, 0)))));
        AppDriver.click(video, R.id.quality_standard);
        assertTrue(AppDriver.until(() -> "Reception Dome (Standard)".equals(Live.text(Live.window(video, 0)))));
        List<String> urls = ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("RTSP:URL=")).map(l -> l.msg.substring(9)).toList();
        String url = "rtsp://127.0.0.1:" + platform.port() + "/realplay://cam002:%s:TCP?cnid=0&pnid=0&token=&auth=1&redirect=0&transcode=%d"
                + "&resolution=2&bitrate=100&framerate=10&videotype=2&systemformat=2";
        // Four URLs in order: the first play, then one per quality change.
        assertEquals(List.of(String.format(url, "SUB", 0), String.format(url, "MAIN", 0), String.format(url, "SUB", 1),
                String.format(url, "SUB", 0)), urls);

        // Enlarge turns on digital zoom; the pinch on the surface view then sets a region, and
        // turning the tool off clears it.
        Live.tool(video, ACTION_ENUM.ENLARGE);
        assertTrue(Live.selected(video, ACTION_ENUM.ENLARGE));
        Live.pinchOut(Live.window(video, 0).getSurfaceView());
        assertTrue("a part of the picture is shown", AppDriver.until(LiveViewTest::zoomed));
        Live.tool(video, ACTION_ENUM.ENLARGE);
        assertFalse(Live.selected(video, ACTION_ENUM.ENLARGE));
        assertTrue("the whole picture again", AppDriver.until(() -> !zoomed()));
    }

    /** Whether the player shows a region of a picture (digital zoom). */
    private static boolean zoomed() {
        // Reads the player's private mPorts array by reflection; empty slots are null.
        for (Object port : (Object[]) ReflectionHelpers.getField(Player.getInstance(), "mPorts")) {
            // A region on any port means only part of the picture is shown.
            if (port != null && ReflectionHelpers.getField(port, "region") != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void voiceTalkPicksAChannelThenStartsAndStops() throws Exception {
        platform = AppDriver.platform("platform.version", "2.6");
        Activity video = Live.openLive(platform, "Main Building", "Lobby", "Reception Dome");
        // The dome's device has more than one channel, so a dialog asks which to use.
        Live.tool(video, ACTION_ENUM.VOICE_TALK);
        Dialog d = ShadowDialog.getLatestDialog();
        // Two channel choices, then Cancel and OK.
        assertEquals("Analog channel 1\nDigital channel 1\nCancel\nOK\n", AppDriver.texts(d.getWindow().getDecorView()));
        // OK before a channel is chosen does nothing (it parsed the missing channel and crashed)
        d.findViewById(R.id.confirm_btn).performClick();
        AppDriver.idle(100);
        assertTrue("the dialog stays open", d.isShowing());
        // Nothing reached the platform.
        assertEquals(List.of(), area("talks"));
        ((RadioGroup) d.findViewById(R.id.rg_channels)).getChildAt(1).performClick();
        // Child 1 of the radio group, Digital channel 1, is picked before OK.
        d.findViewById(R.id.confirm_btn).performClick();
        // While talking, the window text is the camera name followed directly by Talking….
        assertTrue(AppDriver.until(() -> "Reception DomeTalking…".equals(Live.text(Live.window(video, 0)))));
        assertTrue(Live.selected(video, ACTION_ENUM.VOICE_TALK));
        assertEquals(List.of("dev001 501 talking"), area("talks"));

        // Pressing the tool again ends the talk, and the platform adds an ended entry.
        Live.tool(video, ACTION_ENUM.VOICE_TALK);
        assertTrue(AppDriver.until(() -> area("talks").size() == 2));
        assertEquals("dev001 501 ended", area("talks").get(1));
        assertFalse(Live.selected(video, ACTION_ENUM.VOICE_TALK));

        // opened again, the dialog does not take the last choice: OK alone starts no talk
        Live.tool(video, ACTION_ENUM.VOICE_TALK);
        Dialog again = ShadowDialog.getLatestDialog();
        // OK straight away: with no channel picked the dialog stays and nothing is logged.
        again.findViewById(R.id.confirm_btn).performClick();
        AppDriver.idle(500);
        assertTrue("the dialog stays open", again.isShowing());
        assertEquals("no talk on the last dialog's channel", 2, area("talks").size());
    }
}
