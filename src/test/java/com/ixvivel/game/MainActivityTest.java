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

import com.ixvivel.game.device.BlackList;
import com.ixvivel.game.device.DeviceSettingsFragment;
import com.ixvivel.game.device.NameRuleMapper;
import android.view.View;
import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A3: the main screen with its two tabs, the floating logo, the stand-in's blacklist and name rules, no badge, and back twice to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WebStandIn.UpFromStart {
    @Test
    public void mainScreenHasDeviceAndAccountTabsAndTheLogo() throws Exception {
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
        // The first launch's daily lookups: the blacklist lists two addresses, the rules name two games.
        BlackList blackList = BlackList.getInstance();
        NameRuleMapper rules = NameRuleMapper.getInstance();
        WebStandIn.waitFor(() -> blackList.lastLookupTime > 0 && rules.lastUpdated > 0 && !rules.loading);
        assertTrue(blackList.contains("AA:BB:CC:00:00:02"));
        assertFalse(blackList.contains("AA:BB:CC:00:00:09"));
        assertEquals("Demo Arena", rules.mapName("com.example.arena"));
        assertEquals("com.example.other", rules.mapName("com.example.other"));
        // The app's start took the stand-in's models (device.php) and keeps them for the next start.
        WebStandIn.waitFor(() -> com.ixvivel.game.util.AppStorage.getInstance().getDeviceFile("config.json").exists());
        // The stand-in's version is this build's: no badge on the account tab.
        assertEquals(View.GONE, main.tabLayout.getTabAt(1).getCustomView().findViewById(R.id.new_version).getVisibility());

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
