package floatview;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CurrentConfigView extends OrientationLayout {

    public final Context context;
    public final ClickHandler callback;
    public final HashMap<String, FloatViewMappingKey> keyViews = new HashMap<>();
    public final View rootView;

    public final TextView titleText;
    public final TextView labelLB;
    public final TextView labelH;
    public final TextView labelLTA;
    public final TextView labelExt1;
    public final ImageView iconView;
    public Pair<Integer, String> currentConfigPair;

    public float scale;
    public final int anchorPoint;
    public boolean isLocked = false;
    public boolean receiverRegistered;
    public boolean active = false;
    public boolean hasV9 = false;
    public boolean autoRepeat = true;
    public String downKey = null;
    public ArrayList<MouseConfig> bindings;
    public int configId;
    public boolean isAnimating;
    public boolean applyAfterSave = false;

    public int dragOffsetX = 0;
    public int editState = 0;
    public final LinearLayout bottomBar;
    public final LinearLayout bottomLayout;
    public boolean blocked;
    public boolean comboMode;


    /**
     * Returns the key value of the first binding titled "MOUSE" in the config stored for the
     * current device and game. Returns null when no config resolves (id below 0) or no such
     * binding exists.
     */
    private String getMouseLockKey() {
        Device.DeviceEntry entry = Device.getInstance().getEntryById(DeviceState.getInstance().deviceIndex);
        int configId = DbManager.getInstance().resolveConfigId(entry.brand, entry.model, GameConfig.getInstance().currentName);
        if (configId >= 0) {
            DbManager db = DbManager.getInstance();
            String configName = GameConfig.getInstance().currentName;
            ArrayList<MouseConfig> keyInfos = db.getKeyInfos(configId);
            if (keyInfos.size() > 0) {
                for (int i = 0; i < keyInfos.size(); i++) {
                    MouseConfig keyInfo = keyInfos.get(i);
                    if (keyInfo != null && "MOUSE".equals(keyInfo.title)) {
                        return keyInfo.keyValue;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A locked view re-applies the whole stored config. An unlocked but active view only refreshes
     * the direct-input flag. Either way, the mini info overlay is torn down and restored
     * afterwards.
     */
    public static void applyConfig(CurrentConfigView view) {
        String configName = GameConfig.getInstance().currentName;
        if (view.hasV9) {
            DeviceInfo.getInstance().reloadWeapon();
        }
        if (view.isLocked) {
            GameConfig.getInstance().applyConfig(view.context, DeviceState.getInstance().deviceIndex, configName);
            // Clears the in-memory bindings, so a later save writes no keys until they are filled
            // again.
            view.bindings = new ArrayList<>();
        } else if (view.active) {
            WeaponDetectorClient.getInstance().setDirectInput(GameConfig.getInstance().hasDirectInput());
        }
        final OverlayManager mInfoViewRef = OverlayManager.miniInfoView();
        // The current view is detached and its reference cleared before hiding, so restoreState
        // starts without a stale view.
        if (mInfoViewRef.currentView != null) {
            mInfoViewRef.detachView(mInfoViewRef.currentView);
            mInfoViewRef.currentView = null;
        }
        OverlayManager.miniInfoView().hideOverlays();
        OverlayManager.miniInfoView().refreshWindow();
        OverlayManager.miniInfoView().stopTimers();
        OverlayManager.miniInfoView().restoreState();
    }

    /**
     * All database writes share one transaction. It commits only if setTransactionSuccessful is
     * reached without an exception; otherwise endTransaction rolls everything back. The database
     * is always closed afterwards.
     */
    public static void saveConfig(final CurrentConfigView view, boolean fromSwitch) {
        final Context context = view.context;
        GameConfig gameConfig = GameConfig.getInstance();
        DbManager dbManager = DbManager.getInstance();
        SQLiteDatabase database = dbManager.getWritableDb();
        database.beginTransaction();
        try {
            DeviceState deviceState = DeviceState.getInstance();
            WeaponDetectorClient servicer = WeaponDetectorClient.getInstance();
            // The service reloads only when this view's config differs from the one it already
            // holds.
            if (view.configId != servicer.getConfigId()) {
                String configName = gameConfig.currentName;
                dbManager.setCurrentConfig(view.configId, configName);
                servicer.loadConfig(gameConfig.currentName, true, false);
            }
            Pair<Integer, String> configPair = view.currentConfigPair;
            if (configPair != null) {
                String configName = gameConfig.currentName;
                dbManager.markConfigUsed(configPair.first);
            } else {
                // No stored config yet: create a default one named after the device and its connection
                Device device = Device.getInstance();
                Device.DeviceConfig deviceConfig = deviceState.getDeviceConfig();
                // The name is the default label and the device display name, joined by "-".
                // Connection type 0 adds a Bluetooth suffix and type 1 a USB suffix; any other
                // type adds none.
                String name = context.getResources().getString(R.string.default_config) + "-" + deviceConfig.getDisplayMame();
                if (deviceConfig.isKeySupported("MOUSE")) {
                    if (device.getEntryById(deviceState.deviceIndex).connectionType == 0) {
                        name = name + "-" + context.getString(R.string.device_connection_bluetooth_s);
                    } else if (device.getEntryById(deviceState.deviceIndex).connectionType == 1) {
                        name = name + "-" + context.getString(R.string.device_connection_usb_s);
                    }
                }
                // The returned row id is narrowed to int to match the Pair's key type.
                int newConfigId = (int) dbManager.insertConfig(deviceState.getDeviceKey(), gameConfig.currentName, name, 0, "", "");
                // Storing the new pair lets the code below read it, and makes later saves take the
                // markConfigUsed branch.
                view.currentConfigPair = new Pair<>(newConfigId, name);
                String deviceKey = deviceState.getDeviceKey();
                String deviceName = deviceState.getDeviceName();
                String configName = gameConfig.currentName;
                dbManager.linkConfig(view.currentConfigPair.first.intValue(), deviceKey, deviceName, configName);
            }

            // One MacroItem is reused. setPosition overwrites it with each binding before it is
            // saved.
            MacroItem macroKeyInfo = new MacroItem();
            macroKeyInfo.key = gameConfig.currentName;
            macroKeyInfo.index = view.currentConfigPair.first.intValue();
            String configName = view.currentConfigPair.second;

            for (int i = 0; i < view.bindings.size(); i++) {
                MouseConfig keyInfo = view.bindings.get(i);
                if (keyInfo != null && (keyInfo.hasValidTitle() || DeviceKeys.isKeySupported(null, keyInfo.title))) {
                    macroKeyInfo.setPosition(keyInfo);
                    dbManager.saveConfig(macroKeyInfo);
                }

                // A key that maps to the single protocol byte 56 also pushes its mouse settings to the device
                List<Byte> keys = DeviceKeys.getProtocolKeys(deviceState.deviceIndex, keyInfo.title);
                if (keys.size() == 1 && keys.get(0) == 56) {
                    // The single factor is passed for both axes.
                    DeviceInfo.getInstance().setMouseFactor(deviceState.deviceIndex, keyInfo.factor, keyInfo.factor, keyInfo.scaleMin, keyInfo.scaleMax, keyInfo.origin);
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            database.endTransaction();
            dbManager.closeDatabase();
        }

        // When called from a switch, the view stays shown and the mini info is not refreshed.
        if (!fromSwitch) {
            view.hide();
            OverlayManager.miniInfoView().refreshMiniInfo();
        }

        OverlayManager.miniInfoView().showMessage(context, context.getResources().getString(R.string.apply_success), true);
        // applyAfterSave is one-shot. It locks the view so the next applyConfig re-applies the
        // full config, and it is cleared on every call.
        if (view.applyAfterSave) {
            view.isLocked = true;
        }
        view.applyAfterSave = false;
    }
}
