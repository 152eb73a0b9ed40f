package com.ixvivel.game.device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.miracletek.game.R;
import com.ixvivel.game.util.GameSettings;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** B5: a device setting switched on is saved and announced. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsActivityTest {
    @Test
    public void keepAliveIsSavedAndBroadcast() {
        // Job B5: the keep-alive switch is saved to prefs and KEEP_ALIVE_CHANGED goes out.
        DeviceScreensSetup.init("Pad", "00:11:22:33:44:55");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        ((SwitchButton) activity.findViewById(R.id.checkbox_keep_alive)).setChecked(true);
        // SwitchButton calls its listener when the toggle animation ends.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(GameSettings.getInstance().preferences.getBoolean("keep_alive", false));
        boolean sent = false;
        for (Intent intent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= "com.ixvivel.game.util.action.KEEP_ALIVE_CHANGED".equals(intent.getAction());
        }
        assertTrue(sent);
    }
}
