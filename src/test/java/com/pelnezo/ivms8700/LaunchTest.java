/*
 * Robolectric end-to-end check: logging in to a platform server set to version 2.6 with a given
 * module setting reaches HomeTabActivity. There, the module texts Video, Visitors and Alarm show,
 * Access control does not, and the unread dot is visible.
 */
package com.pelnezo.ivms8700;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.pelnezo.ivms8700.home.HomeTabActivity;
import com.pelnezo.ivms8700.platform.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private PlatformServer platform;

    @After
    public void stop() {
        // Runs after every test, even a failing one, so each test's server is stopped.
        platform.stop();
    }

    @Test
    public void launcherLogsInToTheHomeScreenWithThePlatformsModules() throws Exception {
        platform = AppDriver.platform("platform.version", "2.6", "platform.modules", "1:1,2;3:1;7:1");
        Activity home = AppDriver.login(platform, "admin", "Admin12345");
        assertTrue(home instanceof HomeTabActivity);
        // The dot appears only after a network answer reaches the main looper. until gives up
        // after its time limit, and the assertion below then reports the failure.
        AppDriver.until(() -> home.findViewById(R.id.msg_dots).getVisibility() == View.VISIBLE);
        String texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("Video") && texts.contains("Visitors") && texts.contains("Alarm"));
        assertFalse(texts, texts.contains("Access control"));
        assertEquals("the unread dot shows the platform's unread messages", View.VISIBLE, home.findViewById(R.id.msg_dots).getVisibility());
    }
}
