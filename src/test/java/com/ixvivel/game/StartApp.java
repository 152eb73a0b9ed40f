package com.ixvivel.game;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.floatview.OverlayManager;

import com.ixvivel.game.device.BlackList;
import com.ixvivel.game.util.GameSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * The README's start command: runs the app under Robolectric the way a launcher starts it
 * (RaApplication, then SplashActivity, then MainActivity with both tabs and the floating logo)
 * and prints which screens it reached. The web service base is the stand-in on this machine
 * (http://127.0.0.1:8089) unless -Dixvivel.base_url says otherwise; the splash refresh and the
 * blacklist lookup started by the main screen go there.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static {
        if (System.getProperty(GameSettings.BASE_URL_PROPERTY) == null) {
            System.setProperty(GameSettings.BASE_URL_PROPERTY, "http://127.0.0.1:8089");
        }
    }

    @Test
    public void start() throws Exception {
        RaApplication application = (RaApplication) RuntimeEnvironment.getApplication();
        System.out.println("reached: " + application.getClass().getSimpleName()
                + " (base URL " + GameSettings.getInstance().getBaseUrl() + ")");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("reached: SplashActivity");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.timeout));
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            System.out.println("not reached: MainActivity");
            return;
        }

        // Environment.isExternalStorageManager reads the first external storage folder.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("external");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("reached: MainActivity with " + main.tabLayout.getTabCount() + " tabs: "
                + main.getSupportFragmentManager().getFragments());
        System.out.println((OverlayManager.getInstance().logoView != null ? "reached: " : "not reached: ")
                + "floating logo (OverlayManager)");

        // The splash refresh and the blacklist lookup run in the background; wait for their answers.
        long until = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < until
                && (BlackList.getInstance().loading || Splash.getInstance().updating)) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        BlackList blackList = BlackList.getInstance();
        System.out.println("blacklist lookup: " + (blackList.content != null ? "answered (" + blackList.content.length() + " chars)" : "no answer"));
        System.out.println("splash config refresh: " + (Splash.getInstance().lastUpdated > 0 ? "answered" : "no answer"));
    }
}
