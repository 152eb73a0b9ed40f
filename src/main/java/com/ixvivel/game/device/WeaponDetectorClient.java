package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Size;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.HttpHelper;
import com.ixvivel.input.api.WeaponConfig;
import com.miracletek.game.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.floatview.DbManager;
import app.floatview.DetectSettingsClickListener;
import app.floatview.MiniInfoView;
import app.floatview.OverlayManager;

import input.protocol.DetectorCommand;
import input.protocol.KeyPointMessage;
import input.protocol.RenderSettings;

/**
 * The app's store and client for weapon configs and intensities. The game's default weapon config
 * comes from the weapons resource (unpacked into AppStorage's weapons folder); the user's copy is
 * kept beside it as {@code <game>.json}. Intensities (exported weapon values) are JSON files in the
 * weapons folder under {@code intensities/<game>/}, and go to and come from the server's
 * intensity.php.
 */
public final class WeaponDetectorClient {
    private static WeaponDetectorClient instance;

    public static final String[] sensitivityNames = new String[]{"", "1", "2", "3", "4", "5"};
    public static final String[] sightNames = new String[]{"", "1x", "2x", "3x", "4x", "6x", "8x"};
    public static final String[] muzzleNames = new String[]{"", "muzzle 1", "muzzle 2", "muzzle 3"};
    public static final String[] gripNames = new String[]{"", "grip 1", "grip 2", "grip 3", "grip 4"};
    public static final String[] buttNames = new String[]{"", "butt 1", "butt 2"};

