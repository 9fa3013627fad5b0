/*
 * Logs in against a local platform that reports version 2.1 and checks the home screen. It covers
 * the module grid, the banner that turns by itself and the three bottom tabs, each of which swaps
 * the fragment in content_frame.
 */
package com.pelnezo.ivms8700.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.home.HomeFragment;
import com.pelnezo.ivms8700.more.MoreFragment;
import com.pelnezo.ivms8700.msgcentre.MessageListFragment;
import com.pelnezo.ivms8700.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen: its three tabs, the module grid of an old platform, the turning banner. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Idles so the tab switch's fragment change can run, then returns the class of the fragment
     * now in content_frame.
     */
    private static Class<?> shownTab(Activity home) {
        AppDriver.idle(100);
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass();
    }

    @Test
    public void onA21PlatformTheGridHoldsVideoAndDoors_theBannerTurns_andTheTabsSwitch() throws Exception {
        PlatformServer platform = AppDriver.platform("platform.version", "2.1");
        try {
            Activity home = AppDriver.login(platform, "admin", "Admin12345");
            AppDriver.idle(100);
            // On a 2.1 platform the grid lists only Video and Access control.
            assertEquals("Video\nAccess control\n", AppDriver.texts(home.findViewById(R.id.gd_times)));
            ViewPager banner = (ViewPager) home.findViewById(R.id.marquee_image_viewpager);
            int page = banner.getCurrentItem();
            // After a little over three seconds the banner's page index must have grown.
            AppDriver.idle(3100);
            assertTrue(banner.getCurrentItem() > page);

            AppDriver.click(home, R.id.lin_navi_message);
            assertEquals(MessageListFragment.class, shownTab(home));
            AppDriver.click(home, R.id.lin_navi_more);
            assertEquals(MoreFragment.class, shownTab(home));
            // Back on the control tab, the grid's Access control entry shows again.
            AppDriver.click(home, R.id.lin_navi_control);
            assertEquals(HomeFragment.class, shownTab(home));
            assertTrue(AppDriver.texts(home).contains("Access control"));
        } finally {
            platform.stop();
        }
    }
}
