/*
 * Exercises the message centre against a local PlatformServer. messages() starts the server with
 * the given settings, logs in, opens the Message tab and waits for the first page; each test then
 * works the list, the detail screens and the players through the helpers. The platform version
 * setting chooses the path. With 2.6 the test gets the tabbed MsgDetailHomeActivity and a search
 * answered by the platform, 2.4 filters locally, 2.2 opens MessageDetailActivity, and platform.id
 * 8720 brings store messages. items() and list() read the data of whichever tab is shown,
 * openItem() taps a row and returns the next activity, and inPage() and tool() reach into the
 * detail's embedded pages and the player's toolbar.
 */
package com.pelnezo.ivms8700.msgcentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.chainstore.msg.MsgDetailActivity;
import com.pelnezo.ivms8700.chainstore.visit.StoreLiveActivity;
import com.pelnezo.ivms8700.msgcentre.bean.Message;
import com.pelnezo.ivms8700.msgcentre.msgnew.MsgDetailHomeActivity;
import com.pelnezo.ivms8700.msgcentre.msgnew.MsgImagesViewActivity;
import com.pelnezo.ivms8700.msgcentre.msgnew.live.MsgLiveActivity;
import com.pelnezo.ivms8700.msgcentre.msgnew.palyback.MsgPlayBackActivity;
import com.pelnezo.ivms8700.platform.PlatformServer;
import com.pelnezo.ivms8700.playback.OblatixPlayBackActivity;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message centre's jobs, from the launcher against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * Created by messages() in each test and stopped after it.
     */
    private PlatformServer platform;

    @After
    public void stop() {
        platform.stop();
    }

    @Test
    public void listHasATabPerTypeNewestFirstPagesAndSearchesOnThePlatform() throws Exception {
        // With this modules setting the indicator shows three tabs, and the unread dot is gone
        // once the list has read the messages.
        Activity home = messages("platform.version", "2.6", "platform.modules", "1:1,2;2:1;3:1;4:1");
        assertEquals("VIDEO\nACCESS CONTROL\nELEVATOR\n", AppDriver.texts(home.findViewById(R.id.indicator)));
        assertEquals("the list read the unread messages", View.GONE, home.findViewById(R.id.msg_dots).getVisibility());
        List<Message> page = items(home);
        // A page holds 20 rows. Each neighbouring pair is compared with >=, so equal createTimes
        // pass.
        assertEquals(20, page.size());
        for (int i = 1; i < page.size(); i++) {
            assertTrue("newest first", page.get(i - 1).getCreateTime() >= page.get(i).getCreateTime());
        }
        // Pulling up loads the next page: 5 more rows, the last older than the last of the first
        // page.
        AppDriver.pullUp(list(home));
        assertTrue(AppDriver.until(() -> items(home).size() == 25));
        assertTrue(items(home).get(24).getCreateTime() < page.get(19).getCreateTime());

        // On 2.6 the search is answered by the platform: 4 messages, all with subtype Video loss.
        AppDriver.type(home, R.id.et_search_info, "loss");
        AppDriver.click(home, R.id.iv_search);
        assertTrue(AppDriver.until(() -> items(home).size() == 4));
        for (Message m : items(home)) {
            assertEquals("Video loss", m.getSubTypeDescribe());
        }

        // Switching tab reloads the list for that type; the elevator tab holds one message.
        clickTab(home, "ELEVATOR");
        assertTrue(AppDriver.until(() -> items(home).size() == 1));
        assertEquals("Elevator 2 stopped between floors", items(home).get(0).getName());
    }

    @Test
    public void searchFiltersTheLoadedListLocallyBeforePlatform26() throws Exception {
        // On 2.4, typing filters the 20 loaded rows. "LOSS" matches 3 regardless of case, and
        // clearing the field brings all 20 back; the half-second idles give the filtering time to
        // run.
        Activity home = messages("platform.version", "2.4");
        assertEquals(20, items(home).size());
        AppDriver.type(home, R.id.et_search_info, "LOSS");
        AppDriver.idle(500);
        assertEquals(3, items(home).size());
        AppDriver.type(home, R.id.et_search_info, "");
        AppDriver.idle(500);
        assertEquals(20, items(home).size());
    }

    @Test
    public void newDetailTakesCommentsAndMarksAndTheListRefreshesOnClose() throws Exception {
        Activity home = messages("platform.version", "2.6");
        // Kept so a later check can tell that the list was reloaded, i.e. a new object sits at the
        // top.
        Message shown = items(home).get(0);
        // Position 1 is the newest message, whose detail lists two recordings and one picture.
        Activity detail = openItem(home, 1);
        assertTrue(detail instanceof MsgDetailHomeActivity);
        assertTrue(AppDriver.until(() -> AppDriver.texts(detail).contains("Recordings (2)")));
        String texts = AppDriver.texts(detail);
        assertTrue(texts, texts.contains("Motion detection on Reception Dome\nMotion detection\nMedium") && texts.contains("Not handled")
                && texts.contains("Pictures (1)") && texts.contains("Comments (0)"));

        // An empty comment is refused with the msg_comment_null toast, and the same dialog then
        // takes the second try.
        AppDriver.click(detail, R.id.add_comment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.msg_add_comment_ok).performClick();
        assertEquals(detail.getString(R.string.msg_comment_null), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.msg_add_comment_edt)).setText("Checked on site");
        dialog.findViewById(R.id.msg_add_comment_ok).performClick();
        assertTrue(AppDriver.until(() -> AppDriver.texts(detail).contains("Comments (1)")));
        assertTrue(AppDriver.texts(detail).contains("admin") && AppDriver.texts(detail).contains("Checked on site"));

        // Marking asks for confirmation. Once confirmed, the button flips to Mark as not handled,
        // and the reload shows a second comment together with Handled as the status.
        AppDriver.click(detail, R.id.mark_msg);
        Dialog mark = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(mark.getWindow().getDecorView()).contains("Mark this message as handled?"));
        mark.getWindow().findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppDriver.until(() -> AppDriver.texts(detail).contains("Mark as not handled")));
        assertTrue("the detail and comments reload", AppDriver.until(() -> AppDriver.texts(detail).contains("Comments (2)")
                && AppDriver.texts(inPage(detail, R.id.tv_status)).equals("Handled\n")));

        // Closing the detail makes the list fetch again: the top row becomes a new object with
        // state 1.
        AppDriver.click(detail, R.id.title_back);
        assertTrue("the list reloads from the platform", AppDriver.until(() -> items(home).get(0) != shown && items(home).get(0).getState() == 1));

        // Reopening shows the two comments. A third comment leaves the state alone, since the next
        // dialog still offers to unmark, and unmarking brings the top row back to state 0 after
        // returning.
        Activity handled = openItem(home, 1);
        assertTrue(AppDriver.until(() -> AppDriver.texts(handled).contains("Comments (2)")));
        AppDriver.click(handled, R.id.add_comment);
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.msg_add_comment_edt)).setText("Lens wiped, picture clear again");
        again.findViewById(R.id.msg_add_comment_ok).performClick();
        assertTrue(AppDriver.until(() -> AppDriver.texts(handled).contains("Comments (3)")));
        AppDriver.click(handled, R.id.mark_msg);
        Dialog unmark = ShadowDialog.getLatestDialog();
        assertTrue("a comment keeps the state", AppDriver.texts(unmark.getWindow().getDecorView()).contains("Mark this message as not handled?"));
        unmark.getWindow().findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppDriver.until(() -> AppDriver.texts(handled).contains("Mark as handled")));
        AppDriver.click(handled, R.id.title_back);
        assertTrue(AppDriver.until(() -> items(home).get(0).getState() == 0));
    }

    @Test
    public void newDetailShowsPicturesAndTheLinkedCamerasLive() throws Exception {
        Activity home = messages("platform.version", "2.6");
        // The second message has two pictures; tapping the second opens MsgImagesViewActivity at
        // index 1 of 2.
        Activity detail = openItem(home, 2);
        AdapterView<?> pictures = (AdapterView<?>) inPage(detail, R.id.gridView_imgs);
        assertTrue(AppDriver.until(() -> pictures.getChildCount() == 2));
        pictures.performItemClick(pictures.getChildAt(1), 1, 1);
        Activity viewer = AppDriver.next(detail);
        assertTrue(viewer instanceof MsgImagesViewActivity);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.images_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("opens at the tapped picture", 1, pager.getCurrentItem());

        // The linked cameras' list: its second row opens MsgLiveActivity, whose text names Parking
        // Gate followed by an opening bracket, with no error text.
        AdapterView<?> lives = (AdapterView<?>) inPage(detail, R.id.list_lives);
        lives.performItemClick(lives.getChildAt(1), 1, 1);
        Activity live = AppDriver.next(detail);
        assertTrue(live instanceof MsgLiveActivity);
        assertTrue(AppDriver.until(() -> AppDriver.texts(live).contains("Parking Gate (")));
        assertFalse(AppDriver.texts(live).contains("Error"));
    }

    @Test
    public void newDetailPlaysTheLinkedRecordingWithItsControls() throws Exception {
        // Prepares AppDriver's media device before the app is started.
        AppDriver.mediaDevice();
        Activity home = messages("platform.version", "2.6");
        Activity detail = openItem(home, 1);
        AdapterView<?> records = (AdapterView<?>) inPage(detail, R.id.gridView_video);
        assertTrue(AppDriver.until(() -> records.getChildCount() == 2));
        records.performItemClick(records.getChildAt(0), 0, 0);
        // The playback screen's current window holds the play state, and its last channel holds
        // the audio, record and playback-time state checked below.
        MsgPlayBackActivity pb = (MsgPlayBackActivity) AppDriver.next(detail);
        WindowStruct window = pb.getCurrentWindow();
        assertTrue(AppDriver.until(() -> window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING));
        assertTrue(AppDriver.texts(pb).contains("Reception Dome  Playback"));

        // Play/pause toggles between PAUSE and PLAYING and the title text follows. Sound and
        // record switch the channel flags, with half a second of recording before it is stopped.
        tool(pb, Toolbar.ACTION_ENUM.PLAY_PAUSE);
        assertEquals(WindowStruct.WindowStatusEnum.PAUSE, window.getWindowStatus());
        assertTrue(AppDriver.texts(pb).contains("Reception Dome  Paused"));
        tool(pb, Toolbar.ACTION_ENUM.PLAY_PAUSE);
        assertEquals(WindowStruct.WindowStatusEnum.PLAYING, window.getWindowStatus());
        tool(pb, Toolbar.ACTION_ENUM.SOUND);
        assertTrue(window.getLastChannel().isAudioOpen());
        tool(pb, Toolbar.ACTION_ENUM.RECORD);
        assertTrue(window.getLastChannel().isRecording());
        AppDriver.idle(500);
        tool(pb, Toolbar.ACTION_ENUM.RECORD);
        assertFalse(window.getLastChannel().isRecording());
        tool(pb, Toolbar.ACTION_ENUM.CAPTURE_PIC);
        // files() lists only non-empty regular files, so a match means the capture or recording
        // has content. The names end in the camera name, an underscore and digits, in Capture and
        // Record folders.
        assertTrue(AppDriver.until(() -> files(Environment.getExternalStorageDirectory()).stream()
                .anyMatch(f -> f.matches(".*/Capture/.*Reception Dome_\\d+\\.jpg"))));
        List<String> files = files(Environment.getExternalStorageDirectory());
        assertTrue(files.toString(), files.stream().anyMatch(f -> f.matches(".*/Record/.*Reception Dome_\\d+\\.mp4")));

        // The speed bar appears from its toolbar button, and the double button sets DOUBLE.
        // Enlarging hides the bar and shows the digital zoom text, and enlarge is pressed again
        // before the drag.
        tool(pb, Toolbar.ACTION_ENUM.PLAY_SPEED);
        assertTrue(pb.isSpeedbarVisiable());
        pb.findViewById(R.id.msg_playback_speedbar).findViewById(R.id.playback_speed_double).performClick();
        assertEquals(WindowStruct.PLAYBACK_SPEED.DOUBLE, window.getPlaySpeed());
        tool(pb, Toolbar.ACTION_ENUM.ENLARGE);
        assertFalse(pb.isSpeedbarVisiable());
        assertTrue(AppDriver.texts(pb).contains(pb.getString(R.string.kDigitalZooming)));
        tool(pb, Toolbar.ACTION_ENUM.ENLARGE);

        // drag the time bar 60 px to the left: playback goes on from that much later
        View bar = pb.findViewById(R.id.playback_timebar);
        // The expected jump is 60 px of a bar whose width spans 6 hours (6 × 3600000 ms). With an
        // 800 px bar that is 60 × 21600000 / 800 = 1620000 ms, 27 minutes; the check allows 30 s
        // either way.
        long later = 60L * 6 * 3600000 / bar.getWidth();
        long before = window.getLastChannel().getCurrentPlaybackTime();
        long t = SystemClock.uptimeMillis();
        // DOWN at x 200, MOVE to 140 and UP there: a 60 px drag to the left within 100 ms.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 140, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 140, 10, 0));
        assertTrue(AppDriver.until(() -> window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING
                && Math.abs(window.getLastChannel().getCurrentPlaybackTime() - before - later) < 30000));
    }

    @Test
    public void anEzvizRecordingPlaysBackTheRecordsEzvizCamera() throws Exception {
        Activity home = messages("platform.version", "2.6");
        // The fifth message links an EZVIZ camera's recording as its second row. Playing it opens
        // OblatixPlayBackActivity, which shows a one-hour span.
        Activity detail = openItem(home, 5);
        AdapterView<?> records = (AdapterView<?>) inPage(detail, R.id.gridView_video);
        assertTrue(AppDriver.until(() -> records.getChildCount() == 2));
        assertTrue(AppDriver.texts(records).contains("Shelf Aisle (EZVIZ)"));
        records.performItemClick(records.getChildAt(1), 1, 1);
        Activity pb = AppDriver.next(detail);
        assertTrue(pb instanceof OblatixPlayBackActivity);
        assertTrue(AppDriver.until(() -> AppDriver.texts(pb).contains("00:00:00 - 01:00:00")));
    }

    @Test
    public void detailRefusesACameraWithoutThePermission() throws Exception {
        Activity home = messages("platform.version", "2.6");
        // The fourth message's recording belongs to Parking West, which this user may not play;
        // the tap only shows the no_permission toast.
        Activity detail = openItem(home, 4);
        AdapterView<?> records = (AdapterView<?>) inPage(detail, R.id.gridView_video);
        assertTrue(AppDriver.until(() -> AppDriver.texts(records).contains("Parking West")));
        records.performItemClick(records.getChildAt(0), 0, 0);
        assertEquals(detail.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        // Drains every activity the detail started and fails if any of them is a playback screen.
        for (android.content.Intent started; (started = shadowOf(detail).getNextStartedActivity()) != null; ) {
            assertFalse(started.toString(), started.getComponent().getClassName().endsWith("PlayBackActivity"));
        }
    }

    @Test
    public void oldDetailBelowPlatform23ShowsPicturesAndRecordsTheEventVerify() throws Exception {
        // On 2.2 paging still works: pulling up appends 5 older messages.
        Activity home = messages("platform.version", "2.2");
        assertEquals(20, items(home).size());
        AppDriver.pullUp(list(home));
        assertTrue("older messages after the oldest shown", AppDriver.until(() -> items(home).size() == 25));

        // The old detail shows pictures in an overlay fragment inside the same activity, with a
        // one-page pager; back hides the overlay instead of closing the detail.
        Activity detail = openItem(home, 1);
        assertTrue(detail instanceof MessageDetailActivity);
        assertTrue(AppDriver.until(() -> AppDriver.texts(detail).contains("Pictures (1)")));
        assertEquals("Unconfirmed", status(detail));
        AdapterView<?> pictures = (AdapterView<?>) detail.findViewById(R.id.gridView_imgs);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        AppDriver.idle(100);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.msg_detail_img_fragment).getVisibility());
        ViewPager pager = (ViewPager) detail.findViewById(R.id.msg_detail_img_video_viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertNotNull(pager.findViewById(R.id.msg_detail_img_viewpager_imgview));
        detail.onBackPressed();
        assertEquals(View.GONE, detail.findViewById(R.id.msg_detail_img_fragment).getVisibility());

        // Sending a verification adds the text with the user name, toasts msg_event_state_1, sets
        // the status to Confirmed and hides the input.
        AppDriver.type(detail, R.id.msg_detail_queren_edt, "False alarm, a cat");
        AppDriver.click(detail, R.id.msg_detail_queren_send);
        assertTrue(AppDriver.until(() -> AppDriver.texts(detail).contains("False alarm, a cat\nadmin ")));
        assertEquals(detail.getString(R.string.msg_event_state_1), ShadowToast.getTextOfLatestToast());
        assertEquals("Confirmed", status(detail));
        assertEquals(View.GONE, detail.findViewById(R.id.event_verify_edt_layout).getVisibility());

        // The oldest message, at position 25, refuses verification: the toast is msg_event_state_0
        // and the status stays Unconfirmed.
        Activity oldest = openItem(home, 25);
        assertTrue(AppDriver.until(() -> AppDriver.texts(oldest).contains("Pictures")));
        AppDriver.type(oldest, R.id.msg_detail_queren_edt, "Too late");
        AppDriver.click(oldest, R.id.msg_detail_queren_send);
        assertTrue(AppDriver.until(() -> oldest.getString(R.string.msg_event_state_0).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Unconfirmed", status(oldest));
    }

    @Test
    public void storeMessageShowsItsPictureAppliesForATourAndOpensTheStoresLiveView() throws Exception {
        // platform.id 8720 with 2.4 adds the STORE tab, which lists three messages.
        Activity home = messages("platform.version", "2.4", "platform.id", "8720");
        clickTab(home, "STORE");
        assertTrue(AppDriver.until(() -> items(home).size() == 3));

        // A tour application message. Applying finishes the detail with the apply_success toast,
        // and after reopening, the operation button is disabled.
        Activity detail = openItem(home, 1);
        assertTrue(detail instanceof MsgDetailActivity);
        assertTrue(AppDriver.until(() -> AppDriver.texts(detail).contains("Upload assessment")));
        assertTrue(AppDriver.texts(detail).contains("Li Lei\nTour application"));
        assertTrue(AppDriver.texts(detail).contains("Store Xihu\nShelves need a check"));
        AppDriver.click(detail, R.id.gridView_imgs);
        assertTrue(AppDriver.until(() -> detail.findViewById(R.id.msg_detail_img_viewpager_imgview) != null));
        AppDriver.click(detail, R.id.event_operation);
        assertTrue(AppDriver.until(detail::isFinishing));
        assertTrue(AppDriver.toast(detail.getString(R.string.apply_success)));
        Activity again = openItem(home, 1);
        assertTrue(AppDriver.until(() -> AppDriver.texts(again).contains("Upload assessment")));
        assertFalse("applied for already", again.findViewById(R.id.event_operation).isEnabled());

        // The visit message's operation button opens StoreLiveActivity on the store's camera.
        Activity visit = openItem(home, 2);
        assertTrue(AppDriver.until(() -> AppDriver.texts(visit).contains("Visit stores")));
        AppDriver.click(visit, R.id.event_operation);
        Activity live = AppDriver.next(visit);
        assertTrue(live instanceof StoreLiveActivity);
        assertTrue(AppDriver.until(() -> AppDriver.texts(live).contains("Parking Gate (")));
        AppDriver.idle(500);
    }

    // ---- helpers ----

    /** Logs in to a new platform with the settings and opens the Message tab with its first page loaded. */
    private Activity messages(String... settings) throws Exception {
        platform = AppDriver.platform(settings);
        Activity home = AppDriver.login(platform, "admin", "Admin12345");
        AppDriver.click(home, R.id.lin_navi_message);
        AppDriver.idle(500);
        // Polls until the first page has rows; items() returns an empty list while the tab's view
        // does not exist yet.
        assertTrue(AppDriver.until(() -> items(home).size() > 0));
        return home;
    }

    /** The list of the shown tab. */
    private static PullToRefreshListView list(Activity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_content);
        // The adapter item at the current index gives the shown tab's fragment. Before its view is
        // created the result is null, which items() turns into an empty list.
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        return page == null ? null : (PullToRefreshListView) page.findViewById(R.id.list_view);
    }

    /** The messages the shown tab lists. */
    @SuppressWarnings("unchecked")
    private static List<Message> items(Activity home) {
        PullToRefreshListView list = list(home);
        if (list == null) {
            return java.util.Collections.emptyList();
        }
        // The pull-to-refresh list wraps the adapter in a HeaderViewListAdapter, so the
        // MsgListAdapter is unwrapped to reach its data list.
        return ((MsgListAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter()).getData();
    }

    private static void clickTab(Activity home, String name) {
        // The indicator's first child holds one view per tab. A tab is chosen by its trimmed text,
        // and an unknown name fails the test.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (AppDriver.texts(tabs.getChildAt(i)).trim().equals(name)) {
                tabs.getChildAt(i).performClick();
                AppDriver.idle(500);
                return;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    /** Taps the list row of the message at the position (from 1) and returns the detail it opens. */
    private static Activity openItem(Activity home, int position) throws Exception {
        ListView list = list(home).getRefreshableView();
        list.setSelection(position);
        AppDriver.idle(100);
        // Row indices count the list's header, so message n sits at list position n, e.g. position
        // 1 is items().get(0). setSelection scrolls it on screen, and the child index is taken
        // relative to the first visible position.
        list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
        Activity detail = AppDriver.next(home);
        AppDriver.idle(100);
        return detail;
    }


    /** A view of the new detail's pages (each page is an embedded activity's window). */
    private static View inPage(Activity detail, int id) {
        // Each pager child is a page's window. The first page holding the id wins, and a missing
        // id fails the test.
        ViewGroup pager = (ViewGroup) detail.findViewById(R.id.msg_viewpage);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no view " + id);
    }

    /** Presses the toolbar button of the action. */
    private static void tool(Activity activity, Toolbar.ACTION_ENUM action) {
        // The toolbar's first child holds ItemLayouts. Each button's item data carries its action,
        // which is matched against the wanted one; an absent action fails the test.
        ViewGroup items = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.base_toolbar)).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            Toolbar.ActionImageButton button = ((Toolbar.ItemLayout) items.getChildAt(i)).getActionImageButton();
            if (button.getItemData().getActionID() == action) {
                button.performClick();
                AppDriver.idle(100);
                return;
            }
        }
        throw new AssertionError("no toolbar button " + action);
    }

    private static String status(Activity detail) {
        return ((android.widget.TextView) detail.findViewById(R.id.tv_status)).getText().toString();
    }

    private static List<String> files(File dir) {
        // Walks the whole tree and keeps regular files with content, as path strings. The stream
        // is closed by try-with-resources, and an I/O error is rethrown unchecked.
        try (Stream<java.nio.file.Path> walk = Files.walk(dir.toPath())) {
            return walk.filter(p -> p.toFile().length() > 0 && p.toFile().isFile()).map(String::valueOf).collect(Collectors.toList());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
