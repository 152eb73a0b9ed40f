package com.ixvivel.game.device;

import app.floatview.OverlaySetup;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Pair;

import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.PcConnection;
import com.miracletek.game.R;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.detect.WriteScheduler;
import app.floatview.DbManager;
import standin.DeviceStandIn;

/**
 * B9: for a mouse connected from the device tab, the CPIs and rate the mouse reports are picked and
 * reach it in full, and a config saved there is in the DB and bound; a fresh screen's macro lock and
 * config choices; a key typed on the PC picks a keyboard's key.
 */
@RunWith(RobolectricTestRunner.class)
public class MouseSettingsActivityTest extends DeviceScreensSetup.FromTheStart {
    @Test
    public void reportedCpisArePickedSentWholeAndTheConfigIsSaved() throws Exception {
        // Job B9: the screen lists the CPIs the mouse reports; a picked CPI and rate, and with the X/Y
        // lock the table, reach the mouse in full (over 255, Y halves, rate 500); a config saved under
        // a name (a blank name first, refused) is in the DB and bound.
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        DeviceStandIn mouse = new DeviceStandIn("{\"r\":\"1.0\",\"cpi\":1500,\"polling\":125,\"cpi_l\":[400,1500,6000]}",
                DeviceScreensSetup.SERVICE, DeviceScreensSetup.RX, DeviceScreensSetup.TX);
        DeviceScreensSetup.connectFromTab(tab, "Mouse", "C0:11:22:33:44:66", mouse);
        Device.DeviceEntry entry = Device.getInstance().getEntryById(tab.deviceSelector.getSelectedId());
        waitFor(() -> entry.inputParams.cpiSteps.length == 3);
        MouseSettingsActivity activity = DeviceScreensSetup.openScreen(tab, R.string.devscreens_mouse_settings, MouseSettingsActivity.class);
        assertEquals(3, activity.recyclerView.getAdapter().getItemCount());

        OverlaySetup.tap(DeviceScreensSetup.row(activity.recyclerView, 2));
        assertEquals(6000, activity.currentCpi);
        waitFor(() -> last(mouse, 7) != null && last(mouse, 7).getInt(2) == 6000);
        // the model's rates are 125, 500, 1000
        OverlaySetup.tap(DeviceScreensSetup.row(activity.findViewById(R.id.devscreens_speed_list), 1));
        OverlaySetup.tap(activity.findViewById(R.id.devscreens_cpi_xy_lock));
        OverlaySetup.tap(activity.findViewById(R.id.devscreens_save_settings));
        waitFor(() -> last(mouse, 7).getShort(6) == 500 && last(mouse, 8) != null && last(mouse, 8).get(2) == 3);
        ByteBuffer table = last(mouse, 8);
        int[] levels = {table.getInt(3), table.getInt(7), table.getInt(11)};
        assertArrayEquals(new int[]{400 << 16 | 400, 1500 << 16 | 1500, 6000 << 16 | 6000}, levels);
        assertEquals(6000 << 16 | 6000, last(mouse, 7).getInt(2));

        for (String name : new String[]{" ", "mine"}) {
            DeviceScreensSetup.enterName(activity, R.id.devscreens_config_save_as, R.id.editText, name);
            if (name.isBlank()) {
                assertEquals(activity.getString(R.string.please_input_config_name), ShadowToast.getTextOfLatestToast());
            }
        }
        DbManager db = DbManager.getInstance();
        Pair<Integer, String> bound = db.resolveConfig("Mouse", entry.address, "MOUSE_GAME_PACKAGE_NAME");
        assertNotNull(bound);
        assertEquals("mine", bound.second);
        // the default config the fresh screen made, and this one
        assertEquals(2, db.listConfigPairs("Mouse", "MOUSE_GAME_PACKAGE_NAME").size());
    }

