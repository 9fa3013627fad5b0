package com.pelnezo.ivms8700.chainstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.chainstore.offlinevisit.OfflineVisitActivity;
import com.pelnezo.ivms8700.platform.PlatformServer;

import java.io.File;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-4: offline visit plans and their rating, a temporary visit, the visit history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineVisitTest {

    /**
     * Each test starts its own platform here and stops it in stop().
     */
    private PlatformServer platform;
    private Activity visit;

    @Before
    public void openOfflineVisit() throws Exception {
        platform = ChainStore.platform();
        // Two album photos, so pickFromAlbum can pick position 0 or 1.
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        Activity home = ChainStore.login(platform);
        ChainStore.photo(album, "a.jpg", 0xffff0000);
        ChainStore.photo(album, "b.jpg", 0xff00ff00);
        // The module is opened only once the home screen lists it.
        AppDriver.until(() -> AppDriver.texts(home).contains("Offline visit"));
        visit = AppDriver.openModule(home, "Offline visit");
        assertTrue(AppDriver.until(() -> AppDriver.texts(visit).contains("Period")));
    }

    @After
    public void stop() {
        platform.stop();
    }

    @Test
    public void aPlannedStoreIsRatedWithPhotosKeptAcrossLeavingAndOnSubmitLeavesThePlan() throws Exception {
        ExpandableListView plans = (ExpandableListView) visit.findViewById(R.id.offline_visit_unvisit_period_list);
        // The plan list loads 20 rows a page. Selecting the last row and dragging the list's
        // parent up loads the next page: 20 + 4 = 24 rows.
        assertEquals("the first page", 20, plans.getCount());
        plans.setSelection(19);
        AppDriver.idle(100);
        ChainStore.drag((View) plans.getParent(), 100, 300, -200);
        assertTrue(AppDriver.until(() -> plans.getCount() == 24));
        // Back to the top, so the flat positions tapped below start at the first plan.
        plans.setSelection(0);
        AppDriver.idle(100);

        Activity rating = openFirstStoresRating(plans);
        ExpandableListView items = (ExpandableListView) rating.findViewById(R.id.arranged_rating_expandable);
        // Flat position 0 is the expanded group's header, so 1 and 3 are items. The total asserted
        // next is 7 + 2 = 9.
        score(items, 1, 7);
        score(items, 3, 2);
        String texts = AppDriver.texts(rating);
        assertTrue(texts, texts.contains("Total score: 9") && texts.contains("7/10") && texts.contains("2/10"));

        AppDriver.click(rating, R.id.arranged_store_suggestion);
        Object[] suggestion = ChainStore.open(rating);
        Activity sugg = (Activity) suggestion[1];
        AppDriver.type(sugg, R.id.store_rating_suggestion_edit, "Tidy the shelves");
        // The first text, which has spaces, is refused. The second, with only letters, a comma and
        // full stops, is kept, and the platform must store exactly it.
        assertEquals("The suggestion contains invalid characters", ShadowToast.getTextOfLatestToast());
        AppDriver.type(sugg, R.id.store_rating_suggestion_edit, "Tidy,clean.");
        AppDriver.click(sugg, R.id.title_operation);
        // The suggestion screen's result has to be handed back to the rating before the rating
        // shows it.
        ChainStore.result(rating, suggestion);

        takePhoto(rating);
        GridView photos = (GridView) rating.findViewById(R.id.fragment_photo_grid);
        // After one photo the add cell sits at position 1. Tapping it opens the popup that
        // pickFromAlbum expects, and position 1 there is b.jpg.
        ChainStore.tap(photos, 1);
        pickFromAlbum(rating, 1);
        // Edit screens count the add cell, so 2 photos give 3 cells.
        assertEquals("two photos and the add button", 3, photos.getAdapter().getCount());

        // Leaving and reopening the same store must restore both the score and the photos. Group 0
        // is still expanded, so flat position 1 is again Store Binjiang.
        AppDriver.click(rating, R.id.title_back);
        ChainStore.backTo(rating, visit);
        ChainStore.tap(plans, 1);
        Activity again = AppDriver.next(visit);
        assertTrue(AppDriver.until(() -> AppDriver.texts(again).contains("Total score: 9")));
        assertEquals(3, ((GridView) again.findViewById(R.id.fragment_photo_grid)).getAdapter().getCount());

        AppDriver.click(again, R.id.title_operation);
        assertTrue(AppDriver.until(() -> "Submitted".equals(ShadowToast.getTextOfLatestToast())));
        // Submitting returns to the offline visit list.
        assertEquals(OfflineVisitActivity.class.getName(), shadowOf(again).peekNextStartedActivity().getComponent().getClassName());
        ChainStore.backTo(again, visit);
        // The submitted store leaves the unvisited plan, while the plan's other store stays.
        assertTrue(AppDriver.until(() -> !AppDriver.texts(visit).contains("Store Binjiang")));
        assertTrue(AppDriver.texts(visit).contains("Store Tianyi"));

        // Checked on the platform side: entry 1 of the plan's results is the rated store, with
        // score 9, the suggestion, and 2 photo URLs (camera and album).
        JSONArray rated = ChainStore.ask(platform, "/msp/getOfflineInspectionResultList", "planID=1").getJSONArray("Params");
        assertEquals("Store Binjiang", rated.getJSONObject(1).getString("name"));
        assertEquals(9, rated.getJSONObject(1).getInt("score"));
        JSONObject detail = ChainStore.ask(platform, "/msp/getPlanHistoryDetail",
                "storeID=102&resultID=" + rated.getJSONObject(1).getString("resultID")).getJSONObject("Params");
        assertEquals("Tidy,clean.", detail.getString("suggestion"));
        assertEquals(2, detail.getJSONArray("urls").length());
    }

    @Test
    public void aRatingOfAStoreRatedMeanwhileIsRefusedWithTheReason() throws Exception {
        ExpandableListView plans = (ExpandableListView) visit.findViewById(R.id.offline_visit_unvisit_period_list);
        Activity rating = openFirstStoresRating(plans);
        ExpandableListView items = (ExpandableListView) rating.findViewById(R.id.arranged_rating_expandable);
        score(items, 1, 7);
        takePhoto(rating);
        // another user rates the store (job 2) first
        ChainStore.ask(platform, "/msp/submitPlanAssessment", "storeID=102&jobID=2&scores=%7B%7D&urls=%5B%5D&suggestion=ok");

        // The platform already holds a result for the store, submitted with empty scores and urls
        // (%7B%7D and %5B%5D, the URL encoding of {} and []). This submit must therefore fail.
        AppDriver.click(rating, R.id.title_operation);
        assertTrue(AppDriver.until(() -> "The store has already been rated".equals(ShadowToast.getTextOfLatestToast())));
        // A refused submit keeps the user on the rating with the work entered.
        assertFalse("the rating stays open", rating.isFinishing());
    }

    @Test
    public void aTemporaryVisitOfAPickedStoreIsDescribedWithAPhotoAndSubmitted() throws Exception {
        AppDriver.click(visit, R.id.offline_visit_select_store);
        Activity areas = AppDriver.next(visit);
        assertTrue(AppDriver.until(() -> AppDriver.texts(areas).contains("\u6d59\u6c5f\u7701")));
        ExpandableListView provinces = (ExpandableListView) areas.findViewById(R.id.expandable_list);
        ChainStore.tap(provinces, 1);
        ChainStore.tap(provinces, 3); // Zhejiang's Hangzhou
        Activity stores = AppDriver.next(areas);
        assertTrue(AppDriver.until(() -> AppDriver.texts(stores).contains("Store Binjiang")));
        ChainStore.tap(((PullToRefreshListView) stores.findViewById(R.id.list_view)).getRefreshableView(), 2);
        Activity temp = AppDriver.next(stores);
        assertTrue(AppDriver.texts(temp).contains("Store Binjiang"));
        AppDriver.click(temp, R.id.temp_store_rating_plus);
        AppDriver.idle(100);
        ChainStore.tap((ListView) temp.findViewById(R.id.temp_store_rating_list), 1);
        AppDriver.click(temp, R.id.title_operation);
        // A temporary visit is refused without at least one picture.
        assertEquals("Please add at least one picture", ShadowToast.getTextOfLatestToast());
        // The camera button opens the popup; album position 0 is a.jpg.
        AppDriver.click(temp, R.id.fragment_photo_camera_button);
        pickFromAlbum(temp, 0);

        AppDriver.click(temp, R.id.title_operation);
        assertTrue(AppDriver.until(() -> "Submitted".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(OfflineVisitActivity.class.getName(), shadowOf(temp).peekNextStartedActivity().getComponent().getClassName());
        // The newest temporary visit is first in the history list.
        JSONObject newest = ChainStore.ask(platform, "/msp/getTempInspectionHistoryList", "curPage=1&numPerPage=20")
                .getJSONObject("Params").getJSONArray("stores").getJSONObject(0);
        assertEquals("Store Binjiang", newest.getString("name"));
        JSONObject detail = ChainStore.ask(platform, "/msp/getTempHistoryDetail",
                "storeID=102&resultID=" + newest.getString("resultID")).getJSONObject("Params");
        assertEquals("\u95e8\u53e3\u9700\u6e05\u6d01", detail.getString("assessment"));
        assertEquals(1, detail.getJSONArray("urls").length());
    }

    @Test
    public void theHistoryShowsPlannedAndTemporaryVisitsReadOnlyWithThePlatformsPhotos() throws Exception {
        AppDriver.click(visit, R.id.title_operation);
        Activity history = AppDriver.next(visit);
        assertTrue(AppDriver.until(() -> AppDriver.texts(history).contains("Period")));
        // The first expandable list in the history window is the planned tab.
        ExpandableListView planned = ChainStore.find(history.getWindow().getDecorView(), ExpandableListView.class);
        planned.expandGroup(0);
        assertTrue(AppDriver.until(() -> AppDriver.texts(history).contains("Store Xihu")));
        ChainStore.tap(planned, 1);
        Activity rated = AppDriver.next(history);
        assertTrue(AppDriver.until(() -> AppDriver.texts(rated).contains("Total score: 62")));
        // History entries are read-only, so the submit button is hidden.
        assertEquals(View.GONE, rated.findViewById(R.id.title_operation).getVisibility());
        ExpandableListView items = (ExpandableListView) rated.findViewById(R.id.arranged_rating_expandable);
        items.expandGroup(0);
        AppDriver.idle(100);
        String texts = AppDriver.texts(rated);
        // The group total is the sum of its items: 6 + 5 + 8 = 19.
        assertTrue(texts, texts.contains("Store appearance\n19\nEntrance clean\n6\nSignboard lit\n5\nWindow display\n8"));
        ChainStore.tap(items, 1);
        // Tapping an item must not open a score picker. The test checks the latest dialog, since
        // an earlier one may still exist.
        assertFalse("no score to pick", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.chain_rating_score) != null);
        assertShowsPhotoFromPlatform(rated, 1);
        AppDriver.click(rated, R.id.arranged_store_suggestion);
        Activity suggestion = AppDriver.next(rated);
        assertTrue(AppDriver.texts(suggestion).contains("\u4fdd\u6301\u95e8\u53e3\u6e05\u6d01"));
        assertFalse(suggestion.findViewById(R.id.store_rating_suggestion_edit).isEnabled());

        ((View) history.findViewById(R.id.offline_history_tab_temp)).performClick();
        // Page 1 of the view pager is the temporary visits list.
        assertTrue(AppDriver.until(() -> AppDriver.texts(history).contains("Store Xinjiekou")));
        ViewGroup pages = (ViewGroup) history.findViewById(R.id.offline_history_view_pager);
        ListView temporary = (ListView) pages.getChildAt(1);
        ChainStore.tap(temporary, 1);
        Activity described = AppDriver.next(history);
        assertTrue(AppDriver.until(() -> AppDriver.texts(described).contains("\u6536\u94f6\u6392\u961f\u8fc7\u957f")));
        assertTrue(AppDriver.texts(described).contains("Store Xinjiekou"));
        assertFalse(described.findViewById(R.id.temp_store_rating_assessment).isEnabled());
        assertShowsPhotoFromPlatform(described, 1);
    }

    /** Opens the first plan's first store (Store Binjiang) and its rating with the first item group expanded. */
    private Activity openFirstStoresRating(ExpandableListView plans) throws Exception {
        plans.expandGroup(0);
        assertTrue(AppDriver.until(() -> AppDriver.texts(visit).contains("Store Binjiang")));
        ChainStore.tap(plans, 1);
        Activity rating = AppDriver.next(visit);
        assertTrue(AppDriver.until(() -> AppDriver.texts(rating).contains("Store appearance")));
        ((ExpandableListView) rating.findViewById(R.id.arranged_rating_expandable)).expandGroup(0);
        // Gives the expanded item group time to lay out before its flat positions are tapped.
        AppDriver.idle(100);
        return rating;
    }

    /**
     * Photos load from the platform asynchronously. A drawable on the first cell means the load
     * finished; only that cell is checked.
     */
    private static void assertShowsPhotoFromPlatform(Activity detail, int count) {
        GridView photos = (GridView) detail.findViewById(R.id.fragment_photo_grid);
        assertEquals(count, photos.getAdapter().getCount());
        assertTrue(AppDriver.until(() -> ((ImageView) photos.getChildAt(0)).getDrawable() != null));
    }

    /** Picks the score on the wheel of the item at the flat position. */
    private static void score(ExpandableListView items, int position, int score) {
        ChainStore.tap(items, position);
        Dialog pick = ShadowDialog.getLatestDialog();
        ChainStore.drag(pick.findViewById(R.id.chain_rating_score), 10, 150, -40 * score);
        pick.findViewById(R.id.chain_score_ok).performClick();
        AppDriver.idle(100);
    }

    /** Takes a photo with the camera app through the photo strip's popup. */
    private static void takePhoto(Activity rating) throws Exception {
        AppDriver.click(rating, R.id.fragment_photo_camera_button);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.chain_popup_take_photo).performClick();
        AppDriver.idle(0);
        Intent camera = shadowOf(rating).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        try (OutputStream out = rating.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(rating).receiveResult(camera, Activity.RESULT_OK, null);
        AppDriver.idle(100);
    }

    /** Picks the photo at the position of the album's first folder (the popup is open). */
    private static void pickFromAlbum(Activity rating, int position) throws Exception {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.chain_popup_album).performClick();
        AppDriver.idle(0);
        Object[] dirs = ChainStore.open(rating);
        Activity folders = (Activity) dirs[1];
        assertTrue(AppDriver.until(() -> AppDriver.texts(folders).contains("Camera")));
        ChainStore.tap((ListView) folders.findViewById(R.id.picture_dir_list), 0);
        Object[] pictures = ChainStore.open(folders);
        Activity select = (Activity) pictures[1];
        GridView grid = (GridView) select.findViewById(R.id.image_select_grid);
        // Tapping needs the cell at the position to exist, so the test waits for the grid to lay
        // out that many children.
        assertTrue(AppDriver.until(() -> grid.getChildCount() > position));
        ChainStore.tap(grid, position);
        AppDriver.click(select, R.id.title_txt_right);
        ChainStore.result(folders, pictures);
        ChainStore.result(rating, dirs);
    }
}
