package com.ixvivel.game.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.PcConnection;
import com.miracletek.game.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.floatview.DbManager;

/** B9: a CPI picked on the mouse screen becomes the current CPI; a config saved there is in the DB and bound. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MouseSettingsActivityTest {
    private static MouseSettingsActivity open(Device.DeviceEntry entry) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MouseSettingsActivity.class)
                .putExtra("com.ixvivel.game.util.device.extra.DEV_ID", entry.id);
        return Robolectric.buildActivity(MouseSettingsActivity.class, intent).setup().get();
    }

    @Test
    public void cpiChoiceAndSavedConfig() {
        // Job B9: a picked CPI becomes current; a saved config is in the DB and bound.
        Device.DeviceEntry entry = DeviceScreensSetup.init("Mouse", "00:11:22:33:44:66");
        entry.inputParams.cpiSteps = new int[]{800, 1600, 3200};
        entry.inputParams.resolution = 800;
        MouseSettingsActivity activity = open(entry);

        new ModeItemClickListener((MouseSettingsActivity.ModeAdapter) activity.recyclerView.getAdapter(), 1).onClick(null);
        assertEquals(1600, activity.currentCpi);
        assertTrue(activity.cpiItems.get(1).selected);

        activity.saveConfig("mine");
        DbManager db = DbManager.getInstance();
        Pair<Integer, String> bound = db.resolveConfig("Mouse", "00:11:22:33:44:66", "MOUSE_GAME_PACKAGE_NAME");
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
        MouseSettingsActivity activity = open(DeviceScreensSetup.init("Mouse", "00:11:22:33:44:66"));
        activity.findViewById(R.id.devscreens_macro_lock).performClick();
        assertTrue(activity.macroLocked);

        int before = configChanges(app);
        for (String name : new String[]{"first", "second"}) {
            activity.findViewById(R.id.devscreens_config_create).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.editText)).setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("second", activity.selectedMacro.second);
        activity.configSpinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("first", activity.selectedMacro.second);
        assertEquals("first", DbManager.getInstance().resolveConfig("Mouse", "00:11:22:33:44:66", "MOUSE_GAME_PACKAGE_NAME").second);
        assertEquals(3, configChanges(app) - before);
    }

    @Test
    public void cpiTableCpiAndRateReachTheDeviceWhole() throws Exception {
        // B9 fault: CPIs over 255, their Y halves (X/Y lock) and the rate 500 reach the device in full.
        Device.DeviceEntry entry = DeviceScreensSetup.init("Mouse", "00:11:22:33:44:66");
        entry.inputParams.cpiSteps = new int[]{400, 1500, 6000};
        entry.inputParams.resolution = 1500;
        InputServerStandIn server = new InputServerStandIn();
        DeviceInfo di = DeviceInfo.getInstance();
        di.serverPort = server.server.getLocalPort();
        di.connect(true);
        waitFor(di::isConnected);
        MouseSettingsActivity activity = open(entry);

        // the model's rates are 125, 500, 1000
        RecyclerView speeds = activity.findViewById(R.id.devscreens_speed_list);
        new ModeItemClickListener((MouseSettingsActivity.ModeAdapter) speeds.getAdapter(), 1).onClick(null);
        ((CheckBox) activity.findViewById(R.id.devscreens_cpi_xy_lock)).setChecked(true);
        activity.findViewById(R.id.devscreens_save_settings).performClick();
        waitFor(() -> last(server, 7) != null && last(server, 7).getShort(6) == 500);
        server.server.close();

        ByteBuffer table = last(server, 8);
        assertEquals(3, table.get(2));
        int[] levels = {table.getInt(3), table.getInt(7), table.getInt(11)};
        assertArrayEquals(new int[]{400 << 16 | 400, 1500 << 16 | 1500, 6000 << 16 | 6000}, levels);
        ByteBuffer current = last(server, 7);
        assertEquals(1500 << 16 | 1500, current.getInt(2));
        assertEquals(500, current.getShort(6));
    }

    @Test
    public void keyTypedOnThePcPicksTheKey() throws Exception {
        // B9: "key by PC keyboard" waits for a key typed on the PC, which selects that key.
        Device.DeviceEntry entry = DeviceScreensSetup.init("Keyboard", "00:11:22:33:44:77");
        MouseSettingsActivity activity = open(entry);
        PcConnection pc = PcConnection.getInstance();
        pc.onDataReceived(pcFrame("{\"cmd\":\"HELLO\"}"));
        waitFor(() -> pc.connected);

        activity.findViewById(R.id.devscreens_key_by_pc).performClick();
        assertTrue(activity.progressDialog.isShowing());
        pc.onDataReceived(pcFrame("{\"cmd\":\"LOG_KEY\",\"modifier\":0,\"code\":9,\"event\":256}"));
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

    /** A PC link frame: 4-byte little-endian length, then the JSON. */
    static byte[] pcFrame(String json) {
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(text.length + 4).order(ByteOrder.LITTLE_ENDIAN).putInt(text.length + 4).put(text).array();
    }

    private static ByteBuffer last(InputServerStandIn server, int type) {
        ByteBuffer found = null;
        synchronized (server.frames) {
            for (byte[] frame : server.frames) {
                if (frame[0] == type) {
                    found = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
                }
            }
        }
        return found;
    }

    private static int configChanges(Application app) {
        return (int) shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.ixvivel.game.util.action.MOUSE_CONFIG_CHANGED".equals(i.getAction())).count();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        com.ixvivel.game.WebStandIn.waitFor(done);
    }
}
