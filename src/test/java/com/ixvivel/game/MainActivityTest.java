package com.ixvivel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import app.floatview.OverlayManager;

import com.ixvivel.game.device.DeviceSettingsFragment;
import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A3: the main screen with its two tabs, the floating logo, and back twice to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenHasDeviceAndAccountTabsAndTheLogo() {
        // Environment.isExternalStorageManager reads the first external storage folder.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("external");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("from_splash", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(2, main.tabLayout.getTabCount());
        ViewPager pager = main.findViewById(R.id.view_pager);
        MainActivity.TabPagerAdapter adapter = (MainActivity.TabPagerAdapter) pager.getAdapter();
        assertTrue(adapter.getItem(0) instanceof DeviceSettingsFragment);
        assertTrue(adapter.getItem(1) instanceof AccountPage.AccountFragment);
        assertNotNull(OverlayManager.getInstance().logoView);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void startWithoutSplashGoesBackThroughTheSplash() {
        // Android skips the rest of the lifecycle of an activity finished in onCreate.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(SplashActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