    @Test
    public void freshScreenLocksAndCreatedConfigsAreSelectedOnce() {
        // B9 faults: a fresh screen already edits a config, so the macro lock works; creating and
        // selecting a config each announce it once (no spinner loop).
        Application app = RuntimeEnvironment.getApplication();
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        Device.DeviceEntry entry = DeviceScreensSetup.addModel(tab, "Mouse");
        MouseSettingsActivity activity = DeviceScreensSetup.openScreen(tab, R.string.devscreens_mouse_settings, MouseSettingsActivity.class);
        OverlaySetup.tap(activity.findViewById(R.id.devscreens_macro_lock));
        assertTrue(activity.macroLocked);
        assertEquals(activity.getString(R.string.devscreens_config), DeviceScreensSetup.wordsBesideControls(
                (android.view.View) activity.configSpinner.getParent()).get("devscreens_config_spinner"));

        int before = configChanges();
        for (String name : new String[]{"first", "second"}) {
            DeviceScreensSetup.enterName(activity, R.id.devscreens_config_create, R.id.editText, name);
        }
        assertEquals("second", activity.selectedMacro.second);
        activity.configSpinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("first", activity.selectedMacro.second);
        assertEquals("first", DbManager.getInstance().resolveConfig("Mouse", entry.address, "MOUSE_GAME_PACKAGE_NAME").second);
        assertEquals(3, configChanges() - before);
    }

    @Test
    public void keyTypedOnThePcPicksTheKey() throws Exception {
        // B9: "key by PC keyboard" waits for a key typed on the PC (its frames reach the app through
        // the connected keyboard), which selects that key.
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        DeviceStandIn keyboard = new DeviceStandIn("{\"r\":\"1.0\"}", DeviceScreensSetup.SERVICE, DeviceScreensSetup.RX, DeviceScreensSetup.TX);
        WriteScheduler link = DeviceScreensSetup.connectFromTab(tab, "Keyboard", "C0:11:22:33:44:77", keyboard);
        MouseSettingsActivity activity = DeviceScreensSetup.openScreen(tab, R.string.devscreens_mouse_settings, MouseSettingsActivity.class);
        PcConnection pc = PcConnection.getInstance();
        fromThePc(link, keyboard, "{\"cmd\":\"HELLO\"}");
        waitFor(() -> pc.connected);

        OverlaySetup.tap(activity.findViewById(R.id.devscreens_key_by_pc));
        assertTrue(activity.progressDialog.isShowing());
        fromThePc(link, keyboard, "{\"cmd\":\"LOG_KEY\",\"modifier\":0,\"code\":9,\"event\":256}");
        waitFor(() -> !activity.progressDialog.isShowing());
        ArrayList<String> selected = new ArrayList<>();
        for (MouseSettingsActivity.OptionItem option : activity.options) {
            if (option.selected) {
                selected.add(option.key);
            }
        }
        assertEquals(java.util.List.of("TAB"), selected);
        assertFalse(activity.isFinishing());
    }

    /** The PC program's JSON reaches the app through the device it is plugged into (a raw frame). */
    static void fromThePc(WriteScheduler link, DeviceStandIn device, String json) {
        device.notifyApp(link.gatt, shadowOf(link.gatt).getGattCallback(), DeviceStandIn.rawFrame(pcFrame(json)));
    }

    /** A PC link frame: 4-byte little-endian length, then the JSON. */
    static byte[] pcFrame(String json) {
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(text.length + 4).order(ByteOrder.LITTLE_ENDIAN).putInt(text.length + 4).put(text).array();
    }

    /**
     * The last frame of a type (with a body) in what the device read: the app's writes come in blocks
     * of up to 20 bytes, each frame a type byte, its whole length, then its body.
     */
    private static ByteBuffer last(DeviceStandIn device, int type) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        synchronized (device.received) {
            for (byte[] block : device.received) {
                stream.writeBytes(block);
            }
        }
        byte[] read = stream.toByteArray();
        ByteBuffer found = null;
        for (int i = 0, length; i + 1 < read.length && (length = read[i + 1] & 0xFF) >= 2 && i + length <= read.length; i += length) {
            if (read[i] == type && length > 2) {
                found = ByteBuffer.wrap(read, i, length).slice().order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        return found;
    }

    private static int configChanges() {
        return (int) OverlaySetup.broadcasts().stream()
                .filter(i -> "com.ixvivel.game.util.action.MOUSE_CONFIG_CHANGED".equals(i.getAction())).count();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        com.ixvivel.game.WebStandIn.waitFor(done);
    }
}