    /** JSON of configs and intensities; flags may come as 0/1 numbers (the server's lists). */
    public static final Gson gson = new GsonBuilder().registerTypeAdapter(boolean.class, new TypeAdapter<Boolean>() {
        @Override
        public void write(JsonWriter out, Boolean value) throws java.io.IOException {
            out.value(value);
        }

        @Override
        public Boolean read(JsonReader in) throws java.io.IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NUMBER) {
                return in.nextInt() != 0;
            }
            if (token == JsonToken.STRING) {
                String text = in.nextString();
                return "true".equalsIgnoreCase(text) || "1".equals(text);
            }
            return in.nextBoolean();
        }
    }).create();

    public Context context;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public ResultCallback listener;

    /** The package of the game the weapon config is for. */
    public String currentPackageName = "";
    public String configName = "";
    public String weaponCode = "";
    public String apiPath = "";
    /** The user's weapon config of the current game. */
    public WeaponConfig weaponConfig;
    /** The game's default weapon config from the weapons resource. */
    public WeaponConfig defaultConfig;
    /** The user's config as last saved. */
    public WeaponConfig savedConfig;
    /** The copy a calibration view edits. */
    public WeaponConfig editConfig;
    public WeaponConfig pendingConfig;
    public WeaponConfig detectConfig;
    public WeaponConfig.DriverInfo keyConfig;
    public ResVersionInfo resVersionInfo;
    public final HashMap<String, Intensity[]> intensities = new HashMap<>();
    /** Last download time per game; 0 forces the next list to download again. */
    public final HashMap<String, Long> lastRefreshTimes = new HashMap<>();
    public final HashMap<String, Rect> keyRects = new HashMap<>();
    public final HashMap<Integer, WeaponSetup> setups = new HashMap<>();

    // detector state from the input server's broadcasts
    public boolean running;
    public boolean sightEnabled;
    public boolean suspended;
    public boolean detectionEnabled = true;
    public boolean directInput;
    public boolean tipsHidden;
    public int state;
    public int mode;
    public int maskMode;
    public int currentWeapon = -1;
    public int selectedWeapon = -1;
    public int weaponId = -1;
    public int currentIndex = -1;
    public int[] keyCodes = new int[0];
    public int[] weaponIds = new int[0];
    public int selectedSlot = -1;
    public int weaponMode;
    public int lastX;
    public int lastY;
    public int x;
    public int y;
    public int rotation;
    public int detectState = -1;
    public int sightStatus = -1;
    public int poseStatus = -1;
    public int gridX;
    public int gridY;
    public int gridWidth;
    public int gridHeight;
    public Rect detectRect = new Rect();
    public Rect guideRectV1V2 = new Rect();
    public Rect guideRectV3 = new Rect();
    public Rect guideRectV4V5 = new Rect();
    public String detectResultText = "";
    public String positionRects = "";
    public String slotHash = "";
    public int sightSwitcherId = -1;
    public float sightOffFactor = 0.5f;
    public float squatFactor = 0.8f;
    public float voldemortFactor = 0.6f;
    public final boolean[] slotEnabled = new boolean[]{true, true, true, true};
    public final boolean[] slotLocked = new boolean[4];
    public final int[] savedSights = new int[64];
    {
        Arrays.fill(savedSights, -1); // -1: none saved
    }

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            handleIntent(intent);
        }
    };

    public static synchronized WeaponDetectorClient getInstance() {
        if (instance == null) {
            instance = new WeaponDetectorClient();
        }
        return instance;
    }

    /** Prepares the shared name tables; nothing else to do while they are constants. */
    public static void init() {
        getInstance();
    }

    public static void prepare() {
        getInstance();
    }

    /** Called back with the result of a download, transfer or upload. */
    public interface ResultCallback extends GameConfig.ConfigListener {
    }

    // ---- lifecycle ----

    public void initialize() {
        File dir = getWeaponDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public void start() {
        String current = readCurrent();
        if (!TextUtils.isEmpty(current)) {
            weaponCode = current;
        }
    }

    public final void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public final void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        long data = intent.getLongExtra("com.ixvivel.input.api.extra.DATA", -1L);
        switch (action) {
            case "com.ixvivel.input.api.action.WEAPON_CHANGED": {
                currentWeapon = (int) data;
                weaponId = (int) data;
                // the mini-info window names the detected weapon
                MiniInfoView mini = OverlayManager.getInstance().miniInfoView;
                if (mini != null) {
                    mini.weaponName = getWeaponName(weaponId);
                    mini.refresh();
                }
                OverlayManager overlay = OverlayManager.getInstance();
                overlay.showMarkers();
                // a shown sight chooser is made again for the new weapon's sight
                if (overlay.sightView != null) {
                    overlay.removeView(overlay.sightView);
                    overlay.sightView = null;
                    overlay.showSightChooser();
                }
                break;
            }
            case "com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED":
                sightStatus = intent.getIntExtra("com.ixvivel.input.api.extra.SIGHT_STATUS", (int) data);
                break;
            case "com.ixvivel.input.api.action.FIGURE_STATUS_CHANGED":
                poseStatus = intent.getIntExtra("com.ixvivel.input.api.extra.FIGURE_STATUS", (int) data);
                break;
            case "com.ixvivel.input.api.action.SIGHT_SWITCHER_CHANGED":
                sightSwitcherId = (int) data;
                break;
            case "com.ixvivel.input.api.action.ACCESSORY_CHANGED":
                detectResultText = textExtra(intent, "ACCESSORY_RESULT");
                slotHash = textExtra(intent, "ACCESSORY_HASH");
                positionRects = textExtra(intent, "ACCESSORY_POSITION");
                break;
            case "com.ixvivel.input.api.action.DETECTOR_STATUS_CHANGED": {
                // the detector's result: 1 found (at DETECT_RECT), -1 off, -2 not found
                detectState = (int) data;
                Rect rect = Rect.unflattenFromString(textExtra(intent, "DETECT_RECT"));
                detectRect = rect != null ? rect : new Rect();
                break;
            }
            case "com.ixvivel.input.api.action.GAME_STATUS_CHANGED":
                running = data > 0;
                break;
            case "com.ixvivel.input.api.action.BAG_STATUS_CHANGED":
                selectedSlot = (int) data;
                break;
            default:
                break;
        }
    }

    private static String textExtra(Intent intent, String name) {
        String text = intent.getStringExtra("com.ixvivel.input.api.extra." + name);
        return text != null ? text : "";
    }

    // ---- files ----

    /** The weapons folder (resources, user configs, intensities). */
    public final File getWeaponDir() {
        return AppStorage.getInstance().getWeaponFile(null);
    }

    /** The input server's weapons folder once it told it (WEAPON_RES_PATH_CHANGED), else the app's. */
    public final File getBaseDir() {
        String path = DeviceInfo.getInstance().weaponResPath;
        return path.isEmpty() ? getWeaponDir() : new File(path);
    }

    private File readCurrentFile() {
        return new File(getWeaponDir(), "current");
    }

    private String readCurrent() {
        File f = readCurrentFile();
        return f.exists() ? readText(f).trim() : "";
    }

    public static String readText(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean writeText(File file, String text) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            AppHelper.logException("write " + file, e);
            return false;
        }
    }

    public final boolean hasPackage(String pkg) {
        return new File(getWeaponDir(), "weapons/" + pkg).exists() || new File(getWeaponDir(), pkg + ".json").exists();
    }

    /** True when the installed weapons resource is the newest the server offers. */
    public final boolean isAvailable() {
        return installedResVersion() > 0 && (resVersionInfo == null || resVersionInfo.version <= installedResVersion());
    }

    /** The version of the weapons resource on offer (the installed one when none is known). */
    public final int getResVersion() {
        return resVersionInfo != null ? resVersionInfo.version : installedResVersion();
    }

    /** The version recorded in the weapons folder's "current" file. */
    public final int installedResVersion() {
        try {
            return Integer.parseInt(readCurrent());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- weapon config ----

    /** Switches to a game and loads its configs. */
    public final void setCurrentGame(String pkg, boolean force, boolean detect) {
        loadConfig(pkg, force, detect);
    }

    public final void switchConfig(String pkg, boolean force, boolean detect) {
        loadConfig(pkg, force, detect);
    }

    /** Loads the default and the user's weapon config of a game. */
    public final void loadConfig(String pkg, boolean force, boolean detect) {
        if (!force && pkg.equals(currentPackageName) && weaponConfig != null) {
            return;
        }
        currentPackageName = pkg;
        // the game's sight-switcher folder (weapons/<game>/<screen>), as the input server names it
        weaponCode = pkg;
        configName = pkg;
        setups.clear();
        File defaults = new File(getWeaponDir(), "weapons/" + pkg + "/config.json");
        defaultConfig = defaults.exists() ? gson.fromJson(readText(defaults), WeaponConfig.class) : null;
        File user = new File(getWeaponDir(), pkg + ".json");
        if (user.exists()) {
            weaponConfig = gson.fromJson(readText(user), WeaponConfig.class);
        } else {
            weaponConfig = defaultConfig == null ? null : copy(defaultConfig);
        }
        savedConfig = weaponConfig == null ? null : copy(weaponConfig);
        editConfig = weaponConfig;
        detectConfig = weaponConfig;
        if (weaponConfig != null) {
            loadKeyRects(weaponConfig);
            if (weaponConfig.drivers != null && weaponConfig.drivers.length > 0) {
                keyConfig = weaponConfig.drivers[0];
            }
            if (weaponConfig.sightOffRatio > 0f) {
                sightOffFactor = weaponConfig.sightOffRatio;
            }
        }
        if (detect) {
            startDetector(detectConfig);
        }
    }

    public final void loadConfig() {
        loadConfig(currentPackageName, true, false);
    }

    public final void reloadConfig() {
        loadConfig(currentPackageName, true, false);
        sendUpdate(true, null, null, null, null, null, true);
    }

    public final void reload() {
        loadConfig(currentPackageName, true, true);
    }

    public final void reloadSettings() {
        reload();
    }

    public final void reloadWeapons(Context context) {
        reload();
    }

    private static WeaponConfig copy(WeaponConfig config) {
        return gson.fromJson(gson.toJson(config), WeaponConfig.class);
    }

    /** Detect rects in the config's detectParam entries, "V1=l,t,r,b". */
    private void loadKeyRects(WeaponConfig config) {
        keyRects.clear();
        if (config.detectParam == null) {
            return;
        }
        for (String entry : config.detectParam) {
            int eq = entry == null ? -1 : entry.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String[] v = entry.substring(eq + 1).split(",");
            if (v.length == 4) {
                try {
                    keyRects.put(entry.substring(0, eq).trim(), new Rect(Integer.parseInt(v[0].trim()),
                            Integer.parseInt(v[1].trim()), Integer.parseInt(v[2].trim()), Integer.parseInt(v[3].trim())));
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    /** Saves the user's weapon config of the current game. */
    public final boolean saveConfig() {
        if (weaponConfig == null || TextUtils.isEmpty(currentPackageName)) {
            return false;
        }
        boolean ok = writeText(new File(getWeaponDir(), currentPackageName + ".json"), gson.toJson(weaponConfig));
        savedConfig = copy(weaponConfig);
        return ok;
    }

    public final void saveWeapons() {
        saveConfig();
    }

    /**
     * Keeps the driving keys' points placed in the editor, and gives the input server the points of
     * up, down, left and right (packet 35, keys 11 to 14 of group 0), which its joystick taps.
     */
    public final void saveKeyPoints() {
        saveConfig();
        // the editor saves here also for a game with no driving keys (CurrentConfigView's max 0)
        if (keyConfig == null) {
            return;
        }
        Point[] arrows = {keyConfig.up, keyConfig.down, keyConfig.left, keyConfig.right};
        DeviceInfo.getInstance().send(new KeyPointMessage(true, 0, 0, null));
        for (int i = 0; i < arrows.length; i++) {
            DeviceInfo.getInstance().send(new KeyPointMessage(false, 0, 11 + i, new android.graphics.PointF(arrows[i])));
        }
    }

    public final void commitChanges() {
        saveConfig();
        sendUpdate(true, null, null, null, null, null, true);
    }

    /** Tells the input server the config changed and starts the detector with it. */
    public final void sendUpdate(boolean reload, Rect a, Rect b, Rect c, Rect d, Rect e, boolean start) {
        DeviceInfo.getInstance().reloadWeapon();
        if (start) {
            startDetector(weaponConfig);
        }
    }

    public final void startDetector(WeaponConfig config) {
        detectConfig = config;
        if (detectionEnabled && config != null) {
            DeviceInfo.getInstance().send(buildSettings(config));
            DeviceInfo.getInstance().send(new DetectorCommand(false, true, false));
        }
    }

    /**
     * Packet 15, the detector's configuration for a weapon config: the detection settings' saved
     * detect rate and shown sensitivity, the game's bags and weapons (as base64 JSON), the screen, the
     * sight button (V3) as the sight region and driver, the switcher (V9), the figure buttons (V4,
     * V5) and the weapon slots (V1, V2), each where the current game's mapping puts its key.
     */
    public final RenderSettings buildSettings(WeaponConfig config) {
        return buildSettings(config, null, null, null, null, null);
    }

    /** Packet 15 with each given rect (the guide's) in place of the config's: V1, V2, V3, V4, V5. */
    public final RenderSettings buildSettings(WeaponConfig config, Rect arm1, Rect arm2, Rect sightRect, Rect squat, Rect voldemort) {
        DeviceInfo di = DeviceInfo.getInstance();
        Rect screen = new Rect(0, 0, Math.max(di.screenWidth, di.screenHeight), Math.min(di.screenWidth, di.screenHeight));
        DeviceState state = DeviceState.getInstance();
        DbManager db = DbManager.getInstance();
        List<MouseConfig> keys = db.getKeyInfos(db.resolveConfigId(state.getConfigId(), state.getDeviceName(), currentPackageName));
        Rect sight = sightRect != null ? sightRect : keyArea(keys, "V3", getSightRect(0, -1f));
        Rect switcher = getSightSwitcherRect(0, -1f);
        String bags = Base64.encodeToString(gson.toJson(config.bags).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String weapons = Base64.encodeToString(gson.toJson(config.weapons).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return new RenderSettings(true, GameSettings.getInstance().preferences.getFloat("detect_rate", 4.0f), sight, null, screen.width() + "x" + screen.height(), sightEnabled, false,
                null, sight != null, sight, switcher != null, switcher, true, squat != null ? squat : keyArea(keys, "V4", getSquatRect(0, -1f)),
                voldemort != null ? voldemort : keyArea(keys, "V5", getVoldemortRect(0, -1f)), false, arm1 != null ? arm1 : keyArea(keys, "V1", getWeaponRect(0, -1f, 0)),
                arm2 != null ? arm2 : keyArea(keys, "V2", getWeaponRect(0, -1f, 1)), false, bags,
                DetectSettingsClickListener.sensitivity(currentPackageName, GameConfig.getInstance().mode) / 1000f, 0f, 0f, false, 0, false, false, null, null, null, false, false, weapons, null, false, null,
                false, detectionEnabled);
    }

    public final void stopDetection(boolean stop) {
        if (stop) {
            DeviceInfo.getInstance().send(new DetectorCommand(false, false, true));
        }
    }

    public final void resetDetector() {
        weaponConfig = defaultConfig == null ? null : copy(defaultConfig);
        saveConfig();
    }

    public final void setDetectionEnabled(boolean enabled) {
        detectionEnabled = enabled;
        if (!enabled) {
            stopDetection(true);
        }
    }

    public final void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public final void setDirectInput(boolean directInput) {
        this.directInput = directInput;
    }

    public final void setSightEnabled(boolean enabled) {
        sightEnabled = enabled;
    }

    public final void requestRefresh(boolean force) {
        DeviceInfo.getInstance().send(new DetectorCommand(force, false, false));
    }

    public final void refreshStatus() {
        DeviceInfo.getInstance().reloadWeapon();
    }

    public final void refreshState() {
        refreshStatus();
    }

    public final void applyState(int state) {
        this.state = state;
        refreshStatus();
    }

    public final void applyRunning(boolean running) {
        this.running = running;
        refreshStatus();
    }

    public final void notifyWeaponChanged() {
        broadcastChange(context);
    }

    public final void broadcastChange(Context context) {
        if (context != null) {
            context.sendBroadcast(new Intent("com.ixvivel.game.device.wdc.action.RES_CHANGED"));
        }
    }

    public final void sync(Context context) {
        commitChanges();
        broadcastChange(context);
    }

    // ---- weapons ----

    public final WeaponConfig.WeaponInfo[] getWeaponInfos() {
        return weaponConfig == null || weaponConfig.weapons == null ? new WeaponConfig.WeaponInfo[0] : weaponConfig.weapons;
    }

    /** The weapons; with favorites, favourites come first. */
    public final WeaponConfig.WeaponInfo[] getWeaponInfos(boolean favorites) {
        WeaponConfig.WeaponInfo[] all = getWeaponInfos();
        if (!favorites) {
            return all;
        }
        ArrayList<WeaponConfig.WeaponInfo> list = new ArrayList<>();
        for (WeaponConfig.WeaponInfo w : all) {
            if (w.favorite) {
                list.add(w);
            }
        }
        for (WeaponConfig.WeaponInfo w : all) {
            if (!w.favorite) {
                list.add(w);
            }
        }
        return list.toArray(new WeaponConfig.WeaponInfo[0]);
    }

    public final WeaponConfig.WeaponInfo[] getWeapons() {
        return getWeaponInfos();
    }

    public final WeaponConfig.WeaponInfo[] getWeapons(boolean favorites) {
        return getWeaponInfos(favorites);
    }

    public final WeaponConfig.WeaponInfo findWeaponInfo(int id) {
        return weaponConfig == null ? null : weaponConfig.getWeaponInfo(id);
    }

    public final String getWeaponName(int id) {
        WeaponConfig.WeaponInfo info = findWeaponInfo(id);
        return info == null ? "" : info.name;
    }

    public final String weaponName(int id) {
        return getWeaponName(id);
    }

    public final int getWeaponIntensity(int id) {
        WeaponConfig.WeaponInfo info = findWeaponInfo(id);
        return info == null ? 0 : info.assistIntensity;
    }

    public final boolean hasFirearms() {
        return getWeaponInfos().length > 0;
    }

    public final boolean isFirearmsSupported() {
        return hasFirearms();
    }

    /** Adds a user weapon (ids from WeaponInfo.USER_WEAPON_ID_START). */
    public final WeaponConfig.WeaponInfo addWeapon() {
        if (weaponConfig == null) {
            return null;
        }
        int id = WeaponConfig.WeaponInfo.USER_WEAPON_ID_START;
        for (WeaponConfig.WeaponInfo w : getWeaponInfos()) {
            id = Math.max(id, w.id + 1);
        }
        WeaponConfig.WeaponInfo info = new WeaponConfig.WeaponInfo();
        info.id = id;
        info.name = String.valueOf(id);
        info.editable = true;
        info.removable = true;
        ArrayList<WeaponConfig.WeaponInfo> list = new ArrayList<>(Arrays.asList(getWeaponInfos()));
        list.add(info);
        weaponConfig.weapons = list.toArray(new WeaponConfig.WeaponInfo[0]);
        saveConfig();
        return info;
    }

    public final WeaponConfig.BagInfo[] getBags() {
        return weaponConfig == null || weaponConfig.bags == null ? new WeaponConfig.BagInfo[0] : weaponConfig.bags;
    }

    public final int getCurrentBagId() {
        return Math.max(selectedSlot, 0);
    }

    public final int getCurrentSlot() {
        return Math.max(selectedSlot, 0);
    }

    public final boolean isSlotValid(int slot) {
        return slot >= 0 && slot < slotEnabled.length;
    }

    public final boolean isSlotAvailable(int slot) {
        return isSlotValid(slot) && slotEnabled[slot];
    }

    public final boolean isSlotEnabled(int slot) {
        return isSlotValid(slot) && slotEnabled[slot];
    }

    public final void setSlotEnabled(int slot, boolean enabled) {
        if (isSlotValid(slot)) {
            slotEnabled[slot] = enabled;
        }
    }

    public final boolean isSlotLocked(int slot) {
        return isSlotValid(slot) && slotLocked[slot];
    }

    public final int getSavedSight(int weaponId) {
        return weaponId >= 0 && weaponId < savedSights.length ? savedSights[weaponId] : -1;
    }

    public final void saveSight(int weaponId, int sight) {
        if (weaponId >= 0 && weaponId < savedSights.length) {
            savedSights[weaponId] = sight;
        }
    }

    public final int getSightValue(int weaponId) {
        WeaponConfig.WeaponInfo info = findWeaponInfo(weaponId);
        return info == null || info.sight == null || info.sight.length == 0 ? 0 : info.sight[0];
    }

    public static int toDefaultSight(int value) {
        return Math.max(value, 0);
    }

    public final float getSightOffRatio() {
        return weaponConfig != null && weaponConfig.sightOffRatio > 0f ? weaponConfig.sightOffRatio : sightOffFactor;
    }

    public final int getAimValue(int weaponId) {
        return getWeaponIntensity(weaponId);
    }

    public final int loadAimValue(int weaponId) {
        return getSightValue(weaponId);
    }

    public final int getFigureValue(int weaponId) {
        WeaponConfig.WeaponInfo info = findWeaponInfo(weaponId);
        return info == null ? 0 : (int) (info.squatFactor * 100);
    }

    public final float getSquatFactor(int weaponId, int sight, int muzzle, int grip, int butt) {
        WeaponConfig.WeaponInfo info = findWeaponInfo(weaponId);
        return info == null || info.squatFactor <= 0f ? squatFactor : info.squatFactor;
    }

    public final float getVoldemortFactor(int weaponId, int sight, int muzzle, int grip, int butt) {
        WeaponConfig.WeaponInfo info = findWeaponInfo(weaponId);
        return info == null || info.voldemortFactor <= 0f ? voldemortFactor : info.voldemortFactor;
    }

    /** Sets a weapon's factor; true when the value changed. */
    public final boolean setSquatFactor(int weaponId, float factor, int sight, int muzzle, int grip, int butt) {
        WeaponConfig.WeaponInfo info = findWeaponInfo(weaponId);
        if (info == null || info.squatFactor == factor) {
            return false;
        }
        info.squatFactor = factor;
        return true;
    }

    /** Sets a weapon's factor; true when the value changed. */
    public final boolean setVoldemortFactor(int weaponId, float factor, int sight, int muzzle, int grip, int butt) {
        WeaponConfig.WeaponInfo info = findWeaponInfo(weaponId);
        if (info == null || info.voldemortFactor == factor) {
            return false;
        }
        info.voldemortFactor = factor;
        return true;
    }

    /** Resets the chosen categories of every weapon to the game's defaults. */
    public final void resetSelected(boolean intensity, boolean adjustment, boolean figure) {
        if (weaponConfig == null || defaultConfig == null) {
            return;
        }
        for (WeaponConfig.WeaponInfo w : getWeaponInfos()) {
            WeaponConfig.WeaponInfo d = defaultConfig.getWeaponInfo(w.id);
            if (d == null) {
                continue;
            }
            if (intensity) {
                w.assistIntensity = d.assistIntensity;
                w.assistIntensityLeft = d.assistIntensityLeft;
                w.assistIntensityRight = d.assistIntensityRight;
            }
            if (adjustment) {
                w.assistAdjustment = d.assistAdjustment;
                w.horizontalAssistAdjustment = d.horizontalAssistAdjustment;
            }
            if (figure) {
                w.squatFactor = d.squatFactor;
                w.voldemortFactor = d.voldemortFactor;
                w.squatFactors = d.squatFactors;
                w.voldemortFactors = d.voldemortFactors;
            }
        }
        commitChanges();
    }

    /** Gives a key a shortcut (the key names of the device) and saves. */
    public final void setShortcut(int weaponId, String shortcut) {
        WeaponConfig.WeaponInfo info = findWeaponInfo(weaponId);
        if (info != null) {
            info.shortcut = shortcut;
        }
        commitChanges();
    }

    /** Binds a key (its title) to a weapon as its shortcut and saves; the rest are unused slots. */
    public final void sendKey(int weaponId, String keyTitle, int second, int third, boolean hold, boolean toggle) {
        setShortcut(weaponId, keyTitle);
    }

    /** The accessory setup of a weapon; the same object is handed out until the game changes. */
    public final WeaponSetup getSetup(int weaponId) {
        WeaponSetup setup = setups.get(weaponId);
        if (setup == null) {
            setup = new WeaponSetup();
            WeaponConfig.WeaponInfo info = findWeaponInfo(weaponId);
            if (info != null && info.sight != null && info.sight.length > 0) {
                setup.sight = info.sight[0];
            }
            setups.put(weaponId, setup);
        }
        return setup;
    }

    /** Removes a user weapon; -1 removes every removable weapon. */
    public final void deleteWeapon(int weaponId) {
        if (weaponConfig == null || weaponConfig.weapons == null) {
            return;
        }
        ArrayList<WeaponConfig.WeaponInfo> list = new ArrayList<>();
        for (WeaponConfig.WeaponInfo w : weaponConfig.weapons) {
            if (!(w.removable && (weaponId == -1 || w.id == weaponId))) {
                list.add(w);
            }
        }
        weaponConfig.weapons = list.toArray(new WeaponConfig.WeaponInfo[0]);
        saveConfig();
    }

    public static String getKeyName(int deviceIndex, int key) {
        Device.DeviceEntry entry = Device.getInstance().getEntryById(deviceIndex);
        String name = entry == null || entry.config == null ? null : entry.config.getName(key);
        return name == null ? String.valueOf(key) : name;
    }

    /** The driving key's point, in updateDetectorPoints' order: accelerate, brake, up, down, left, right, off, horn. */
    public final Point getKeyPoint(int configId, int key) {
        return new Point[]{keyConfig.accelerate, keyConfig.brake, keyConfig.up, keyConfig.down, keyConfig.left,
                keyConfig.right, keyConfig.off, keyConfig.horn}[key];
    }

    // ---- detect rects (V1 to V14) ----

    private Rect rect(String key, float ratio) {
        Rect r = keyRects.get(key);
        if (r == null) {
            return null;
        }
        if (ratio <= 0f) {
            return new Rect(r);
        }
        int cx = r.centerX();
        int cy = r.centerY();
        int hw = (int) (r.width() * ratio / 2);
        int hh = (int) (r.height() * ratio / 2);
        return new Rect(cx - hw, cy - hh, cx + hw, cy + hh);
    }

    /**
     * The area of the mapping's key of this title (V1 to V5), as the editor lays it out: the title's
     * rect scaled by the key's detectSize, centred on its origin; else the given rect.
     */
    private Rect keyArea(List<MouseConfig> keys, String title, Rect fallback) {
        for (MouseConfig key : keys) {
            Rect area = title.equals(key.title) ? rect(title, key.detectSize / 100.0F) : null;
            if (area != null) {
                area.offsetTo(key.origin.x - area.width() / 2, key.origin.y - area.height() / 2);
                return area;
            }
        }
        return fallback;
    }

    /** V1 (slot 0) and V2 (slot 1). */
    public final Rect getWeaponRect(int configId, float ratio, int slot) {
        return rect(slot == 0 ? "V1" : "V2", ratio);
    }

    /** V3. */
    public final Rect getSightRect(int configId, float ratio) {
        return rect("V3", ratio);
    }

    /** V4. */
    public final Rect getSquatRect(int configId, float ratio) {
        return rect("V4", ratio);
    }

    /** V5. */
    public final Rect getVoldemortRect(int configId, float ratio) {
        return rect("V5", ratio);
    }

    /** V7 (index 0) and V8 (index 1). */
    public final Rect getProbeRect(int configId, float ratio, int index) {
        return rect(index == 0 ? "V7" : "V8", ratio);
    }

    /** V9. */
    public final Rect getSightSwitcherRect(int configId, float ratio) {
        return rect("V9", ratio);
    }

    /** V10. */
    public final Rect getJumpRect(int configId, float ratio) {
        return rect("V10", ratio);
    }

    /** V11. */
    public final Rect getBagRect(int configId, float ratio) {
        return rect("V11", ratio);
    }

    /** V12. */
    public final Rect getThrowRect(int configId, float ratio) {
        return rect("V12", ratio);
    }

    /** V13. */
    public final Rect getReloadRect(int configId, float ratio) {
        return rect("V13", ratio);
    }

    /** V14. */
    public final Rect getSightChooserRect(int configId, float ratio) {
        return rect("V14", ratio);
    }

    public final Rect getMultiFingerRect() {
        return rect("M", -1f);
    }

    public final Bitmap getWeaponIcon(int configId) {
        File icon = new File(getWeaponDir(), "weapons/" + currentPackageName + "/icon.png");
        return icon.exists() ? BitmapFactory.decodeFile(icon.getAbsolutePath()) : null;
    }

    /** The screen size the game's rects are given for. */
    public final Size getGameResolution() {
        WeaponConfig.PhoneInfo[] phones = weaponConfig == null ? null : weaponConfig.phones;
        if (phones != null && phones.length > 0) {
            return new Size(phones[0].screenWidth, phones[0].screenHeight);
        }
        DeviceInfo di = DeviceInfo.getInstance();
        return new Size(di.screenHeight, di.screenWidth);
    }

    public final boolean isReloadDetectEnabled() {
        return keyRects.containsKey("V13");
    }

    public final boolean isDetectorAvailable() {
        return weaponConfig != null;
    }

    public final boolean isDetectionEnabled() {
        return detectionEnabled;
    }

    public final boolean isEnabled() {
        return detectionEnabled && weaponConfig != null;
    }

    public final boolean isReady() {
        return weaponConfig != null;
    }

    public final boolean isConnected() {
        return DeviceInfo.getInstance().isConnected();
    }

    public final boolean isMouseConnected() {
        return DeviceInfo.getInstance().mouseConnected;
    }

    public final boolean isMirrored() {
        return false;
    }

    public final boolean hasGameProfile() {
        return weaponConfig != null;
    }

    public final boolean hasAccessoryName() {
        return weaponConfig != null && weaponConfig.sights != null;
    }

    public final int getMode() {
        return mode;
    }

    public final int getConfigId() {
        return 0;
    }

    public final int getPhoneInfoId() {
        WeaponConfig.PhoneInfo[] phones = weaponConfig == null ? null : weaponConfig.phones;
        return phones != null && phones.length > 0 ? phones[0].id : 0;
    }

    public final int getPhoneId() {
        return getPhoneInfoId();
    }

    public final String getDeviceType() {
        return weaponConfig == null ? "" : weaponConfig.deviceType;
    }

    public final String getSummaryArg(int index) {
        return weaponConfig == null || weaponConfig.detectParam == null || index >= weaponConfig.detectParam.length
                ? "" : weaponConfig.detectParam[index];
    }

    /** One check of the game mode: key mapping mode 1 and 2 are the detecting modes. */
    public final boolean isModeSupported(int mode) {
        return weaponConfig != null && mode > 0;
    }

    public final boolean supportsSightMode(int mode) {
        return isModeSupported(mode) && weaponConfig.sights != null;
    }

    public final boolean supportsFigureMode(int mode) {
        return isModeSupported(mode);
    }

    public final boolean supportsSightSwitcher(int mode) {
        return isModeSupported(mode) && keyRects.containsKey("V9");
    }

    public final boolean supportsIdentify(int mode) {
        return isModeSupported(mode) && weaponConfig.phones != null;
    }

    public final boolean supportsDriverMode(int mode) {
        return isModeSupported(mode) && weaponConfig.drivers != null;
    }

    public final boolean isDriverModeSupported(int mode) {
        return supportsDriverMode(mode);
    }

    public final boolean supportsSightStatus(int category) {
        return weaponConfig != null && weaponConfig.sights != null;
    }

    public final boolean supportsFigureStatus(int category) {
        return weaponConfig != null;
    }

    public final boolean supportsVibrate(int category) {
        return weaponConfig != null;
    }

    public final boolean supportsAccessoryVibrate(int category) {
        return hasAccessoryName();
    }

    // ---- detection (identify guide) ----

    /**
     * Asks the server to detect in the given rects (packet 15 carries them in place of the
     * config's); results come back by broadcast. The guide's
     * rect of the step is kept where its result moves the keys (V1 / V2, V3, V4 / V5).
     */
    public final void detect(boolean start, Rect arm1, Rect arm2, Rect sight, Rect squat, Rect voldemort, boolean hitTest) {
        detectState = -2;
        if (arm1 != null || arm2 != null) guideRectV1V2 = arm1 != null ? arm1 : arm2;
        if (sight != null) guideRectV3 = sight;
        if (squat != null || voldemort != null) guideRectV4V5 = squat != null ? squat : voldemort;
        if (start && weaponConfig != null) {
            DeviceInfo.getInstance().send(buildSettings(weaponConfig, arm1, arm2, sight, squat, voldemort));
        }
        DeviceInfo.getInstance().send(new DetectorCommand(hitTest, start, false));
    }

    // ---- intensities ----

    /** An exported set of weapon values, shared by code. */
    public static final class Intensity {
        public String name;
        public String author;
        public String description;
        public String packageName;
        public String appName;
        /** The share code the server gave it. */
        public String key;
        public String md5;
        public int locked;
        public String boundAddress;
        public long expiry;
        public long time;
        public boolean favorite;
        public boolean downloaded;
        public Data[] data;
        public transient File file;

        /**
         * One weapon's values. The tables travel as JSON text: intensity is the accessory
         * intensity table (int[][][][][], older data float[][][][]) or a single number,
         * adjustment and horizontalAdjustment are int[][], the factor tables float[][][][].
         */
        public static final class Data {
            public int id;
            public String name;
            public String intensity;
            public String adjustment;
            public String horizontalAdjustment;
            public float squatFactor;
            public float voldemortFactor;
            public String squatFactors;
            public String voldemortFactors;
            public boolean ignoreIntensity;
            public boolean ignoreAdjustment;
            public boolean ignoreFigure;
        }
    }

    /** The sight, muzzle, grip and butt picked for a weapon. */
    public static final class WeaponSetup {
        public int sensitivity;
        public int sight;
        public int muzzle;
        public int grip;
        public int butt;
    }

    /** The newest weapons resource on the server. */
    public static final class ResVersionInfo {
        public int version;
        public String url;
        public String desc;
    }

    private File intensityDir(String pkg) {
        return new File(getWeaponDir(), "intensities/" + pkg);
    }

    /** Reads the stored intensities of a game. */
    public final Intensity[] loadIntensities(String pkg, boolean favoritesFirst, boolean downloadedOnly) {
        ArrayList<Intensity> list = new ArrayList<>();
        File[] files = intensityDir(pkg).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                try {
                    Intensity intensity = gson.fromJson(readText(f), Intensity.class);
                    if (intensity != null && (!downloadedOnly || intensity.downloaded)) {
                        intensity.file = f;
                        list.add(intensity);
                    }
                } catch (Exception e) {
                    AppHelper.logException("bad intensity " + f, e);
                }
            }
        }
        if (favoritesFirst) {
            list.sort((a, b) -> Boolean.compare(b.favorite, a.favorite));
        }
        Intensity[] result = list.toArray(new Intensity[0]);
        intensities.put(pkg, result);
        return result;
    }

    public final Intensity[] getIntensities(String pkg) {
        Intensity[] list = intensities.get(pkg);
        return list != null ? list : loadIntensities(pkg, false, false);
    }

    /** The downloaded intensities of a game (the import list). */
    public final Intensity[] getDetectedList(String pkg) {
        return loadIntensities(pkg, false, true);
    }

    public final String[] getNames(String pkg) {
        Intensity[] list = getIntensities(pkg);
        String[] names = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            names[i] = list[i].name;
        }
        return names;
    }

    public final String[] listWeapons(String pkg) {
        return getNames(pkg);
    }

    /** Stores an intensity; an intensity with the same code or name is replaced. */
    public final boolean addIntensity(String pkg, Intensity intensity) {
        intensity.packageName = pkg;
        String key = !TextUtils.isEmpty(intensity.key) ? intensity.key : String.valueOf(intensity.name.hashCode());
        File file = new File(intensityDir(pkg), key.replaceAll("[^A-Za-z0-9_-]", "_") + ".json");
        intensity.file = file;
        boolean ok = writeText(file, gson.toJson(intensity));
        loadIntensities(pkg, false, false);
        return ok;
    }

    public final boolean removeIntensity(String pkg, Intensity intensity) {
        boolean ok = intensity.file != null && intensity.file.delete();
        loadIntensities(pkg, false, false);
        return ok;
    }

    public final boolean deleteIntensity(String pkg, Intensity intensity) {
        return removeIntensity(pkg, intensity);
    }

    public final void setFavorite(Intensity intensity, boolean favorite) {
        intensity.favorite = favorite;
        if (intensity.file != null) {
            writeText(intensity.file, gson.toJson(intensity));
        }
    }

    public final boolean needsUpdate(String pkg) {
        Long last = lastRefreshTimes.get(pkg);
        return last == null || System.currentTimeMillis() - last > 24L * 3600L * 1000L;
    }

    /** Remaining days of a locked intensity's expiry (seconds of the server clock, as the export sets it). */
    public final long getRemainingDays() {
        long expiry = weaponConfig == null ? 0L : weaponConfig.expiry;
        long now = com.ixvivel.game.util.AccountManager.getInstance().getServerTime();
        return expiry <= now ? 0L : (expiry - now + 86399L) / 86400L;
    }

    /** Builds an intensity of the current weapon values. */
    public final Intensity buildIntensity(String pkg, WeaponConfig config, String name, String author, String desc,
                                          String boundAddress, long expiry, boolean locked, boolean withIntensity,
                                          boolean withAdjustment, boolean withFigure, List<Integer> weaponIds) {
        Intensity intensity = new Intensity();
        intensity.packageName = pkg;
        intensity.name = name;
        intensity.author = author;
        intensity.description = desc;
        intensity.boundAddress = boundAddress;
        intensity.expiry = expiry;
        intensity.locked = locked ? 1 : 0;
        intensity.time = System.currentTimeMillis() / 1000L;
        ArrayList<Intensity.Data> data = new ArrayList<>();
        if (config != null && config.weapons != null) {
            for (WeaponConfig.WeaponInfo w : config.weapons) {
                if (weaponIds != null && !weaponIds.contains(w.id)) {
                    continue;
                }
                Intensity.Data d = new Intensity.Data();
                d.id = w.id;
                d.name = w.name;
                d.ignoreIntensity = !withIntensity;
                d.ignoreAdjustment = !withAdjustment;
                d.ignoreFigure = !withFigure;
                if (withIntensity) {
                    d.intensity = w.accessoryIntensity != null ? gson.toJson(w.accessoryIntensity)
                            : String.valueOf(w.assistIntensity);
                }
                if (withAdjustment) {
                    d.adjustment = gson.toJson(w.assistAdjustment);
                    d.horizontalAdjustment = gson.toJson(w.horizontalAssistAdjustment);
                }
                if (withFigure) {
                    d.squatFactor = w.squatFactor;
                    d.voldemortFactor = w.voldemortFactor;
                    d.squatFactors = w.squatFactors == null ? null : gson.toJson(w.squatFactors);
                    d.voldemortFactors = w.voldemortFactors == null ? null : gson.toJson(w.voldemortFactors);
                }
                data.add(d);
            }
        }
        intensity.data = data.toArray(new Intensity.Data[0]);
        return intensity;
    }

    /** The intensity JSON of a weapon config (what an upload sends). */
    public final String saveWeaponConfig(Context context, String pkg, WeaponConfig config, String name, String author,
                                         String desc, String boundAddress, long expiry, boolean locked,
                                         boolean withIntensity, boolean withAdjustment, boolean withFigure,
                                         List<Integer> weaponIds) {
        return gson.toJson(buildIntensity(pkg, config, name, author, desc, boundAddress, expiry, locked,
                withIntensity, withAdjustment, withFigure, weaponIds));
    }

    /**
     * Exports the current weapon values: stored locally, or uploaded when upload. The callback gets
     * the share code (or the stored name) and the result. False when nothing could be started.
     */
    public final boolean exportConfig(Context context, String pkg, String name, String author, String desc,
                                      String boundAddress, long expiry, boolean upload, boolean share, boolean oneTime,
                                      boolean locked, boolean withIntensity, boolean withAdjustment, boolean withFigure,
                                      List<Integer> weaponIds, ResultCallback callback) {
        if (weaponConfig == null) {
            return false;
        }
        Intensity intensity = buildIntensity(pkg, weaponConfig, name, author, desc, boundAddress, expiry, locked,
                withIntensity, withAdjustment, withFigure, weaponIds);
        return transfer(pkg, intensity, upload, share, oneTime, callback);
    }

    /** Uploads a given weapon config as an intensity. */
    public final boolean uploadConfig(Context context, String pkg, WeaponConfig config, String name, String author,
                                      String desc, String title, long expiry, boolean upload, boolean share,
                                      boolean oneTime, boolean locked, boolean withIntensity, boolean withAdjustment,
                                      boolean withFigure, boolean isPrivate, List<Integer> weaponIds,
                                      ResultCallback callback) {
        Intensity intensity = buildIntensity(pkg, config, TextUtils.isEmpty(name) ? title : name, author, desc, "",
                expiry, locked, withIntensity, withAdjustment, withFigure, weaponIds);
        return transfer(pkg, intensity, upload, share, oneTime, callback);
    }

    /**
     * Takes intensity JSON from the PC program (an EXPORT_INTENSITY reply) and stores or uploads it.
     */
    public final boolean startTransfer(String pkg, String data, boolean upload, boolean share, boolean locked,
                                       boolean oneTime, ResultCallback callback) {
        Intensity intensity;
        try {
            intensity = gson.fromJson(data, Intensity.class);
        } catch (Exception e) {
            return false;
        }
        if (intensity == null) {
            return false;
        }
        if (locked) {
            intensity.locked = 1;
        }
        return transfer(pkg, intensity, upload, share, oneTime, callback);
    }

    private boolean transfer(String pkg, Intensity intensity, boolean upload, boolean share, boolean oneTime,
                             ResultCallback callback) {
        if (!upload) {
            boolean ok = addIntensity(pkg, intensity);
            if (callback != null) {
                uiHandler.post(() -> callback.onResult(intensity.name, ok));
            }
            return ok;
        }
        String body = gson.toJson(intensity);
        new Thread(() -> {
            String reply = HttpHelper.postRequest(ApiUrls.buildIntensityUrl(pkg, share, null, oneTime, false), null, body);
            String code = parseCode(reply);
            if (code != null) {
                intensity.key = code;
            }
            if (callback != null) {
                uiHandler.post(() -> callback.onResult(code, code != null));
            }
        }).start();
        return true;
    }

    /** The share code in an upload reply: {"code": ...} or the bare code. */
    public static String parseCode(String reply) {
        if (TextUtils.isEmpty(reply)) {
            return null;
        }
        String text = reply.trim();
        if (text.startsWith("{")) {
            try {
                JSONObject obj = new JSONObject(text);
                String code = obj.optString("code", obj.optString("key", ""));
                return code.isEmpty() ? null : code;
            } catch (Exception e) {
                return null;
            }
        }
        return text;
    }

    /**
     * Downloads the intensity list of a game (a JSON array), or with a share code the one intensity,
     * and stores them as downloaded. The callback gets the package and the result.
     */
    public final void download(String pkgOrCode, ResultCallback callback) {
        String pkg = pkgOrCode;
        new Thread(() -> {
            String reply = HttpHelper.fetchText(ApiUrls.buildIntensityUrl(pkg, false, null, false, false), null);
            uiHandler.post(() -> {
                boolean ok = storeDownloaded(pkg, reply);
                if (ok) {
                    lastRefreshTimes.put(pkg, System.currentTimeMillis());
                }
                if (callback != null) {
                    callback.onResult(pkg, ok);
                }
            });
        }).start();
    }

    private boolean storeDownloaded(String pkg, String reply) {
        if (TextUtils.isEmpty(reply)) {
            return false;
        }
        try {
            String text = reply.trim();
            Intensity[] list = text.startsWith("[") ? gson.fromJson(text, Intensity[].class)
                    : new Intensity[]{gson.fromJson(text, Intensity.class)};
            for (Intensity i : list) {
                if (i != null) {
                    i.downloaded = true;
                    addIntensity(pkg, i);
                }
            }
            return true;
        } catch (Exception e) {
            AppHelper.logException("bad intensity list", e);
            return false;
        }
    }

    /** Loads the intensity list of a game from the server, then calls back. */
    public final void loadWeapons(String pkg, ResultCallback callback) {
        download(pkg, callback);
    }

    /**
     * Writes an intensity's values into the current weapon config. weaponIds limits the weapons;
     * ratio scales the intensities. A locked intensity needs its bound device to be connected.
     */
    public final boolean applyIntensity(Intensity.Data[] data, List<Integer> weaponIds, boolean withIntensity,
                                        boolean withAdjustment, boolean withFigure, float ratio, boolean locked,
                                        String boundAddress, long expiry) {
        if (weaponConfig == null || data == null) {
            return false;
        }
        if (locked && !TextUtils.isEmpty(boundAddress)) {
            Device device = Device.getInstance();
            Device.DeviceEntry entry = device.findEntryByAddress(boundAddress);
            if (entry == null || !device.isStateConnected(entry.id)) {
                return false;
            }
        }
        for (Intensity.Data d : data) {
            if (weaponIds != null && !weaponIds.contains(d.id)) {
                continue;
            }
            WeaponConfig.WeaponInfo w = weaponConfig.getWeaponInfo(d.id);
            if (w == null) {
                continue;
            }
            if (withIntensity && !d.ignoreIntensity && d.intensity != null) {
                String text = d.intensity.trim();
                if (text.startsWith("[")) {
                    try {
                        int[][][][][] table = gson.fromJson(text, int[][][][][].class);
                        for (int[][][][] a : table) {
                            for (int[][][] b : a) {
                                for (int[][] c : b) {
                                    for (int[] e : c) {
                                        for (int k = 0; k < e.length; k++) {
                                            if (e[k] >= 0) {
                                                e[k] = Math.round(e[k] * ratio);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        w.accessoryIntensity = table;
                    } catch (JsonSyntaxException e) {
                        // Older data's four-level float table does not fit the five-level int
                        // table: the weapon keeps its own, and its other values still apply.
                    }
                } else {
                    w.assistIntensity = Math.round(Float.parseFloat(text) * ratio);
                }
            }
            if (withAdjustment && !d.ignoreAdjustment) {
                w.assistAdjustment = d.adjustment == null ? null : gson.fromJson(d.adjustment, int[][].class);
                w.horizontalAssistAdjustment = d.horizontalAdjustment == null ? null
                        : gson.fromJson(d.horizontalAdjustment, int[][].class);
            }
            if (withFigure && !d.ignoreFigure) {
                w.squatFactor = d.squatFactor;
                w.voldemortFactor = d.voldemortFactor;
                w.squatFactors = d.squatFactors == null ? null : gson.fromJson(d.squatFactors, float[][][][].class);
                w.voldemortFactors = d.voldemortFactors == null ? null : gson.fromJson(d.voldemortFactors, float[][][][].class);
            }
        }
        weaponConfig.locked = locked;
        weaponConfig.boundAddress = boundAddress;
        weaponConfig.expiry = expiry;
        return true;
    }

    // ---- weapons resource ----

    /** Downloads the weapons resource zip, unpacks it into the weapons folder and reloads. */
    public static final class DownloadTask2 extends AsyncTask<String, Void, Boolean> {
        public final WeaponDetectorClient client;
        public final Context context;
        public AlertDialog dialog;
        public TextView statusView;

        public DownloadTask2(WeaponDetectorClient client, Context context) {
            this.client = client;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            statusView = new TextView(context);
            statusView.setPadding(48, 48, 48, 48);
            statusView.setText(R.string.please_wait);
            dialog = new AlertDialog.Builder(context).setView(statusView).setCancelable(false).create();
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            File zip = new File(args[1]);
            if (!HttpHelper.downloadFile(args[0], zip, new DownloadProgressListener(this))) {
                return false;
            }
            return client.unpack(zip);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (ok) {
                client.reload();
                client.broadcastChange(context);
            }
        }
    }

    /** Unpacks a weapons zip into the weapons folder and records its version as current. */
    public final boolean unpack(File zip) {
        File dir = getWeaponDir();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, "weapons/" + entry.getName());
                if (!out.getCanonicalPath().startsWith(new File(dir, "weapons").getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        } catch (Exception e) {
            AppHelper.logException("unpack weapons", e);
            return false;
        }
        String name = zip.getName();
        return writeText(readCurrentFile(), name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name);
    }

    /** Reads the newest weapons resource version from res.php. */
    public final void checkResVersion(Context context) {
        new Thread(() -> {
            String reply = HttpHelper.fetchText(ApiUrls.buildResUrl(context, currentPackageName), null);
            if (TextUtils.isEmpty(reply)) {
                return;
            }
            try {
                JSONObject obj = new JSONObject(reply);
                ResVersionInfo info = new ResVersionInfo();
                info.version = obj.optInt("code");
                info.url = obj.optString("url");
                info.desc = obj.optString("log");
                resVersionInfo = info;
            } catch (Exception e) {
                AppHelper.logException("bad res version", e);
            }
        }).start();
    }
}
