package com.ixvivel.game.device;

import app.floatview.OverlaySetup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.util.GameSettings;
import com.xw.repo.BubbleSeekBar;

import java.util.concurrent.TimeUnit;

import app.detect.WriteScheduler;
import input.protocol.PacketBuilder;
import standin.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** B6: for a cooler connected from the device tab, the fan and light choices are saved for the next start of the screen; the user colour (cooler settings) and the cooler test's colours reach 255; the cooler test drives the fan; a word stands by each control of both screens. */
@RunWith(RobolectricTestRunner.class)
public class CoolerSettingsActivityTest extends DeviceScreensSetup.FromTheStart {
    @Test
    public void choicesAreSavedAndTheCoolerTestDrivesTheFanAndShowsTheAdcValues() throws Exception {
        // Job B6: the cooler settings, opened from the device tab for the cooler connected there,
        // keep the fan speed mode and light mode for the screen's next start (without activation the app
        // reads no CPU temperature and offers no CPU fan source); the cooler test, opened
        // from them, sends its fan slider to the cooler and shows the ADC values the cooler reports.
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        DeviceStandIn cooler = new DeviceStandIn("{\"r\":\"1.0\",\"adc0\":1.5,\"adc1\":2.5}",
                DeviceScreensSetup.SERVICE, DeviceScreensSetup.RX, DeviceScreensSetup.TX);
        WriteScheduler link = DeviceScreensSetup.connectFromTab(tab, "Cooler", "C0:11:22:33:44:88", cooler);
        CoolerSettingsActivity first = DeviceScreensSetup.openScreen(tab, R.string.cooler_settings, CoolerSettingsActivity.class);
        // the radios shown and the two descriptions say what they set (no CPU source and no APM light without activation)
        assertEquals(java.util.Arrays.asList(R.string.devscreens_cooler_temp_battery, R.string.devscreens_cooler_fan_auto_mode,
                R.string.devscreens_cooler_fan_fixed_mode, R.string.devscreens_cooler_temp_battery,
                R.string.cooler_cryogen_settings_auto_off_des_without_activate, R.string.devscreens_cooler_light_off,
                R.string.devscreens_cooler_light_user, R.string.devscreens_cooler_light_colorful, R.string.devscreens_cooler_light_weapon,
                R.string.cooler_light_settings_desc_without_activate).stream().map(first::getString).collect(java.util.stream.Collectors.toList()),
                java.util.stream.IntStream.of(R.id.fan_temp_mode_cpu, R.id.fan_temp_mode_battery, R.id.fan_speed_auto, R.id.fan_speed_fixed,
                        R.id.cryogen_temp_mode_cpu, R.id.cryogen_temp_mode_battery, R.id.cryogen_auto_desc, R.id.light_mode_off,
                        R.id.light_mode_user, R.id.light_mode_colorful, R.id.light_mode_weapon, R.id.light_mode_apm, R.id.light_mode_desc)
                        .mapToObj(id -> (TextView) first.findViewById(id)).filter(TextView::isShown)
                        .map(view -> view.getText().toString()).collect(java.util.stream.Collectors.toList()));
        OverlaySetup.tap(first.findViewById(R.id.fan_speed_fixed));
        OverlaySetup.tap(first.findViewById(R.id.light_mode_colorful));
        GameSettings settings = GameSettings.getInstance();
        assertEquals(1, settings.getCoolerFanSpeed());
        assertEquals(2, settings.getCoolerLightMode());
        // only the chosen modes' own settings show: no auto fan threshold, no user colour bar
        assertFalse(first.findViewById(R.id.seekbar_fan_speed_high).isShown() || first.findViewById(R.id.seekbar_light_mode_user_color_red).isShown());
        first.onBackPressed();

        CoolerSettingsActivity again = DeviceScreensSetup.openScreen(tab, R.string.cooler_settings, CoolerSettingsActivity.class);
        assertEquals(true, ((RadioButton) again.findViewById(R.id.light_mode_colorful)).isChecked());
        // The user colour's bars span a byte too (the cooler switched on): its white shows whole, and
        // red moved to 200, then back to 255, goes out as such.
        OverlaySetup.tap(again.findViewById(R.id.light_mode_user));
        OverlaySetup.tap(again.findViewById(R.id.switcher));
        DeviceScreensSetup.waitFor(settings::isCoolerStatus); // as its animation ends
        BubbleSeekBar red = again.findViewById(R.id.seekbar_light_mode_user_color_red);
        assertTrue(red.isShown());
        assertEquals(255, red.getProgress());
        for (int value : new int[] {200, 255}) {
            int from = read(cooler);
            red.setProgress(value);
            // the colour frame among what the cooler read since
            DeviceScreensSetup.waitFor(() -> DeviceScreensSetup.written(cooler, from).contains(DeviceScreensSetup.frame(9, 8, value)));
        }
        int beforeTest = read(cooler);
        OverlaySetup.tap(again.findViewById(R.id.cooler_test));
        CoolerTestActivity test = org.robolectric.Robolectric.buildActivity(CoolerTestActivity.class,
                Shadows.shadowOf(again).getNextStartedActivity()).setup().get();
        // each switch and slider the two screens show has a word by it
        for (android.app.Activity screen : new android.app.Activity[] {again, test}) {
            java.util.Map<String, String> words = DeviceScreensSetup.wordsBesideControls(screen.findViewById(R.id.scrollView));
            assertFalse(words.toString(), words.isEmpty() || words.containsValue(null));
        }

        int from = read(cooler);
        ((BubbleSeekBar) test.findViewById(R.id.seekbar_fan_test_speed_fixed)).setProgress(42);
        String fan = DeviceScreensSetup.frame(PacketBuilder.buildSetValue(0x0A, 42));
        DeviceScreensSetup.waitFor(() -> DeviceScreensSetup.written(cooler, from).contains(fan));

        // The colour bars span a byte: the default colour (0x40, 0x80, 0xfe) goes out whole, 250 ms
        // after the screen starts, and red moved to 255 goes out as 255.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        DeviceScreensSetup.waitFor(() -> DeviceScreensSetup.written(cooler, beforeTest).contains(DeviceScreensSetup.frame(9, 8, 0x40, 0x80, 0xfe, 10, 1, 0)));
        int beforeRed = read(cooler);
        ((BubbleSeekBar) test.findViewById(R.id.seekbar_light_test_color_red)).setProgress(255);
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        DeviceScreensSetup.waitFor(() -> DeviceScreensSetup.written(cooler, beforeRed).contains(DeviceScreensSetup.frame(9, 8, 255, 0x80, 0xfe, 10, 1, 0)));

        cooler.infoJson = "{\"r\":\"1.0\",\"adc0\":1.75,\"adc1\":2.5}";
        cooler.notifyApp(link.gatt, Shadows.shadowOf(link.gatt).getGattCallback(), DeviceStandIn.infoFrame(cooler.infoJson));
        String adc0 = "ADC0 reading: 1.75";
        DeviceScreensSetup.waitFor(() -> adc0.equals(((TextView) test.findViewById(R.id.adc0)).getText().toString()));
    }

    /** How many blocks the cooler has read: the app's writes reach it in blocks of up to 20 bytes, joined while one is on its way. */
    private static int read(DeviceStandIn cooler) {
        synchronized (cooler.received) {
            return cooler.received.size();
        }
    }
}
