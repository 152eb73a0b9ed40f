package com.ixvivel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** A2: the splash screen, its own image while its window is open, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void defaultSplashJumpsToMainAfterTwoSeconds() {
        Splash.getInstance().info = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_splash", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void downloadedSplashShowsSkipAndUsesItsTimeout() throws Exception {
        Splash.SplashInfo info = new Splash.SplashInfo();
        info.name = "splash.png";
        info.start = System.currentTimeMillis() - 1000;
        info.end = System.currentTimeMillis() + 60000;
        info.timeout = 5000;
        java.io.File image = com.ixvivel.game.util.AppStorage.getInstance().resolveFile(info.name);
        image.getParentFile().mkdirs();
        image.createNewFile();
        Splash.getInstance().info = info;
        try {
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
            SplashActivity splash = controller.get();
            assertEquals(View.VISIBLE, splash.findViewById(R.id.skip).getVisibility());
            assertEquals(5000, splash.timeout);
            splash.findViewById(R.id.skip).performClick();
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(MainActivity.class.getName(),
                    Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Splash.getInstance().info = null;
            image.delete();
        }
    }
}
