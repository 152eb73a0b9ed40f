package com.ixvivel.game.floatview;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.device.KeyItem;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.HttpHelper;
import com.ixvivel.game.util.PackedDimension;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.floatview.DbManager;
import app.floatview.OverlayManager;
import input.protocol.GamePackageRegistry;
import input.protocol.JoystickRegionMessage;
import input.protocol.TaggedRecord;
import input.protocol.TouchSlotMessage;

/**
 * The current game and its key configs and macros. Configs (*.c) and macros (*.m) are kept per
 * game as JSON files under AppStorage's "games/<package>" folder; the lists downloaded from the
 * app's HTTP API are kept there too, marked downloaded. A config's or macro's data is its whole
 * exported JSON object, the form the share links carry.
 */
public final class GameConfig {
    public static GameConfig instance;

    /** A list fetched less than this long ago is not fetched again. */
    public static final long FETCH_INTERVAL = 3600000L;

    /** The current game package (callers also named it packageName and name). */
    public String currentName = "";
    /** The game's group id, GamePackageRegistry.getPackageId(currentName). */
    public int mode;
    /** The game picked in the target-game dialog. */
    public String address;

    /** Per package: when its config list was last fetched (0 forces a fetch). */
    public final Map<String, Long> configsByHash = new HashMap<>();
    /** Per package: when its macro list was last fetched (0 forces a fetch). */
    public final Map<String, Long> lastDownloadCheckTimes = new HashMap<>();
    /** Set while a ConfigTask upload runs; configCallback gets its result. */
    public boolean configBusy;
    public ConfigListener configCallback;
    /** True when the keys last applied include a detector key point (V1..V14). */
    public boolean directInput;

    // FAQ
    public HotQuestion[] hotQuestions;
    public HotQuestion[] configList;
    public boolean requesting;
    public long hotQuestionTime;
    public ConfigListener hotQuestionListener;
    public ConfigListener searchListener;

    public interface ConfigListener {
        void onResult(String result, boolean success);
    }

    /** The same callback shape as ConfigListener. */
    public interface ConfigCallback extends ConfigListener {
    }

    public static final class Config {
        public String name;
        public String packageName;
        public String appName;
        public String deviceName;
        public String author;
        public String description;
        public String icon;
        public String boundAddress;
        public int locked;
        public int format;
        public String resolution;
        public String date;
        public boolean downloaded;
        public boolean favorite;
        /** The whole exported JSON object of this config. */
        public transient String data;
        public transient File file;
    }

    public static final class Macro {
        public int id;
        public String name;
        public String packageName;
        public String appName;
        public String author;
        public String description;
        public int style;
        public String anchored;
        public String boundAddress;
        public int locked;
        public String resolution;
        public String date;
        public boolean downloaded;
        public boolean favorite;
        /** The whole exported JSON object of this macro. */
        public transient String data;
        public transient File file;
    }

    public static final class HotQuestion {
        public int id;
        public String title;
        public String content;
        public String url;
    }

    /** Configs: favourites first, then not downloaded, then by name (was GameConfig$1). */
    public static final class ConfigComparator implements Comparator<Config> {
        public final Collator collator;

        public ConfigComparator(Collator collator) {
            this.collator = collator;
        }

        @Override
        public final int compare(Config o1, Config o2) {
            // Favorites come first and are ordered only by name. Among the rest, items not yet
            // downloaded come before downloaded ones, then by locale-aware name.
            if (o1.favorite && o2.favorite) return collator.compare(o1.name, o2.name);
            if (o1.favorite) return -1;
            if (o2.favorite) return 1;

            if (o1.downloaded && !o2.downloaded) return 1;
            if (!o1.downloaded && o2.downloaded) return -1;

            return collator.compare(o1.name, o2.name);
        }
    }

    /** Macro files, "*.m" (was GameConfig$4). */
    public static final class MacroFileFilter implements FileFilter {
        @Override
        public final boolean accept(File pathName) {
            String name = pathName.getName();
            // Accepts only names ending in ".m"; the match is case-sensitive.
            return name.endsWith(".m");
        }
    }

    /** Config files, "*.c" (was GameConfig$5). */
    public static final class ConfigFileFilter implements FileFilter {
        @Override
        public final boolean accept(File pathName) {
            String name = pathName.getName();
            // Accepts only names ending in ".c"; the match is case-sensitive.
            return name.endsWith(".c");
        }
    }

