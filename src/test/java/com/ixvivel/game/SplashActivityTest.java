package com.ixvivel.game;

import app.floatview.OverlaySetup;
import static com.ixvivel.game.WebStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * A2: the first launch shows the bundled splash, then the main screen (from_splash) once its time is
 * up; the main screen fetches the splash config and image from the web stand-in; a launch while the
 * main screen runs hands over to it; the next launch shows the downloaded image with skip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest extends WebStandIn.UpFromStart {
    @Test
    public void splashThenMainThenTheDownloadedSplashWithSkip() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A first launch shows the bundled image over the whole screen, with no skip button.
        assertEquals(View.GONE, splash.findViewById(R.id.skip).getVisibility());
        View image = splash.findViewById(R.id.splash);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().height);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_splash", false));
        assertTrue(splash.isFinishing());

        // The main screen's daily refresh stores the stand-in's splash config and image.
        ShadowEnvironment.addExternalDir("external");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        Splash config = Splash.getInstance();
        waitFor(() -> !config.updating && config.info != null);
        assertEquals("splash-demo.png", config.info.name);

        // Launched again while the main screen runs, the splash hands over to it.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertTrue(again.isFinishing());
        assertTrue(OverlaySetup.broadcasts().stream()
                .anyMatch(i -> "com.ixvivel.game.action.SPLASH_NEW_INTENT".equals(i.getAction())));

        // The next launch shows the downloaded image for its own time, and skip goes on at once.
        main.pause().stop().destroy();
        SplashActivity own = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, own.findViewById(R.id.skip).getVisibility());
        assertEquals(3000, own.timeout);
        OverlaySetup.tap(own.findViewById(R.id.skip));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(own).getNextStartedActivity().getComponent().getClassName());
        assertTrue(own.isFinishing());
    }
}
