package com.ixvivel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/** A2: the splash screen (the image over the screen, skip only for a downloaded one), then the main screen (from_splash) once its time is up. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void defaultSplashJumpsToMainAfterTwoSeconds() {
        Splash.getInstance().info = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A first launch shows the bundled image over the whole screen, with no skip button.
        assertEquals(View.GONE, splash.findViewById(R.id.skip).getVisibility());
        View image = splash.findViewById(R.id.splash);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().height);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_splash", false));
        assertTrue(splash.isFinishing());
    }
}