    /** Macros: the same order as ConfigComparator (was GameConfig$6). */
    public static final class MacroComparator implements Comparator<Macro> {
        public final Collator collator;

        public MacroComparator(Collator collator) {
            this.collator = collator;
        }

        @Override
        public final int compare(Macro o1, Macro o2) {
            // Same ordering as the Config comparator: favorites first by name, then items not yet
            // downloaded, then downloaded ones, each group by locale-aware name.
            if (o1.favorite && o2.favorite) return collator.compare(o1.name, o2.name);
            if (o1.favorite) return -1;
            if (o2.favorite) return 1;

            if (o1.downloaded && !o2.downloaded) return 1;
            if (!o1.downloaded && o2.downloaded) return -1;

            return collator.compare(o1.name, o2.name);
        }
    }

    public static synchronized GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    // ------------------------------------------------------------------ current game

    /** Makes pkg the current game; the input is grabbed for it from now on. */
    public void autoGrabGame(String pkg) {
        if (pkg == null) {
            pkg = "";
        }
        currentName = pkg;
        mode = GamePackageRegistry.getPackageId(pkg);
        DeviceInfo.getInstance().applyGame(pkg);
        // The game's row holds its per-game settings, its game app row lists it with its configs;
        // its weapon config is loaded as MyPrivateActivity does.
        DbManager db = DbManager.getInstance();
        if (!db.gameExists(pkg)) {
            db.insertGame(pkg);
            db.insertGameApp(pkg, AppHelper.getAppLabel(DeviceInfo.getInstance().context, pkg));
        }
        WeaponDetectorClient detector = WeaponDetectorClient.getInstance();
        if (!pkg.equals(detector.currentPackageName)) {
            detector.setCurrentGame(pkg, false, false);
        }
        // The logo ball takes the position saved for the game.
        OverlayManager overlay = OverlayManager.getInstance();
        if (overlay.logoParams != null) {
            overlay.logoParams.x = db.logoPosX(pkg);
            overlay.updateView(overlay.logoView, overlay.logoParams);
            DeviceInfo.getInstance().setLogoPos(overlay.logoParams.x);
            // The HUD windows follow the game's saved settings.
            overlay.reloadSettings();
        }
    }

    public boolean hasDirectInput() {
        return directInput;
    }

    // ------------------------------------------------------------------ file store

    public static File getGameDir(String pkg) {
        return AppStorage.getInstance().getDir("games", pkg);
    }

    /** A file name from the item's identity: local and downloaded items never share a file. */
    public static String fileName(boolean downloaded, String deviceName, String name, String ext) {
        String id = (deviceName == null ? "" : deviceName) + "\n" + (name == null ? "" : name);
        return (downloaded ? "d" : "l") + Integer.toHexString(id.hashCode()) + ext;
    }

    public static String readText(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean writeText(File file, String text) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Reads a stored item: the file holds the exported object plus the store's own flags. */
    public static <T> T readItem(File file, Class<T> type) {
        String text = readText(file);
        if (text == null) {
            return null;
        }
        try {
            JsonObject object = JsonParser.parseString(text).getAsJsonObject();
            T item = new Gson().fromJson(object, type);
            if (item instanceof Config) {
                ((Config) item).data = object.toString();
                ((Config) item).file = file;
            } else if (item instanceof Macro) {
                ((Macro) item).data = object.toString();
                ((Macro) item).file = file;
                ((Macro) item).id = file.getName().hashCode();
            }
            return item;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The item's data object with the item's fields written over it. */
    public static String itemJson(Object item, String data) {
        JsonObject object = null;
        if (data != null) {
            try {
                object = JsonParser.parseString(data).getAsJsonObject();
            } catch (RuntimeException e) {
                object = null;
            }
        }
        if (object == null) {
            object = new JsonObject();
        }
        JsonObject fields = new Gson().toJsonTree(item).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            object.add(e.getKey(), e.getValue());
        }
        return object.toString();
    }

    public Config[] getConfigs(String pkg, String deviceName, boolean includeDownloaded) {
        File[] files = getGameDir(pkg).listFiles(new ConfigFileFilter());
        ArrayList<Config> list = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                Config config = readItem(file, Config.class);
                if (config == null || (config.downloaded && !includeDownloaded)) {
                    continue;
                }
                if (deviceName != null && !deviceName.equals(config.deviceName)) {
                    continue;
                }
                // A config stored here that the user shared comes back in the shared list: it is listed once.
                if (config.downloaded && new File(file.getParentFile(), fileName(false, config.deviceName, config.name, ".c")).exists()) {
                    continue;
                }
                list.add(config);
            }
        }
        Config[] configs = list.toArray(new Config[0]);
        Arrays.sort(configs, new ConfigComparator(Collator.getInstance()));
        return configs;
    }

