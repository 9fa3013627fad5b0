/*
 * Runs the Start test through JUnitCore from main, prints each failure's trace and exits with 0 on
 * success or 1 otherwise. The test makes a fresh install with a default platform server. Without
 * start.user it launches the app and idles past the splash; with a user it logs in and waits for
 * the next screen. show then prints that screen's visible texts and saves a PNG screenshot of it.
 */
package com.pelnezo.ivms8700;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelnezo.ivms8700.platform.PlatformServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the program as a launcher does, under Robolectric, against the platform stand-in:
 * mvn -q test-compile exec:exec [-Dstart.user=admin -Dstart.password=Admin12345]
 * Prints the visible texts of the login screen (and, with a user and password, of the screen reached),
 * and saves a screenshot of each in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        PlatformServer platform = AppDriver.platform();
        String user = System.getProperty("start.user");
        Activity screen;
        // An empty start.user counts the same as an unset one.
        if (user == null || user.isEmpty()) {
            screen = AppDriver.launch();
            // 4000 ms passes the splash; login itself waits 3000 ms before setting the server.
            AppDriver.idle(4000);
        } else {
            screen = AppDriver.login(platform, user, System.getProperty("start.password"));
            // awaitNext returns null when no screen started within until's limit, so the latest
            // toast's text is printed instead.
            if (screen == null) {
                System.out.println("Login did not leave the login screen: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            final Activity home = screen;
            // Waits until the home window shows some text; until's limit comes from the until.ms
            // property, 15 s by default.
            AppDriver.until(() -> AppDriver.texts(home).length() > 0);
        }
        show(screen);
        platform.stop();
    }

    private static void show(Activity activity) throws Exception {
        AppDriver.idle(500);
        System.out.println("== " + activity.getClass().getName());
        System.out.print(AppDriver.texts(activity));
        View root = activity.getWindow().getDecorView();
        // Each side is at least 1, because createBitmap rejects a zero width or height, as for a
        // window that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // GraphicsMode NATIVE makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // Named by the class's simple name, for example target/HomeTabActivity.png, relative to
        // the working directory, so each run overwrites it.
        String file = "target/" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot: " + file + ")");
    }
}