    /**
     * nullWhenStale: returns null while the downloaded list has never been fetched, so the caller
     * fetches it first.
     */
    public Macro[] getMacros(String pkg, boolean includeDownloaded, boolean nullWhenStale) {
        if (nullWhenStale && includeDownloaded && !lastDownloadCheckTimes.containsKey(pkg)) {
            return null;
        }
        File[] files = getGameDir(pkg).listFiles(new MacroFileFilter());
        ArrayList<Macro> list = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                Macro macro = readItem(file, Macro.class);
                if (macro == null || (macro.downloaded && !includeDownloaded)) {
                    continue;
                }
                // A macro stored here that the user shared comes back in the shared list: it is listed once.
                if (macro.downloaded && new File(file.getParentFile(), fileName(false, null, macro.name, ".m")).exists()) {
                    continue;
                }
                list.add(macro);
            }
        }
        Macro[] macros = list.toArray(new Macro[0]);
        Arrays.sort(macros, new MacroComparator(Collator.getInstance()));
        return macros;
    }

    /** Stores a config that came from a share link or a download as a local config. */
    public boolean saveConfig(String pkg, Config config) {
        config.packageName = pkg;
        config.downloaded = false;
        config.file = new File(getGameDir(pkg), fileName(false, config.deviceName, config.name, ".c"));
        return writeText(config.file, itemJson(config, config.data));
    }

    /** Stores a macro that came from a share link or a download as a local macro. */
    public boolean saveMacro(String pkg, Macro macro) {
        macro.packageName = pkg;
        macro.downloaded = false;
        macro.file = new File(getGameDir(pkg), fileName(false, null, macro.name, ".m"));
        return writeText(macro.file, itemJson(macro, macro.data));
    }

    public boolean deleteConfig(String pkg, Config config) {
        File file = config.file != null ? config.file
                : new File(getGameDir(pkg), fileName(config.downloaded, config.deviceName, config.name, ".c"));
        return file.delete();
    }

    public boolean removeSavedConfig(String pkg, Config config) {
        return deleteConfig(pkg, config);
    }

    public boolean deleteMacro(String pkg, Macro macro) {
        File file = macro.file != null ? macro.file
                : new File(getGameDir(pkg), fileName(macro.downloaded, null, macro.name, ".m"));
        return file.delete();
    }

    public boolean deleteMacro(String pkg, int id) {
        Macro[] macros = getMacros(pkg, true, false);
        for (Macro macro : macros) {
            if (macro.id == id) {
                return deleteMacro(pkg, macro);
            }
        }
        return false;
    }

    public boolean removeMacro(String pkg, Macro macro) {
        return deleteMacro(pkg, macro);
    }

    public void setFavorite(Macro macro, boolean favorite) {
        macro.favorite = favorite;
        if (macro.file != null) {
            writeText(macro.file, itemJson(macro, macro.data));
        }
    }

    public void setFavorite(Config config, boolean favorite) {
        config.favorite = favorite;
        if (config.file != null) {
            writeText(config.file, itemJson(config, config.data));
        }
    }

    // ------------------------------------------------------------------ fetching

    /** Macros of pkg: true when their list was never fetched or is older than FETCH_INTERVAL. */
    public boolean isDownloadStale(String pkg) {
        Long time = lastDownloadCheckTimes.get(pkg);
        return time == null || System.currentTimeMillis() - time > FETCH_INTERVAL;
    }

    /** Configs of pkg: true when their list was never fetched or is older than FETCH_INTERVAL. */
    public boolean isFetchStale(String pkg) {
        Long time = configsByHash.get(pkg);
        return time == null || System.currentTimeMillis() - time > FETCH_INTERVAL;
    }

    /** Refreshes the downloaded macros of pkg (macro.php); the listener gets ("m", ok). */
    public void fetchConfigList(Context context, String pkg, ConfigListener listener) {
        DeviceInfo info = DeviceInfo.getInstance();
        String url = ApiUrls.buildMacroUrl(info.screenWidth, info.screenHeight, pkg, false, null, false, false);
        new FetchTask(this, pkg, "m", listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /** Refreshes the downloaded configs of pkg (config.php); the listener gets ("c", ok). */
    public void fetchMacros(Context context, String pkg, ConfigListener listener) {
        DeviceInfo info = DeviceInfo.getInstance();
        String url = ApiUrls.buildConfigUrl(context, null, info.screenWidth, info.screenHeight, pkg, false, null, false, false);
        new FetchTask(this, pkg, "c", listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Replaces the downloaded items of one type with a fetched JSON array; favourites of the old
     * list stay favourites. Returns false if the reply is not a JSON array.
     */
    public boolean storeDownloaded(String pkg, String type, String reply) {
        JsonArray array;
        try {
            array = JsonParser.parseString(reply).getAsJsonArray();
        } catch (RuntimeException e) {
            return false;
        }
        boolean macros = "m".equals(type);
        ArrayList<String> favorites = new ArrayList<>();
        File[] old = getGameDir(pkg).listFiles(macros ? new MacroFileFilter() : new ConfigFileFilter());
        if (old != null) {
            for (File file : old) {
                if (!file.getName().startsWith("d")) continue;
                Object item = macros ? readItem(file, Macro.class) : readItem(file, Config.class);
                if (item instanceof Macro && ((Macro) item).favorite) favorites.add(file.getName());
                if (item instanceof Config && ((Config) item).favorite) favorites.add(file.getName());
                file.delete();
            }
        }
        for (JsonElement element : array) {
            if (!element.isJsonObject()) continue;
            JsonObject object = element.getAsJsonObject();
            // "downloaded" and "favorite" are this store's own flags; a list may use the names
            // for other things (a download count).
            object.remove("downloaded");
            object.remove("favorite");
            try {
                String file;
                if (macros) {
                    Macro macro = new Gson().fromJson(object, Macro.class);
                    macro.downloaded = true;
                    macro.packageName = pkg;
                    file = fileName(true, null, macro.name, ".m");
                    macro.favorite = favorites.contains(file);
                    writeText(new File(getGameDir(pkg), file), itemJson(macro, object.toString()));
                } else {
                    Config config = new Gson().fromJson(object, Config.class);
                    config.downloaded = true;
                    config.packageName = pkg;
                    file = fileName(true, config.deviceName, config.name, ".c");
                    config.favorite = favorites.contains(file);
                    writeText(new File(getGameDir(pkg), file), itemJson(config, object.toString()));
                }
            } catch (RuntimeException e) {
                // An entry that doesn't map onto the item is left out.
                e.printStackTrace();
            }
        }
        return true;
    }

    /** Fetches a macro or config list and stores it as the downloaded items of the package. */
    public static final class FetchTask extends AsyncTask<String, Void, String> {
        public final GameConfig gameConfig;
        public final String pkg;
        public final String type;
        public final ConfigListener listener;

        public FetchTask(GameConfig gameConfig, String pkg, String type, ConfigListener listener) {
            this.gameConfig = gameConfig;
            this.pkg = pkg;
            this.type = type;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpHelper.fetchText(params[0], "Cookie: PHPSESSID=" + AccountManager.getInstance().sessionId);
        }

        @Override
        protected void onPostExecute(String reply) {
            boolean ok = reply != null && gameConfig.storeDownloaded(pkg, type, reply);
            if (ok) {
                (("m".equals(type)) ? gameConfig.lastDownloadCheckTimes : gameConfig.configsByHash)
                        .put(pkg, System.currentTimeMillis());
            }
            if (listener != null) {
                listener.onResult(type, ok);
            }
        }
    }

    // ------------------------------------------------------------------ export and upload

    /**
     * Saves a key config made in the app and, with upload, sends it to config.php. The listener
     * gets the share code (or the name when only saved) and the outcome. Returns false when
     * nothing could be started.
     */
    public boolean addConfig(Context context, String pkg, ArrayList<MouseConfig> list, String name, String author,
                             String description, String boundAddress, String deviceName, boolean upload, boolean share,
                             boolean oneTime, boolean locked, boolean isPrivate, boolean uploadOnly, ConfigListener listener) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        String json = exportJson(context, pkg, list, name, author, description, boundAddress, deviceName, locked, false);
        if (!uploadOnly) {
            Config config = new Gson().fromJson(json, Config.class);
            config.data = json;
            if (!saveConfig(pkg, config)) {
                return false;
            }
        }
        if (!upload) {
            if (listener != null) {
                listener.onResult(name, true);
            }
            return true;
        }
        DeviceInfo info = DeviceInfo.getInstance();
        return startUpload(ApiUrls.buildConfigUrl(context, deviceName, info.screenWidth, info.screenHeight, pkg,
                share, null, oneTime, isPrivate), json, listener);
    }

    /** The same for a macro (one key entry), sent to macro.php. */
    public boolean addMacro(Context context, String pkg, MouseConfig entry, String name, String author,
                            String description, String boundAddress, String anchored, boolean upload, boolean share,
                            boolean oneTime, boolean locked, boolean isPrivate, ConfigListener listener) {
        if (entry == null) {
            return false;
        }
        String json = exportConfig(context, pkg, entry, name, author, description, boundAddress, anchored, locked);
        // A private upload (My private configs) sends a macro that is already stored.
        if (!isPrivate) {
            Macro macro = new Gson().fromJson(json, Macro.class);
            macro.data = json;
            if (!saveMacro(pkg, macro)) {
                return false;
            }
        }
        if (!upload) {
            if (listener != null) {
                listener.onResult(name, true);
            }
            return true;
        }
        DeviceInfo info = DeviceInfo.getInstance();
        return startUpload(ApiUrls.buildMacroUrl(info.screenWidth, info.screenHeight, pkg, share, null, oneTime, isPrivate),
                json, listener);
    }

    public boolean startUpload(String url, String body, ConfigListener listener) {
        if (configBusy) {
            return false;
        }
        configBusy = true;
        configCallback = listener;
        new ConfigTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                url, "Cookie: PHPSESSID=" + AccountManager.getInstance().sessionId, body);
        return true;
    }

    /** The shared fields of an exported config or macro. */
    public static JsonObject exportHeader(Context context, String pkg, String name, String author, String description,
                                          String boundAddress, boolean locked) {
        DeviceInfo info = DeviceInfo.getInstance();
        JsonObject object = new JsonObject();
        object.addProperty("name", name);
        object.addProperty("author", author);
        object.addProperty("description", description);
        object.addProperty("packageName", pkg);
        object.addProperty("appName", context == null ? pkg : AppHelper.getAppLabel(context, pkg));
        object.addProperty("boundAddress", boundAddress);
        object.addProperty("locked", locked ? 1 : 0);
        object.addProperty("resolution", info.screenWidth + "x" + info.screenHeight);
        object.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        return object;
    }

    /** A key config as the JSON object that parseConfig and the share links read (oneTime is a URL flag, not part of it). */
    public static String exportJson(Context context, String pkg, ArrayList<MouseConfig> list, String name, String author,
                                    String description, String boundAddress, String deviceName, boolean locked,
                                    boolean oneTime) {
        JsonObject object = exportHeader(context, pkg, name, author, description, boundAddress, locked);
        object.addProperty("deviceName", deviceName);
        object.addProperty("format", 1);
        object.add("keys", new Gson().toJsonTree(list == null ? new ArrayList<MouseConfig>() : list));
        return object.toString();
    }

    /** A macro as the JSON object that parseEntryFromText and the share links read. */
    public static String exportConfig(Context context, String pkg, MouseConfig entry, String name, String author,
                                      String description, String boundAddress, String anchored, boolean locked) {
        JsonObject object = exportHeader(context, pkg, name, author, description, boundAddress, locked);
        object.addProperty("anchored", anchored);
        object.addProperty("style", 1);
        object.add("entry", new Gson().toJsonTree(entry));
        return object.toString();
    }

    /** The keys of an exported config; null when data is not one. */
    public static ArrayList<MouseConfig> parseConfig(String data) {
        try {
            JsonObject object = JsonParser.parseString(data).getAsJsonObject();
            JsonArray keys = object.getAsJsonArray("keys");
            if (keys == null) {
                return null;
            }
            ArrayList<MouseConfig> list = new ArrayList<>();
            Gson gson = new Gson();
            for (JsonElement key : keys) {
                list.add(gson.fromJson(key, MouseConfig.class));
            }
            return list;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The key entry of an exported macro. Style 1 holds it under "entry"; style 0 data is the bare
     * entry object.
     */
    public static MouseConfig parseEntryFromText(String data, int style) {
        try {
            JsonObject object = JsonParser.parseString(data).getAsJsonObject();
            JsonElement key = style == 0 ? object : object.get("entry");
            if (key == null || !key.isJsonObject()) {
                return null;
            }
            return new Gson().fromJson(key, MouseConfig.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Posts a prepared JSON body: params are the URL, the Cookie header and the body. */
    public static class ConfigTask extends AsyncTask<String, Void, String> {
        public final GameConfig gameConfig;

        public ConfigTask(GameConfig gameConfig) {
            this.gameConfig = gameConfig;
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpHelper.postRequest(params[0], params[1], params[2]);
        }

        /** The reply is the share code; "failed", "logout" or no reply is a failure. */
        @Override
        protected void onPostExecute(String reply) {
            String code = reply == null ? null : reply.trim();
            boolean ok = !TextUtils.isEmpty(code) && !"failed".equalsIgnoreCase(code) && !"logout".equalsIgnoreCase(code);
            ConfigListener callback = gameConfig.configCallback;
            gameConfig.configBusy = false;
            gameConfig.configCallback = null;
            if (callback != null) {
                callback.onResult(code, ok);
            }
        }
    }

    // ------------------------------------------------------------------ applying to devices

    /** Sends the config bound to this device for pkg (or none) to the device. */
    public void applyConfig(Context context, int deviceIndex, String pkg) {
        Device device = Device.getInstance();
        Device.DeviceEntry entry = device.getEntryById(deviceIndex);
        if (entry == null) {
            return;
        }
        DbManager db = DbManager.getInstance();
        int configId = db.resolveConfigId(entry.name, entry.getMacOrAddress(), pkg);
        ArrayList<MouseConfig> list = configId < 0 ? new ArrayList<MouseConfig>() : db.getKeyInfos(configId);
        applyConfigsToDevice(context, list, deviceIndex);
    }

    /**
     * Sends a key list to a device: its touches are released, then one mapping frame carries each
     * key the device has (protocol code, touch point and key type).
     */
    public void applyConfigsToDevice(Context context, ArrayList<MouseConfig> list, int deviceIndex) {
        boolean direct = false;
        for (MouseConfig key : list) {
            if (key.title != null && key.title.matches("V[0-9]+")) {
                direct = true;
            }
        }
        directInput = direct;
        DeviceInfo info = DeviceInfo.getInstance();
        info.resetTouch(deviceIndex, "NONE");
        writeKeys(deviceIndex, list, 0);
        // The input server's own readers (the in-app engine takes none of these): the joystick
        // region, JOYSTICK's origin and radius (34); the device's buttons, index 0 dropping the old
        // ones, then each MOBA joystick key with its range (37); the simulated keys' touch slots,
        // shape, size and origin as the editor draws them (42).
        info.send(new TaggedRecord(deviceIndex, (byte) 0, 0, false, false, 0));
        for (MouseConfig key : list) {
            if ("JOYSTICK".equals(key.title)) {
                int radius = Math.max((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, key.joystickRadius, context.getResources().getDisplayMetrics()), context.getResources().getDimensionPixelSize(com.miracletek.game.R.dimen.float_mapping_joystick_icon_width) / 2);
                info.send(new JoystickRegionMessage(new Rect(key.origin.x - radius, key.origin.y - radius, key.origin.x + radius, key.origin.y + radius)));
            }
            for (Byte code : DeviceKeys.getProtocolKeys(deviceIndex, key.title)) {
                if (key.type == 0 && key.touchStyle == 5) {
                    info.send(new TaggedRecord(deviceIndex, code, key.mobaRadius, true, key.mobaAlone != 0, key.offsetY));
                }
                if (DeviceKeys.isSimulated(key.title)) {
                    PackedDimension size = new PackedDimension(context, key.simulatorSize == 0 ? GameSettings.getInstance().getSimulatorSize() : key.simulatorSize);
                    info.send(new TouchSlotMessage(deviceIndex, code, size.lowPx, size.unit == 0 ? size.lowPx : size.highPx, size.unit, key.origin));
                }
            }
        }
    }

    /** Applies pkg's config to every connected device. */
    public void applyToAllDevices(Context context, String pkg) {
        for (Device.DeviceEntry entry : Device.getInstance().getEntriesOfState(2)) {
            applyConfig(context, entry.id, pkg);
        }
    }

    /** Sends one key alone, so the device touches at its origin (key-mapping test); page is x. */
    public static void sendProbeCommands(Context context, KeyItem key, int x, int deviceIndex) {
        ArrayList<KeyItem> list = new ArrayList<>();
        list.add(key);
        writeKeys(deviceIndex, list, x);
    }

    /**
     * The mapping frame: 0x03, length, 0x0C, page, count, then 6 bytes per key: protocol code,
     * x and y (little endian), key type. Keys the device model doesn't know, or without an
     * origin, are left out. It goes to the device over the engine's link to it, in both modes
     * (toHub false, as the device writes of Device and SlotSelectClickListener).
     */
    public static void writeKeys(int deviceIndex, ArrayList<? extends KeyItem> list, int page) {
        Device device = Device.getInstance();
        Device.DeviceEntry entry = device.getEntryById(deviceIndex);
        if (entry == null || entry.config == null) {
            return;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int count = 0;
        for (KeyItem key : list) {
            java.util.List<Byte> codes = key.title == null ? null : entry.config.getProtocolKeyList(key.title);
            if (codes == null || codes.isEmpty() || key.origin == null) {
                continue;
            }
            out.write(codes.get(0));
            out.write(key.origin.x & 0xFF);
            out.write((key.origin.x >> 8) & 0xFF);
            out.write(key.origin.y & 0xFF);
            out.write((key.origin.y >> 8) & 0xFF);
            out.write(key.type);
            count++;
        }
        byte[] keys = out.toByteArray();
        byte[] frame = new byte[keys.length + 5];
        frame[0] = 0x03;
        frame[1] = (byte) frame.length;
        frame[2] = 0x0C;
        frame[3] = (byte) page;
        frame[4] = (byte) count;
        System.arraycopy(keys, 0, frame, 5, keys.length);
        DeviceInfo.getInstance().writeDevice(deviceIndex, device.getEntryAddress(deviceIndex), frame, false);
    }

    // ------------------------------------------------------------------ FAQ

    /** Loads the hot questions (a JSON array) into hotQuestions. */
    public static class HotQuestionTask extends AsyncTask<String, Void, String> {
        public final Context context;
        public final GameConfig gameConfig;

        public HotQuestionTask(Context context, GameConfig gameConfig) {
            this.context = context;
            this.gameConfig = gameConfig;
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpHelper.fetchText(params[0], null);
        }

        @Override
        protected void onPostExecute(String reply) {
            HotQuestion[] questions = parseQuestions(reply);
            if (questions != null) {
                gameConfig.hotQuestions = questions;
                gameConfig.hotQuestionTime = System.currentTimeMillis();
            }
            gameConfig.requesting = false;
            if (gameConfig.hotQuestionListener != null) {
                gameConfig.hotQuestionListener.onResult(reply, questions != null);
            }
        }
    }

    /** Loads search results (a JSON array) into configList. */
    public static class SearchTask extends AsyncTask<String, Void, String> {
        public final GameConfig gameConfig;

        public SearchTask(GameConfig gameConfig) {
            this.gameConfig = gameConfig;
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpHelper.fetchText(params[0], null);
        }

        @Override
        protected void onPostExecute(String reply) {
            HotQuestion[] questions = parseQuestions(reply);
            if (questions != null) {
                gameConfig.configList = questions;
            }
            gameConfig.requesting = false;
            if (gameConfig.searchListener != null) {
                gameConfig.searchListener.onResult(reply, questions != null);
            }
        }
    }

    public static HotQuestion[] parseQuestions(String reply) {
        if (reply == null) {
            return null;
        }
        try {
            return new Gson().fromJson(reply, HotQuestion[].class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
