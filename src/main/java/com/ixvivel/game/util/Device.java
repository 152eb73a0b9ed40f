/*
 * Keeps the app's registry of input devices: parsed device descriptions (DeviceConfig) and one
 * live record per device id (DeviceEntry). A downloaded JSON list is parsed by Gson into configs,
 * which answer key, label, protocol-id, navigation and connection queries. stateReceiver turns
 * each input-API state broadcast into a call to updateEntry. updateEntry moves the old values into
 * prev* fields, stores the new ones, then reacts to the state transition with config application,
 * cooler setup, a restart timer, toasts and an outgoing broadcast. The shared instance comes from
 * getInstance, and updateEntry uses its handler and context without null checks on most paths, so
 * both must be assigned before state updates arrive.
 */
package com.ixvivel.game.util;

import bluetooth.BluetoothStates;
import Core2.DeviceUtils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.miracletek.game.R;
import com.ixvivel.game.device.BlackList;
import com.ixvivel.game.device.BluetoothCommandChannel;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.UsbRelayManager;
import com.ixvivel.game.floatview.GameConfig;
import app.floatview.DbManager;
import app.ui.ToastHelper;
import input.protocol.PacketBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class Device {
    /**
     * Gson fills these fields from the downloaded JSON by matching field names, so renaming a
     * field silently stops it from being read.
     */
    public static class DeviceConfig {
        String alias;
        String name;
        String display_name;
        String icon;
        String setup_icon;
        /**
         * Comma-separated tokens, one per port; getConnection reads the token at the port index,
         * and isBothBtUsbSupported tests the whole string.
         */
        String connection;
        String service;
        String rx;
        String tx;
        int[] polling_rates;
        int[] boost_polling_rates;
        int[] cpi_levels;
        int cpi_step;
        int[] cpi_range;
        boolean cpi_xy;
        String[] power_modes;
        /**
         * Comma-separated list split by getModes; the parts are not trimmed, so spaces around
         * commas stay part of each mode.
         */
        String mode;
        String working_modes;
        /**
         * Key lookups below loop over this array directly, so it must be present for them to work.
         */
        KeyConfig[] keys;
        int reconnect_timeout;
        int connect_timeout;
        boolean silent_reconnect;
        String without_activate_connection;
        boolean without_activate_upgrade_only;
        String ota_service;
        String ota_identify;
        String ota_block;
        int ota_block_size;
        boolean combination;
        boolean enhancement;
        boolean unbound;
        boolean mouse;
        boolean keyboard;
        boolean light;
        boolean massage;
        boolean battery;
        boolean without_activate;

        /**
         * One key of a device. name is the lookup key and is matched case-insensitively. id holds
         * the protocol values. virtual marks a simulated key. navigate and drive hold tags
         * searched by getNavigateKeyName and getDriveKeyName, and associated names another key
         * that isAssociatedAvailable requires.
         */
        public static class KeyConfig {
            String name;
            String associated;
            String label;
            String navigate;
            String drive;
            String color;
            boolean virtual;
            /**
             * getMinId, getMaxId and the int lookups use only id[0] or single-id keys, while
             * getProtocolKeyList emits every element cast to a byte.
             */
            int[] id;
        }

        public boolean isWithoutActivateSupported() {
            return without_activate;
        }

        public boolean isWithoutActivateUpgradeOnly() {
            return without_activate_upgrade_only;
        }

        /**
         * A null field yields an empty array rather than null, so callers can loop without a
         * check.
         */
        public String[] getModes() {
            return mode != null ? mode.split(",") : new String[0];
        }

        public String[] getWorkingModes() {
            return working_modes != null ? working_modes.split(",") : new String[0];
        }

        public boolean isEnhancement() {
            return enhancement;
        }

        public boolean isUnbound() {
            return unbound;
        }

        public String getName() {
            return name;
        }

        public String getDisplayMame() {
            return display_name;
        }

        public String getIconUrl() {
            return (icon != null && (icon.startsWith("http://") || icon.startsWith("https://"))) ? icon : null;
        }

        public Bitmap getIconBitmap(Context context) {
            InputStream is = null;
            Bitmap bitmap = null;
            try {
                if (icon.startsWith("assets://")) {
                    is = context.getAssets().open(icon.substring(9));
                } else if (icon.startsWith("file://")) {
                    is = new FileInputStream(new File(icon.substring(7)));
                }
                if (is != null) {
                    bitmap = BitmapFactory.decodeStream(is);
                }
            } catch (Exception e) {
                AppHelper.logException("load device icon failed", e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        public boolean isMouse() {
            return mouse;
        }

        public boolean isKeyboard() {
            return keyboard;
        }

        public boolean isLight() {
            return light;
        }

        public boolean isBatterySupported() {
            return battery;
        }

        public boolean isSilentReconnect() {
            return silent_reconnect;
        }

        public int[] getPollingRates() {
            return polling_rates;
        }

        public int[] getBoostPollingRates() {
            return boost_polling_rates;
        }

        public boolean getCpiXy() {
            return cpi_xy;
        }

        public int[] getCpiRange() {
            return cpi_range;
        }

        public int getCpiStep() {
            return cpi_step;
        }

        public int[] getCpiLevels() {
            return cpi_levels;
        }

        public boolean isCooler() {
            return DeviceUtils.isCoolerName(name, null);
        }

        public boolean getMassage() {
            return massage;
        }

        public boolean isCombinationSupported() {
            return combination;
        }

        /**
         * Names come back in the order of the keys array, with their case unchanged.
         */
        public List<String> getKeyNames() {
            ArrayList<String> names = new ArrayList<>();
            for (KeyConfig key : keys) {
                names.add(key.name);
            }
            return names;
        }

        /**
         * Returns Integer.MAX_VALUE when keys is empty. For example, keys with ids {3}, {7,9} and
         * {5} give 3, because only the first id of each key counts.
         */
        public int getMinId() {
            int minId = Integer.MAX_VALUE;
            for (KeyConfig key : keys) {
                if (key.id[0] < minId) {
                    minId = key.id[0];
                }
            }
            return minId;
        }

        /**
         * Mirror of getMinId: Integer.MIN_VALUE for no keys, and 7 for the same example {3},
         * {7,9}, {5}.
         */
        public int getMaxId() {
            int maxId = Integer.MIN_VALUE;
            for (KeyConfig key : keys) {
                if (key.id[0] > maxId) {
                    maxId = key.id[0];
                }
            }
            return maxId;
        }

        /**
         * The first case-insensitive name match decides; the result is null when no key matches or
         * when the matching key has no association.
         */
        public String getAssociated(String name) {
            for (KeyConfig key : keys) {
                if (key.name.equalsIgnoreCase(name)) {
                    return key.associated;
                }
            }
            return null;
        }

        // a simulated key is only usable when its associated key is available
        private boolean isAssociatedAvailable(String name) {
            // A missing or empty association imposes no requirement; otherwise the associated name
            // must be registered with AssociationRegistry.
            String associated = getAssociated(name);
            return TextUtils.isEmpty(associated) || AssociationRegistry.getInstance().find(associated) != null;
        }

        /**
         * True as soon as any key is marked virtual.
         */
        public boolean hasSimulated() {
            for (KeyConfig key : keys) {
                if (key.virtual) {
                    return true;
                }
            }
            return false;
        }

        /**
         * These are plain substring tests over the whole list, so "bt,usb" and "usb,bt" both
         * qualify, while "bt" alone does not.
         */
        public boolean isWithoutActivateBothBtUsbSupported() {
            return without_activate_connection != null && without_activate_connection.contains("bt") && without_activate_connection.contains("usb");
        }

        public boolean isBothBtUsbSupported() {
            return connection != null && connection.contains("bt") && connection.contains("usb");
        }

        /**
         * Only the first case-insensitive name match is checked, and a non-empty drive tag makes
         * it true; an unknown name gives false.
         */
        public boolean isDrive(String name) {
            for (KeyConfig key : keys) {
                if (key.name.equalsIgnoreCase(name)) {
                    return !TextUtils.isEmpty(key.drive);
                }
            }
            return false;
        }

        /**
         * The match is case-insensitive on the drive tag, and keys with a null drive never match.
         * It returns the empty string, not null, when nothing matches.
         */
        public String getDriveKeyName(String drive) {
            for (KeyConfig key : keys) {
                if (drive.equalsIgnoreCase(key.drive)) {
                    return key.name;
                }
            }
            return "";
        }

        /**
         * A missing key or a key without a color gives defaultColor, while a malformed color
         * string makes Color.parseColor throw IllegalArgumentException.
         */
        public int getColor(String name, int defaultColor) {
            for (KeyConfig key : keys) {
                if (key.name.equalsIgnoreCase(name)) {
                    if (key.color != null) {
                        return Color.parseColor(key.color);
                    }
                    return defaultColor;
                }
            }
            return defaultColor;
        }

        /**
         * Mode 0 asks which keys carry the UP, DOWN, LEFT and RIGHT navigate tags, so an untagged
         * direction adds null. Mode 1 returns fixed arrow key names, mode 2 returns only M2, and
         * any other mode returns an empty list.
         */
        public List<String> getNavigateKeyNames(int mode) {
            ArrayList<String> names = new ArrayList<>();
            switch (mode) {
                case 0:
                    names.add(getNavigateKeyName("UP"));
                    names.add(getNavigateKeyName("DOWN"));
                    names.add(getNavigateKeyName("LEFT"));
                    names.add(getNavigateKeyName("RIGHT"));
                    break;
                case 1:
                    names.add("UPARROW");
                    names.add("DOWNARROW");
                    names.add("LEFTARROW");
                    names.add("RIGHTARROW");
                    break;
                case 2:
                    names.add("M2");
                    break;
            }
            return names;
        }

        /**
         * Same order and mode cases as getNavigateKeyNames, but returns labels. Mode 1 uses arrow
         * characters, and a null name from mode 0 passes through getLabel as null.
         */
        public List<String> getNavigateKeyLabel(int mode) {
            ArrayList<String> names = new ArrayList<>();
            switch (mode) {
                case 0:
                    names.add(getLabel(getNavigateKeyName("UP")));
                    names.add(getLabel(getNavigateKeyName("DOWN")));
                    names.add(getLabel(getNavigateKeyName("LEFT")));
                    names.add(getLabel(getNavigateKeyName("RIGHT")));
                    break;
                case 1:
                    names.add("\u2191");
                    names.add("\u2193");
                    names.add("\u2190");
                    names.add("\u2192");
                    break;
                case 2:
                    names.add(getLabel("M2"));
                    break;
            }
            return names;
        }

        /**
         * Searches the navigate tags case-insensitively and returns the owning key's name, or null
         * when no key carries the tag.
         */
        private String getNavigateKeyName(String navigate) {
            for (KeyConfig config : keys) {
                if (navigate.equalsIgnoreCase(config.navigate)) {
                    return config.name;
                }
            }
            return null;
        }

        /**
         * Mode 0 decides from the named key's own navigate tag. Modes 1 and 2 compare
         * case-sensitively against the fixed names that getNavigateKeyNames returns.
         */
        public boolean isNavigate(int mode, String name) {
            switch (mode) {
                case 0:
                    for (KeyConfig key : keys) {
                        if (key.name.equalsIgnoreCase(name)) {
                            return !TextUtils.isEmpty(key.navigate);
                        }
                    }
                    break;
                case 1:
                    if ("UPARROW".equals(name) ||
                            "DOWNARROW".equals(name) ||
                            "LEFTARROW".equals(name) ||
                            "RIGHTARROW".equals(name)) {
                        return true;
                    }
                    break;
                case 2:
                    if ("M2".equals(name)) {
                        return true;
                    }
                    break;
            }
            return false;
        }

        /**
         * Checks run in this order. A simulated key without its association is rejected. A direct
         * name match accepts. A direction is accepted through a JOYSTICK key. An underscore
         * combination needs every part supported and none simulated. For example, "A_B" with real
         * keys A and B is true, and "A_V" with V virtual is false.
         */
        public boolean isKeySupported(String name) {
            if (isSimulated(name) && !isAssociatedAvailable(name)) {
                return false;
            }
            boolean hasJoystick = false;
            for (KeyConfig key : keys) {
                if (key.name.equalsIgnoreCase(name)) {
                    return true;
                }
                if (key.name.equalsIgnoreCase("JOYSTICK")) {
                    hasJoystick = true;
                }
            }
            // Directions count as supported even without keys of those names, as long as the
            // device declares a JOYSTICK key.
            if (hasJoystick && (name.equalsIgnoreCase("UP") || name.equalsIgnoreCase("DOWN") || name.equalsIgnoreCase("LEFT") || name.equalsIgnoreCase("RIGHT"))) {
                return true;
            }
            // Recursion ends because each part is a single name without underscores, so it stops
            // at the direct or joystick checks.
            String[] names = name.split("_");
            if (names.length > 1) {
                for (String n : names) {
                    if (!isKeySupported(n) || isSimulated(n)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Searches every id of every key. The first key holding the id decides, and a virtual key
         * also needs its association to be available.
         */
        public boolean isKeySupported(int id) {
            for (KeyConfig key : keys) {
                for (int i : key.id) {
                    if (i == id) {
                        return !key.virtual || isAssociatedAvailable(key.name);
                    }
                }
            }
            return false;
        }

        /**
         * A direct match returns that key's label, even when the label is null. An underscore
         * combination is labelled part by part and joined with "+", so "A_B" gives
         * label(A)+"+"+label(B). An unknown single name is returned unchanged as its own label.
         */
        public String getLabel(String name) {
            String s = name;
            if (s != null) {
                for (KeyConfig key : keys) {
                    if (key.name.equalsIgnoreCase(name)) {
                        return key.label;
                    }
                }
                String[] names = name.split("_");
                if (names.length > 1) {
                    StringBuilder sb = new StringBuilder();
                    for (String n : names) {
                        if (sb.length() > 0) {
                            sb.append("+");
                        }
                        sb.append(getLabel(n));
                    }
                    s = sb.toString();
                }
            }
            return s;
        }

        /**
         * Only keys with exactly one id can match, so keys with several ids are never found by id.
         */
        public String getName(int id) {
            for (KeyConfig key : keys) {
                if (key.id.length == 1) {
                    if (key.id[0] == id) {
                        return key.name;
                    }
                }
            }
            return null;
        }

        public String getLabel(int id) {
            for (KeyConfig key : keys) {
                if (key.id.length == 1) {
                    if (key.id[0] == id) {
                        return key.label;
                    }
                }
            }
            return null;
        }

        /**
         * A direct match contributes all its ids cast to bytes, and values above 127 wrap to
         * negative. Without a match, an underscore combination concatenates each part's list in
         * order. For example, "A_B" with A ids {1} and B ids {2,3} gives [1,2,3]. Unknown names
         * add nothing.
         */
        public List<Byte> getProtocolKeyList(String key) {
            ArrayList<Byte> list = new ArrayList<>();
            for (KeyConfig config : keys) {
                if (config.name.equalsIgnoreCase(key)) {
                    for (int e : config.id) {
                        list.add((byte) e);
                    }
                    break;
                }
            }
            if (list.isEmpty() && key != null) {
                String[] keys = key.split("_");
                if (keys.length > 1) {
                    for (String s : keys) {
                        list.addAll(getProtocolKeyList(s));
                    }
                }
            }
            return list;
        }

        public int getConnectTimeout() {
            return connect_timeout;
        }

        /**
         * The port picks the token: a token containing "bt" gives 0, any other token gives 1, and
         * a missing field or out-of-range port gives 0. For example, "bt,usb" with port 1 gives 1.
         */
        public int getConnection(int port) {
            if (connection != null) {
                String[] connections = connection.split(",");
                if (connections.length > port) {
                    return connections[port].contains("bt") ? 0 : 1;
                }
            }
            return 0;
        }

        /**
         * Same rule as getConnection, applied to the connection list for devices without
         * activation.
         */
        public int getWithoutActivateConnection(int port) {
            if (without_activate_connection != null) {
                String[] connections = without_activate_connection.split(",");
                if (connections.length > port) {
                    return connections[port].contains("bt") ? 0 : 1;
                }
            }
            return 0;
        }

        /**
         * Returns the virtual flag of the first case-insensitive match, and false for an unknown
         * name.
         */
        public boolean isSimulated(String name) {
            for (KeyConfig config : keys) {
                if (config.name.equalsIgnoreCase(name)) {
                    return config.virtual;
                }
            }
            return false;
        }

        /**
         * True when some virtual key's ids equal the list as a multiset: each id is removed once
         * from a working copy, and nothing may be left over. For example, virtual ids {4,5} match
         * [5,4] but not [4,5,6] or [4].
         */
        public boolean isSimulated(List<Byte> list) {
            for (KeyConfig config : keys) {
                if (config.virtual) {
                    ArrayList<Byte> ids = new ArrayList<>(list);
                    boolean hasSimulated = true;
                    for (int e : config.id) {
                        byte id = (byte) e;
                        if (ids.contains(id)) {
                            // The cast to Byte selects remove(Object); an unboxed value would call
                            // remove(int index) instead.
                            ids.remove((Byte) id);
                        } else {
                            hasSimulated = false;
                            break;
                        }
                    }
                    if (hasSimulated) {
                        hasSimulated = ids.isEmpty();
                    }
                    if (hasSimulated) {
                        return true;
                    }
                }
            }
            return false;
        }

        public int getReconnectTimeout() {
            return reconnect_timeout;
        }

        public String getService() {
            return service;
        }

        public String getRx() {
            return rx;
        }

        public String getTx() {
            return tx;
        }

        public String getOtaService() {
            return ota_service;
        }

        public String getOtaIdentify() {
            return ota_identify;
        }

        public String getOtaBlock() {
            return ota_block;
        }

        public int getOtaBlockSize() {
            return ota_block_size;
        }

        /**
         * Same URL rule as getIconUrl, applied to the setup icon.
         */
        public String getSetupIconUrl() {
            return (setup_icon != null && (setup_icon.startsWith("http://") || setup_icon.startsWith("https://"))) ? setup_icon : null;
        }
    }

    /**
     * Caches the last values sent to a cooler so that repeated identical requests send nothing.
     * The value -1 in a field means nothing has been sent yet, which makes the next write go
     * through.
     */
    public static final class CoolerController {
        public int fanSpeed;
        public int red;
        public int green;
        public int blue;
        public int brightness;
        public int speed;
        public int flag;
        /**
         * The colour applyMode uses for any light mode other than 0 and 1.
         */
        public static final int DEFAULT_COLOR = Color.rgb(0x40, 0x80, 0xfe);

        public CoolerController() {
            fanSpeed = -1;
            red = -1;
            green = -1;
            blue = -1;
            brightness = -1;
            speed = -1;
            flag = -1;
        }

        /**
         * Keeps the cached brightness and speed and always sends flag 0.
         */
        public final void setRgb(int id, int red, int green, int blue) {
            writeFrame(id, red, green, blue, brightness, speed, 0);
        }

        /**
         * Skipped entirely while cooler status is off. Otherwise the speed is sent through
         * writeFlag only when it differs from the cached one, so calling twice with 60 sends once.
         */
        public final void setFanSpeed(int id, int speed) {
            if (!GameSettings.getInstance().isCoolerStatus()) {
                return;
            }
            if (fanSpeed != speed) {
                DeviceInfo.getInstance().writeFlag(id, speed, false);
                fanSpeed = speed;
            }
        }

        public final void setUserColor(int id) {
            GameSettings settings = GameSettings.getInstance();
            int color = settings.getCoolerUserColor();
            writeFrame(id, Color.red(color), Color.green(color), Color.blue(color), brightness, speed, 0);
        }

        /**
         * red is uniform over 0..255, green falls below red, and blue falls between red and 255,
         * so green <= red <= blue. For example, red 100 gives green in 0..99 and blue in 100..255.
         */
        public final void setRandomColor(int id) {
            int red = (int) (Math.random() * 0x100);
            int green = (int) (Math.random() * red);
            int blue = (int) (red + Math.random() * (0x100 - red));
            setRgb(id, red, green, blue);
        }

        /**
         * With cooler status off, the device is reset instead. Light mode 0 writes black, mode 1
         * writes the user colour, and any other mode writes DEFAULT_COLOR, with flag 1 only for
         * mode 2. All modes use brightness 10 and speed 1, and enableDebug and setParam follow the
         * frame.
         */
        public final void applyMode(int id) {
            GameSettings settings = GameSettings.getInstance();
            if (!settings.isCoolerStatus()) {
                resetCooler(id);
                return;
            }
            int fanSpeed = settings.getCoolerFanSpeed();
            // Fan mode 1 uses the stored fixed duty, which defaults to 90; every other fan mode
            // sends 90.
            setFanSpeed(id, fanSpeed == 1 ? settings.preferences.getInt("cooler_fan_speed_fixed_duty", 90) : 90);
            int light = settings.getCoolerLightMode();
            if (light == 0) {
                writeFrame(id, 0, 0, 0, 10, 1, 0);
            } else if (light == 1) {
                int color = settings.getCoolerUserColor();
                writeFrame(id, Color.red(color), Color.green(color), Color.blue(color), 10, 1, 0);
            } else {
                int color = DEFAULT_COLOR;
                writeFrame(id, Color.red(color), Color.green(color), Color.blue(color), 10, 1, light == 2 ? 1 : 0);
            }
            DeviceInfo info = DeviceInfo.getInstance();
            info.enableDebug();
            info.setParam();
        }

        /**
         * Does nothing while cooler status is off or when all six arguments equal the cached
         * values. Before caching and sending, colours and brightness are clamped to 0..255, speed
         * to 1..255 and flag to 0..1. For example, red 300 and speed 0 go out as 255 and 1.
         */
        public final void writeFrame(int id, int red, int green, int blue, int brightness, int speed, int flag) {
            if (!GameSettings.getInstance().isCoolerStatus()) {
                return;
            }
            if (this.red != red || this.green != green || this.blue != blue || this.brightness != brightness || this.speed != speed || this.flag != flag) {
                this.red = red;
                if (this.red < 0) {
                    this.red = 0;
                } else if (this.red > 0xff) {
                    this.red = 0xff;
                }
                this.green = green;
                if (this.green < 0) {
                    this.green = 0;
                } else if (this.green > 0xff) {
                    this.green = 0xff;
                }
                this.blue = blue;
                if (this.blue < 0) {
                    this.blue = 0;
                } else if (this.blue > 0xff) {
                    this.blue = 0xff;
                }
                this.brightness = brightness;
                if (this.brightness < 0) {
                    this.brightness = 0;
                } else if (this.brightness > 0xff) {
                    this.brightness = 0xff;
                }
                this.speed = speed;
                if (this.speed < 1) {
                    this.speed = 1;
                } else if (this.speed > 0xff) {
                    this.speed = 0xff;
                }
                this.flag = flag;
                if (this.flag < 0) {
                    this.flag = 0;
                } else if (this.flag > 0x01) {
                    this.flag = 0x01;
                }
                DeviceInfo.getInstance().writeTouchFrame(id, this.red, this.green, this.blue, this.brightness, this.speed, this.flag);
            }
        }

        /**
         * A static method that does not touch the instance cache. It writes an off frame, switches
         * the device to mode 0 through writeDevice when an entry exists for the id, and sends fan
         * flag 0.
         */
        public static void resetCooler(int id) {
            DeviceInfo info = DeviceInfo.getInstance();
            info.enableDebug();
            info.setParam();
            info.writeTouchFrame(id, 0, 0, 0, 10, 1, 0);
            DeviceEntry entry = getInstance().getEntryById(id);
            if (entry != null) {
                info.writeDevice(entry.id, entry.address, PacketBuilder.buildSetMode(0), false);
            }
            info.writeFlag(id, 0, false);
        }
    }

    /**
     * Live record for one device id. The fields mirror the extras of the state broadcast, and the
     * prev* fields hold the values from before the latest changing updateEntry call.
     */
    public static final class DeviceEntry {
        public int id = -1;
        public int channel = 0;
        public int state = 0;
        public String name = "";
        public String address = "";
        public String upperName = "";
        public int revCode = 0;
        public int hwCode = 0;
        public int battery = -1;
        public int hidMouse = 1;
        public String mac = "";
        public int fanSpeed = -1;
        public int configNum = -1;
        public InputParams inputParams = new InputParams();
        public boolean cryogen = true;
        public MassageParams massage = new MassageParams();
        /**
         * isSpecialSysMode treats value 3 as special, and filterEntries and hasConnectedDevice
         * exclude such entries when makeup is set.
         */
        public int sysMode = 1;
        public int prevState = 0;
        public String prevName = "";
        public String prevUpperName = "";
        public int prevRevCode = 0;
        public int prevBattery = -1;
        public InputParams prevInputParams = new InputParams();
        public boolean unbound = false;
        /**
         * Resolved by name through findConfigByName and null when no config matches; isMouse and
         * isCooler treat null as false.
         */
        public DeviceConfig config = null;
        public int coolerLevel = -1;
        public final CoolerController cooler = new CoolerController();

        public final CoolerController getCooler() {
            return cooler;
        }

        public final int getChannel() {
            return channel;
        }

        public final DeviceConfig getConfig() {
            return config;
        }

        public final int getId() {
            return id;
        }

        public final String getName() {
            return name;
        }

        public final String getAddress() {
            return address;
        }

        /**
         * The MAC is preferred when it is non-empty. This value keys the blocklist, customised
         * names and bind requests.
         */
        public final String getMacOrAddress() {
            return !mac.isEmpty() ? mac : address;
        }

        public final boolean isMouse() {
            return config != null && config.isMouse();
        }

        public final boolean isCooler() {
            return config != null && config.isCooler();
        }

        /**
         * An exact, case-sensitive comparison against the name and then each alias.
         */
        public final boolean matchesName(String name) {
            if (this.name.equals(name)) {
                return true;
            }
            for (String alias : getAliases()) {
                if (alias.equals(name)) {
                    return true;
                }
            }
            return false;
        }

        public final void setCoolerLevel(int coolerLevel) {
            this.coolerLevel = coolerLevel;
        }

        /**
         * Aliases are separated by '|', which is escaped in the split because a bare '|' is regex
         * alternation.
         */
        public final ArrayList<String> getAliases() {
            ArrayList<String> aliases = new ArrayList<>();
            if (config != null && config.alias != null) {
                aliases.addAll(Arrays.asList(config.alias.split("\\|")));
            }
            return aliases;
        }

        public final boolean isSpecialSysMode() {
            return sysMode == 3;
        }

        /**
         * Defaults are mode 1, strength 1 and timer 0, matching the fallbacks stateReceiver uses
         * for missing massage extras.
         */
        public static final class MassageParams {
            public int mode;
            public int strength;
            public int timer;

            public MassageParams() {
                mode = 1;
                strength = 1;
                timer = 0;
            }

            public MassageParams(int mode, int strength, int timer) {
                this.mode = 1;
                this.strength = 1;
                this.timer = 0;

                this.mode = mode;
                this.strength = strength;
                this.timer = timer;
            }

            public MassageParams(MassageParams other) {
                mode = 1;
                strength = 1;
                timer = 0;

                mode = other.mode;
                strength = other.strength;
                timer = other.timer;
            }
        }

        /**
         * The scalar defaults match stateReceiver's fallbacks for missing extras: resolution 1500,
         * polling 500, light 64, power mode 0 and lod -1.
         */
        public static final class InputParams {
            public int resolution;
            public int pollingRate;
            public int light;
            public int[] cpiSteps;
            public byte[] assist;
            public int powerMode;
            public int lod;
            public int[] keyDelays;

            public InputParams() {
                resolution = 1500;
                pollingRate = 500;
                light = 64;
                // Eight default CPI steps for a new entry. Values from a broadcast replace them,
                // with an empty array when the broadcast carries none.
                cpiSteps = new int[]{0x190, 0x320, 0x5dc, 0x7d0, 0xbb8, 0xfa0, 0x1388, 0x1770};
                assist = new byte[]{0, 0, 0, 0, 0, 0};
                powerMode = 0;
                lod = -1;
                keyDelays = new int[0];
            }

            public InputParams(int resolution, int pollingRate, int light, int[] cpiSteps, byte[] assist, int powerMode, int lod, int[] keyDelays) {
                this.resolution = 1500;
                this.pollingRate = 500;
                this.light = 64;
                this.cpiSteps = new int[]{0x190, 0x320, 0x5dc, 0x7d0, 0xbb8, 0xfa0, 0x1388, 0x1770};
                this.assist = new byte[]{0, 0, 0, 0, 0, 0};
                this.powerMode = 0;
                this.lod = -1;
                this.keyDelays = new int[0];

                this.resolution = resolution;
                this.pollingRate = pollingRate;
                this.light = light;
                this.cpiSteps = cpiSteps;
                this.assist = assist;
                this.powerMode = powerMode;
                this.lod = lod;
                this.keyDelays = keyDelays;
            }

            /**
             * Copies the scalars, but cpiSteps, assist and keyDelays are shared with other, not
             * copied, so an in-place write to one of those arrays shows in both objects.
             */
            public InputParams(InputParams other) {
                resolution = 1500;
                pollingRate = 500;
                light = 64;
                cpiSteps = new int[]{0x190, 0x320, 0x5dc, 0x7d0, 0xbb8, 0xfa0, 0x1388, 0x1770};
                assist = new byte[]{0, 0, 0, 0, 0, 0};
                powerMode = 0;
                lod = -1;
                keyDelays = new int[0];

                resolution = other.resolution;
                pollingRate = other.pollingRate;
                light = other.light;
                cpiSteps = other.cpiSteps;
                assist = other.assist;
                powerMode = other.powerMode;
                lod = other.lod;
                keyDelays = other.keyDelays;
            }
        }
    }

    /**
     * Used for broadcasts, strings and icons. Broadcast sends check it for null, but the toast
     * runnables and icon loading do not.
     */
    public Context context;
    /**
     * Runs the restart timer and the toast runnables that updateEntry posts.
     */
    public Handler handler;
    /**
     * Null until a config list is parsed. findConfigByName tolerates null, but stateReceiver,
     * buildConfigString, allocateEntry and countFullDevices loop over it directly.
     */
    public DeviceConfig[] configs = null;
    /** Set when the driver mode of the mapping editor must stay off. */
    public boolean driverModeDisabled;
    /**
     * Ids stay unique, because allocateEntry picks an unused id and updateEntry appends only when
     * getEntryById finds none.
     */
    public final ArrayList<DeviceEntry> entries = new ArrayList<>();
    /**
     * Stamped when a config download finishes, whether or not it returned anything.
     */
    public long lastSyncTime = 0L;
    public static Device instance;
    public boolean downloading = false;
    /**
     * Lets only one bind request run at a time. It is set before the task starts and cleared in
     * CommandSendTask.onPostExecute; a request wanted while one is running is dropped, not queued.
     */
    public boolean sending = false;
    /**
     * The last MOUSE_CHANGED value, kept so that the broadcast is sent only when the value
     * changes.
     */
    public boolean mouseConnected = false;
    /**
     * Acts only on DEV_STATE_CHANGED. It normalises the name and reads every extra with a default,
     * updates the entry, and then handles connect, disconnect and upper-name transitions.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            // The sender check applies to every action with the API prefix: sender 2 is dropped in
            // USB mode, and sender 1 in any other mode.
            if (action.startsWith("com.ixvivel.input.api")) {
                int sender = intent.getIntExtra("com.ixvivel.input.api.extra.SENDER", 0);
                // ignore broadcasts sent by this side itself
                if (deviceInfo.isUsbMode() && sender == 2 ||
                        !deviceInfo.isUsbMode() && sender == 1) {
                    return;
                }
            }
            if (action.equals("com.ixvivel.input.api.action.DEV_STATE_CHANGED")) {
                int devId = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1);
                int devState = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_STATE", 0);
                String devName = intent.getStringExtra("com.ixvivel.input.api.extra.DEV_NAME");
                String devAddress = intent.getStringExtra("com.ixvivel.input.api.extra.DEV_ADDRESS");
                // The name is first normalised by DeviceUtils against the '|'-joined config names.
                // Then the first config whose alias list contains it exactly replaces it with that
                // config's name.
                devName = DeviceUtils.resolveName(devName, devAddress, getInstance().buildConfigString());
                for (DeviceConfig config : configs) {
                    boolean hasAlias = false;
                    ArrayList<String> aliases = new ArrayList<>();
                    if (config != null && config.alias != null) {
                        aliases.addAll(Arrays.asList(config.alias.split("\\|")));
                    }
                    for (String alias : aliases) {
                        if (alias.equals(devName)) {
                            hasAlias = true;
                            break;
                        }
                    }
                    if (hasAlias) {
                        devName = config.name;
                        break;
                    }
                }
                String devRevName = intent.getStringExtra("com.ixvivel.input.api.extra.DEV_REV_NAME");
                int devRevCode = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_REV_CODE", 0);
                int devHwCode = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_HW_CODE", 0);
                int battery = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_BATTERY", -1);
                int hidMouse = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_HID_MOUSE", 1);
                String mac = intent.getStringExtra("com.ixvivel.input.api.extra.DEV_MAC_ADDRESS");
                boolean unbound = intent.getBooleanExtra("com.ixvivel.input.api.extra.DEV_UNBOUND_MODE", false);
                int fanSpeed = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_FAN_SPEED", -1);
                int configNum = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_CONFIG_NUM", -1);
                int resolution = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_RESOLUTION", 1500);
                int pollingRate = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_POLLING_RATE", 500);
                int light = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_LIGHT", 64);
                // Both array encodings are accepted. assist prefers bytes and truncates ints. CPI
                // steps and key delays prefer ints and widen bytes, which sign-extends values
                // above 127. Missing CPI steps and key delays become empty arrays, while assist
                // may stay null.
                byte[] assist = intent.getByteArrayExtra("com.ixvivel.input.api.extra.DEV_ASSIST");
                if (assist == null) {
                    int[] array = intent.getIntArrayExtra("com.ixvivel.input.api.extra.DEV_ASSIST");
                    if (array != null) {
                        assist = new byte[array.length];
                        for (int index = 0; index < array.length; ++index) {
                            assist[index] = (byte) array[index];
                        }
                    }
                }
                int[] cpi_steps = intent.getIntArrayExtra("com.ixvivel.input.api.extra.DEV_CPI_STEPS");
                if (cpi_steps == null) {
                    byte[] array = intent.getByteArrayExtra("com.ixvivel.input.api.extra.DEV_CPI_STEPS");
                    if (array != null) {
                        cpi_steps = new int[array.length];
                        for (int index = 0; index < array.length; ++index) {
                            cpi_steps[index] = array[index];
                        }
                    }
                }
                if (cpi_steps == null) {
                    cpi_steps = new int[0];
                }
                int powerMode = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_POWER_MODE", 0);
                int lod = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_LOD", -1);
                int[] key_delay = intent.getIntArrayExtra("com.ixvivel.input.api.extra.DEV_KEY_DELAY");
                if (key_delay == null) {
                    byte[] array = intent.getByteArrayExtra("com.ixvivel.input.api.extra.DEV_KEY_DELAY");
                    if (array != null) {
                        key_delay = new int[array.length];
                        for (int index = 0; index < array.length; ++index) {
                            key_delay[index] = array[index];
                        }
                    }
                }
                if (key_delay == null) {
                    key_delay = new int[0];
                }
                boolean cryogen = intent.getBooleanExtra("com.ixvivel.input.api.extra.DEV_CRYOGEN_STATUS", true);
                int massage_mode = intent.getIntExtra("com.ixvivel.input.api.extra.MASSAGE_MODE", 1);
                int massage_strength = intent.getIntExtra("com.ixvivel.input.api.extra.MASSAGE_STRENGTH", 1);
                int massage_timer = intent.getIntExtra("com.ixvivel.input.api.extra.MASSAGE_TIMER", 0);
                int sysMode = intent.getIntExtra("com.ixvivel.input.api.extra.SYS_MODE", 1);
                // Channel 1 entries drive UsbRelayManager.relayId below; an address that fails
                // DeviceUtils.isValidAddress gives channel 0.
                int channel = DeviceUtils.isValidAddress(devAddress) ? 1 : 0;

                // Must run before the checks below, which read the new value through state and the
                // old value through prevState.
                Device.this.updateEntry(devId, channel, devState, devName, devAddress, devRevName, devRevCode, devHwCode, battery, hidMouse, mac, unbound, fanSpeed, configNum, cryogen, new DeviceEntry.InputParams(resolution, pollingRate, light, cpi_steps, assist, powerMode, lod, key_delay), new DeviceEntry.MassageParams(massage_mode, massage_strength, massage_timer), sysMode);
                DeviceEntry entry = Device.this.getEntryById(devId);
                if (entry != null) {
                    // For channel 1, the relay id follows this device: its id while it is in state
                    // 2, and -1 otherwise.
                    if (entry.channel == 1) {
                        if (Device.this.isStateConnected(devId)) UsbRelayManager.getInstance().relayId = devId;
                        else UsbRelayManager.getInstance().relayId = -1;
                    }
                    // A newly connected device (state 2 now, prevState not 2) gets its parameters
                    // pushed when allowed, an empty frame, and a bind request tagged "s". A
                    // blocklisted device gets a dialog and is then disconnected.
                    if (Device.this.isStateConnected(devId) && !Device.this.wasConnected(devId)) {
                        if (DeviceUtils.isValidAddress(entry.address) || deviceInfo.isUsbMode() && !AppHelper.isKeepAliveDisabled()) {
                            deviceInfo.sendDeviceParams(devId);
                        }
                        deviceInfo.writeEmptyFrame(devId);
                        if (!Device.this.sending) {
                            Device.this.sending = true;
                            new CommandSendTask(Device.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.buildBindDeviceUrl(context, Device.this.getEntryName(devId), Device.this.getEntryLabel(devId), "s"));
                        }
                        // The lookup uses the MAC when one is known and the address otherwise, the
                        // same key that updateEntry adds coolers under.
                        if (BlackList.getInstance().contains(entry.getMacOrAddress())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(deviceInfo.activity);
                            builder.setTitle(R.string.warning);
                            builder.setMessage(deviceInfo.context.getString(R.string.device_mac_blocked));
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            deviceInfo.disconnectDevice(entry.id, entry.address);
                        }
                    } else if (Device.this.isDisconnected(devId) && Device.this.getEntryConnectionState(devId) != 0) {
                        // A newly disconnected device (state 0 now, prevState not 0) sends a bind
                        // request tagged "u", unless one is already running.
                        if (!Device.this.sending) {
                            Device.this.sending = true;
                            new CommandSendTask(Device.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.buildBindDeviceUrl(context, Device.this.getEntryName(devId), Device.this.getEntryLabel(devId), "u"));
                        }
                    } else if (TextUtils.isEmpty(entry.prevUpperName) && !TextUtils.isEmpty(entry.upperName)) {
                        // Runs when upperName has just become non-empty. An entry that is neither
                        // a mouse nor in sys mode 3 gets its M3 touch reset, and otherwise its
                        // coolerLevel is cleared. In the top-app client this happens only when the
                        // config supports MOUSE.
                        if (!deviceInfo.isTopAppClient() || entry.config.isKeySupported("MOUSE")) {
                            if (!entry.isMouse() && !entry.isSpecialSysMode()) {
                                deviceInfo.resetTouch(devId, "M3");
                            } else {
                                entry.coolerLevel = -1;
                            }
                        }
                    }
                }
                // Recomputed from all entries on every broadcast: any entry in state 2 whose
                // config supports a MOUSE key counts.
                boolean mouseConnected = false;
                for (DeviceEntry e : Device.this.entries) {
                    if (e.state == 2) {
                        DeviceConfig config = Device.this.findConfigByName(e.name);
                        if (config != null && config.isKeySupported("MOUSE")) {
                            mouseConnected = true;
                            break;
                        }
                    }
                }
                if (Device.this.mouseConnected != mouseConnected) {
                    Device.this.mouseConnected = mouseConnected;
                    if (Device.this.context != null) {
                        // FORCE is always true on this broadcast. With a null context, the new
                        // value is stored but not announced, so no later broadcast repeats it
                        // unless the value changes again.
                        Intent inputExtraConfigChange = new Intent("com.ixvivel.input.api.action.MOUSE_CHANGED");
                        inputExtraConfigChange.putExtra("com.ixvivel.input.api.extra.MOUSE_STATE", mouseConnected ? 1 : 0);
                        inputExtraConfigChange.putExtra("com.ixvivel.input.api.extra.FORCE", true);
                        Device.this.context.sendBroadcast(inputExtraConfigChange);
                    }
                }
            }
        }
    };

    /**
     * One shared instance, so removeCallbacks in updateEntry cancels exactly the timer that
     * postDelayed armed.
     */
    public final ServerRestarter restartRunnable = new ServerRestarter();

    /**
     * Fetches the device list on a pool thread and handles it on the main thread. Non-empty text
     * replaces configs, broadcasts DEV_CONFIG_CHANGED, then saves the raw text as config.json. A
     * parse failure keeps the old configs and skips the save, while downloading and lastSyncTime
     * are updated even after a failed fetch.
     */
    public static final class ConfigDownloadTask extends AsyncTask<String, Void, String> {
        public final Device device;

        public ConfigDownloadTask(Device device) {
            this.device = device;
        }

        @Override
        public final String doInBackground(String... args) {
            return HttpHelper.fetchText(args[0], null);
        }

        @Override
        public final void onPostExecute(String result) {
            device.downloading = false;
            device.lastSyncTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JsonReader reader = new JsonReader(new StringReader(result));
                    // Lenient mode lets Gson accept minor deviations from strict JSON instead of
                    // throwing.
                    reader.setLenient(true);
                    device.configs = (DeviceConfig[]) new Gson().fromJson(reader, DeviceConfig[].class);
                    device.context.sendBroadcast(new Intent("com.ixvivel.game.util.device.action.DEV_CONFIG_CHANGED"));
                    OutputStream os = null;
                    try {
                        File file = AppStorage.getInstance().getDeviceFile("config.json");
                        os = new FileOutputStream(file);
                        os.write(result.getBytes());
                        os.flush();
                    } catch (Exception e) {
                        AppHelper.logException("save downloaded device info failed", e);
                    } finally {
                        if (os != null) {
                            try {
                                os.flush();
                                os.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catches parse failures and any exception from the broadcast; only the save
                    // has its own handler.
                    AppHelper.logException("parse downloaded device info failed", e);
                }
            }
            AppHelper.logChunked(result);
        }

    }

    /**
     * Fetches one bind URL and only logs the reply. Clearing sending afterwards lets stateReceiver
     * start the next request.
     */
    public static final class CommandSendTask extends AsyncTask<String, Void, String> {
        public final Device device;

        public CommandSendTask(Device device) {
            this.device = device;
        }

        @Override
        public final String doInBackground(String... args) {
            return HttpHelper.fetchText(args[0], null);
        }

        @Override
        public final void onPostExecute(String result) {
            device.sending = false;
            AppHelper.logChunked(result);
        }

    }

    /**
     * Rotates the safe insets one quarter turn whatever the current rotation. For example,
     * (24,0,24,0) as left, top, right, bottom becomes (0,24,0,24).
     */
    public static Rect getRotatedInsets() {
        Rect insets = getSafeInsets();
        Rect rotated = new Rect();
        rotated.left = insets.bottom;
        rotated.top = insets.left;
        rotated.right = insets.top;
        rotated.bottom = insets.right;
        return rotated;
    }

    /**
     * Maps the insets for DeviceInfo.screenRotation, and ROTATION_0 or any unlisted value leaves
     * them unchanged. For example, (24,0,24,0) becomes (0,24,0,24) under 90 and 270, and stays
     * (24,0,24,0) under 180.
     */
    public static Rect getRotatedRect() {
        Rect rect = getSafeInsets();
        Rect rotated;
        switch (DeviceInfo.getInstance().screenRotation) {
            case Surface.ROTATION_90:
                rotated = new Rect();
                rotated.left = rect.bottom;
                rotated.top = rect.left;
                rotated.right = rect.top;
                rotated.bottom = rect.right;
                rect = rotated;
                break;
            case Surface.ROTATION_180:
                rotated = new Rect();
                rotated.left = rect.right;
                rotated.top = rect.bottom;
                rotated.right = rect.left;
                rotated.bottom = rect.top;
                rect = rotated;
                break;
            case Surface.ROTATION_270:
                rotated = new Rect();
                rotated.left = rect.top;
                rotated.top = rect.right;
                rotated.right = rect.bottom;
                rotated.bottom = rect.left;
                rect = rotated;
                break;
        }
        return rect;
    }

    /**
     * Returns a shifted copy and leaves the argument untouched. For example, y 100 with a rotated
     * top inset of 24 becomes 76.
     */
    public static Point adjustPointForStatusBar(Point point) {
        Point np = new Point(point);
        Rect insets = getRotatedRect();
        np.y -= insets.top;
        return np;
    }

    /**
     * Replays every stored entry through updateEntry with state forced to 0. Entries not already
     * in state 0 take the disconnect path: toast, cooler setParam, overlay refresh and broadcast.
     */
    public final void resendEntries() {
        for (DeviceEntry entry : entries) {
            updateEntry(entry.id, entry.channel, 0, entry.name, entry.address, entry.upperName, entry.revCode, entry.hwCode, entry.battery, entry.hidMouse, entry.mac, entry.unbound, entry.fanSpeed, entry.configNum, entry.cryogen, entry.inputParams, entry.massage, entry.sysMode);
        }
    }

    /**
     * True only when fw is non-null and equals the relay manager's current label.
     */
    public static boolean isCurrentDevice(String fw) {
        UsbRelayManager relayManager = UsbRelayManager.getInstance();
        if (fw != null && fw.equals(relayManager.buildLabel())) {
            return true;
        }
        return false;
    }

    /**
     * These brand checks compare Build.BRAND case-insensitively against fixed strings, so they
     * depend only on the reported brand.
     */
    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Reads a vendor system property rather than Build.BRAND; a missing property simply fails the
     * comparison.
     */
    public static boolean isVivoIqoo() {
        return "IQOO".equalsIgnoreCase(AppHelper.getSystemProperty("ro.vivo.product.series"));
    }

    public static boolean isRealme() {
        return "realme".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.BRAND) || "redmi".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isBlackShark() {
        return "blackshark".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * True only when DeviceInfo.blockUntrustedTouches is 0.
     */
    public static boolean isNormalMode() {
        return DeviceInfo.getInstance().blockUntrustedTouches == 0;
    }

    /**
     * Data is dropped without notice when the relay has no I/O thread.
     */
    public static void sendData(byte[] data) {
        UsbRelayManager usbRelayManager = UsbRelayManager.getInstance();
        if (usbRelayManager.ioThread != null) {
            usbRelayManager.ioThread.write(data);
        }
    }

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static Device getInstance() {
        if (instance == null) {
            instance = new Device();
        }
        return instance;
    }

    /**
     * Gives fixed left and right insets for a few model prefixes of one brand check, and zero
     * insets for every other device.
     */
    public static Rect getSafeInsets() {
        if (isHuawei()) {
            if (Build.MODEL.startsWith("LIO-")) {
                return new Rect(24, 0, 24, 0);
            } else if (Build.MODEL.startsWith("NOH-") || Build.MODEL.startsWith("NOP-") || Build.MODEL.startsWith("ELZ-")) {
                return new Rect(28, 0, 28, 0);
            }
        }
        return new Rect(0, 0, 0, 0);
    }

    /**
     * Merges one reported state into entries and reacts to the transition. An unknown id with an
     * empty name is removed from DeviceInfo instead of being added. When nothing differs, only the
     * prev* snapshot is refreshed. Otherwise the old values move to prev*, the new ones are
     * stored, the config is resolved again, and the transition triggers config, timer, toast and
     * broadcast work.
     */
    public final void updateEntry(int id, int channel, int state, String name, String address, String upperName, int revCode, int hwCode, int battery, int hidMouse, String mac, boolean unbound, int fanSpeed, int configNum, boolean cryogen, DeviceEntry.InputParams inputParams, DeviceEntry.MassageParams massageParams, int sysMode) {
        DeviceEntry entry = getEntryById(id);
        if (entry == null) {
            if (TextUtils.isEmpty(name)) {
                DeviceInfo.getInstance().removeDevice(id, address);
                return;
            }
            entry = new DeviceEntry();
            // A new entry starts from the saved device name, not the reported one; the reported
            // name is stored further down, when the comparison finds a difference.
            entry.name = GameSettings.getInstance().getDeviceName();
            entry.config = findConfigByName(entry.name);
            entry.id = id;
            entry.channel = channel;
            entries.add(entry);
        }
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // In USB mode with keep-alive on, a device that is not in unbound mode and has no valid
        // address counts as state 2 only while its command channel exists and is ready. Otherwise
        // the state is demoted to 0, both in DeviceInfo and for the rest of this call.
        if (deviceInfo.isUsbMode() && !AppHelper.isKeepAliveDisabled() && !unbound && !DeviceUtils.isValidAddress(entry.address) && state == 2) {
            BluetoothCommandChannel bleChannel = DeviceInfo.getInstance().findHandler(id);
            if (bleChannel == null || !bleChannel.isReady()) {
                DeviceInfo.getInstance().setDeviceState(id, address, 0);
                state = 0;
            }
        }
        // Arrays are compared through Arrays.toString, so their contents matter, not their
        // references. The name is compared with endsWith. revCode, hwCode and address take no
        // part, so a change in only those values is not stored.
        if (entry.channel == channel && entry.state == state && entry.name.endsWith(name) && entry.upperName.equalsIgnoreCase(upperName) && entry.battery == battery && entry.hidMouse == hidMouse && entry.mac.equalsIgnoreCase(mac) && entry.unbound == unbound && entry.fanSpeed == fanSpeed && entry.configNum == configNum && entry.cryogen == cryogen && entry.inputParams.resolution == inputParams.resolution && entry.inputParams.pollingRate == inputParams.pollingRate && entry.inputParams.light == inputParams.light && Arrays.toString(entry.inputParams.cpiSteps).equals(Arrays.toString(inputParams.cpiSteps)) && Arrays.toString(entry.inputParams.assist).equals(Arrays.toString(inputParams.assist)) && entry.inputParams.powerMode == inputParams.powerMode && entry.inputParams.lod == inputParams.lod && Arrays.toString(entry.inputParams.keyDelays).equals(Arrays.toString(inputParams.keyDelays)) && entry.massage.mode == massageParams.mode && entry.massage.strength == massageParams.strength && entry.massage.timer == massageParams.timer && entry.sysMode == sysMode) {
            // nothing changed: only remember the current values as the previous ones
            entry.prevState = entry.state;
            entry.prevName = entry.name;
            entry.prevUpperName = entry.upperName;
            entry.prevRevCode = entry.revCode;
            entry.prevBattery = entry.battery;
            return;
        }
        // The snapshot is taken before overwriting, because every transition check below reads
        // prevState through getEntryConnectionState.
        entry.prevState = entry.state;
        entry.prevName = entry.name;
        entry.prevUpperName = entry.upperName;
        entry.prevRevCode = entry.revCode;
        entry.prevBattery = entry.battery;
        entry.prevInputParams = new DeviceEntry.InputParams(entry.inputParams);
        int prevMassageMode = entry.massage.mode;
        entry.channel = channel;
        entry.state = state;
        entry.name = name;
        entry.address = address;
        // Locale.ROOT keeps upper-casing independent of the device language's case rules.
        entry.upperName = upperName.toUpperCase(Locale.ROOT);
        entry.revCode = revCode;
        entry.hwCode = hwCode;
        entry.battery = battery;
        entry.hidMouse = hidMouse;
        entry.mac = mac;
        entry.fanSpeed = fanSpeed;
        entry.configNum = configNum;
        entry.inputParams = new DeviceEntry.InputParams(inputParams);
        entry.cryogen = cryogen;
        entry.massage = new DeviceEntry.MassageParams(massageParams);
        entry.sysMode = sysMode;
        entry.unbound = unbound;
        // An empty reported name keeps the previous name. A name without a config then falls back
        // to the saved device name, so config ends up null only when neither name has one.
        if (TextUtils.isEmpty(entry.name) && !TextUtils.isEmpty(entry.prevName)) {
            entry.name = entry.prevName;
        }
        entry.config = Device.getInstance().findConfigByName(entry.name);
        if (entry.config == null) {
            entry.name = GameSettings.getInstance().getDeviceName();
            entry.config = Device.getInstance().findConfigByName(entry.name);
        }
        AppHelper.logChunked("Device: DEV(" + entry.id + ") " + entry.name + " " + BluetoothStates.nameOf(entry.prevState) + " => " + BluetoothStates.nameOf(entry.state) + " " + entry.address + "(" + entry.mac + ")");
        // On entering state 2 from another state, the current game config is applied unless this
        // is the top-app client, and the overlay is reinitialised. A cooler also has its cache set
        // back to -1, so that applyMode resends every value, and is then registered with
        // BlackList.
        if (getEntryConnectionState(id) != 2 && getDeviceState(id) == 2) {
            if (!DeviceInfo.getInstance().isTopAppClient()) {
                GameConfig.getInstance().applyConfig(context, entry.id, GameConfig.getInstance().currentName);
            }
            // the private-mode masks name the connected devices
            app.floatview.OverlayManager.getInstance().init(context);
            if (entry.isCooler()) {
                entry.cooler.fanSpeed = -1;
                entry.cooler.red = -1;
                entry.cooler.green = -1;
                entry.cooler.blue = -1;
                entry.cooler.brightness = -1;
                entry.cooler.speed = -1;
                entry.cooler.flag = -1;
                entry.cooler.applyMode(id);
                BlackList.getInstance().addDevice(entry.name, entry.getMacOrAddress());
            }
        } else if (getDeviceState(id) == 2 && DeviceInfo.getInstance().isTopAppClient() && configNum == 0) {
            // Handles a device that was already connected in the top-app client: the config is
            // applied again whenever the device reports config number 0.
            GameConfig.getInstance().applyConfig(context, entry.id, GameConfig.getInstance().currentName);
        }
        // Entering state 1 arms restartRunnable with the config's connect timeout, or 15000 ms
        // when that is 0, and the name must have a config here. Leaving state 1 cancels the timer,
        // and staying in state 1 leaves it running.
        if (getEntryConnectionState(id) != 1 && getDeviceState(id) == 1) {
            DeviceConfig config = findConfigByName(entry.name);
            int timeout = config.getConnectTimeout();
            handler.postDelayed(restartRunnable, timeout == 0 ? 15000 : timeout);
            // another entry must not keep the address now being connected
            Iterator<DeviceEntry> it = entries.iterator();
            while (true) {
                if (it.hasNext()) {
                    DeviceEntry item = it.next();
                    // The address match is case-insensitive and skips the entry being updated.
                    if (item.id != id && item.address.equalsIgnoreCase(address)) {
                        item.address = "";
                    }
                } else {
                    break;
                }
            }
        } else if (getDeviceState(id) != 1) {
            handler.removeCallbacks(restartRunnable);
        }
        // The connect toast fires on entering state 2 unless prevState was 3. The failure toast
        // fires on reaching 0 from state 2 or 3. Both are posted to handler.
        if (isStateConnected(id)
                && !wasConnected(id) && getEntryConnectionState(id) != 3) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    Toast toast = ToastHelper.makeToast(context, context.getString(R.string.device_connect_success, getDisplayName(id)), true);
                    if (DeviceInfo.getInstance().isTopAppClient()) {
                        toast.setGravity(Gravity.TOP, 0, 0);
                    }
                    toast.show();
                }
            });
        } else if (isDisconnected(id) &&
                (wasConnected(id) ||
                        getEntryConnectionState(id) == 3)) {
            handler.
                    post(new Runnable() {
                        @Override
                        public final void run() {
                            Toast toast = ToastHelper.makeToast(context, context.getString(R.string.device_connect_fail, getDisplayName(id)), true);
                            if (DeviceInfo.getInstance().isTopAppClient()) {
                                toast.setGravity(Gravity.TOP, 0, 0);
                            }
                            toast.show();
                        }
                    });
            // A cooler that drops to state 0 also gets setParam.
            if (entry.isCooler()) {
                DeviceInfo.getInstance().setParam();
            }
        }
        // The same entry is read again by id; the null check only matters if it has been removed
        // in the meantime.
        DeviceEntry current = getEntryById(id);
        int prevBattery = current != null ? current.prevBattery : -1;
        // warn once when the battery level drops to 0 or 1
        if (prevBattery != 0 && prevBattery != 1 && (getEntryFlag(id) == 0 || getEntryFlag(id) == 1)) {
            if (canReportBattery(id)) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Toast toast = ToastHelper.makeWarningToast(context, context.getString(R.string.device_battery_low, getDisplayName(id)), true);
                        if (DeviceInfo.getInstance().isTopAppClient()) {
                            toast.setGravity(Gravity.TOP, 0, 0);
                        }
                        toast.show();
                    }
                });
            }
        }
        // The overlay refresh and the broadcast run after every changing update, whatever the
        // transition.
        DeviceInfo.getInstance().updateOverlay();
        if (context != null) {
            // Carries the state as adjusted above, so a demoted USB device is announced with state
            // 0.
            Intent inputIntent = new Intent("com.ixvivel.game.util.device.action.DEV_STATE_CHANGED");
            inputIntent.putExtra("com.ixvivel.game.util.device.extra.DEV_ID", id);
            inputIntent.putExtra("com.ixvivel.game.util.device.extra.DEV_ADDRESS", address);
            inputIntent.putExtra("com.ixvivel.game.util.device.extra.DEV_STATE", state);
            context.sendBroadcast(inputIntent);
        } else if (AppHelper.debugEnabled) {

        }
        if (AppHelper.debugEnabled) {

        }
    }

    /**
     * Needs both a config for the entry's name and an existing entry. The result is true only for
     * battery-capable devices that are not in unbound mode.
     */
    public final boolean canReportBattery(int id) {
        DeviceConfig config = findConfigByName(getEntryName(id));
        return config.isBatterySupported() && !getEntryById(id).unbound;
    }

    /**
     * Removes the entry with the id, which is the only one because ids are unique; an unknown id
     * changes nothing.
     */
    public final void removeEntry(int id) {
        for (int i = 0; i < entries.size(); ++i) {
            DeviceEntry e = entries.get(i);
            if (e.id == id) {
                entries.remove(i);
                return;
            }
        }
    }

    /**
     * Joins every config name and its raw alias string with '|'. For example, configs A (alias
     * "a1|a2") and B give "A|a1|a2|B".
     */
    public final String buildConfigString() {
        StringBuilder sb = new StringBuilder();
        for (DeviceConfig config : configs) {
            if (sb.length() > 0) {
                sb.append("|");
            }
            sb.append(config.name);
            if (!TextUtils.isEmpty(config.alias)) {
                sb.append("|");
                sb.append(config.alias);
            }
        }
        return sb.toString();
    }

    /**
     * An alias is first mapped to its config name. The new entry then gets the lowest non-negative
     * id not in use; with ids 0, 1 and 3 taken it gets 2.
     */
    public final DeviceEntry allocateEntry(int channel, String name) {
        boolean hasAlias = false;
        for (DeviceConfig config : configs) {
            ArrayList<String> aliases = new ArrayList<>();
            if (config != null && config.alias != null) {
                aliases.addAll(Arrays.asList(config.alias.split("\\|")));
            }
            for (String alias : aliases) {
                if (alias.equals(name)) {
                    hasAlias = true;
                    break;
                }
            }
            if (hasAlias) {
                name = config.name;
                break;
            }
        }
        DeviceEntry entry = new DeviceEntry();
        entry.name = name;
        entry.config = findConfigByName(entry.name);
        entry.id = 0;
        // take the lowest id not used yet
        while (true) {
            boolean available = true;
            for (DeviceEntry e : entries) {
                if (e.id == entry.id) {
                    available = false;
                    break;
                }
            }
            // The loop ends because at most entries.size() ids can be taken, so an id from 0 to
            // entries.size() is always free.
            if (available) {
                entry.channel = channel;
                entries.add(entry);
                return entry;
            }
            entry.id += 1;
        }
    }

    /**
     * isStateConnected and isDisconnected read the current state, while wasConnected reads
     * prevState. An unknown id reads as 0 in both cases.
     */
    public final boolean isStateConnected(int id) {
        return getDeviceState(id) == 2;
    }

    public final boolean wasConnected(int id) {
        return getEntryConnectionState(id) == 2;
    }

    public final boolean isDisconnected(int id) {
        return getDeviceState(id) == 0;
    }

    /**
     * Returns the stored upper-cased upperName, or "" for an unknown id.
     */
    public final String getDeviceKey(int id) {
        DeviceEntry entry = getEntryById(id);
        return entry != null ? entry.upperName : "";
    }

    public final int getDeviceState(int id) {
        DeviceEntry entry = getEntryById(id);
        return entry != null ? entry.state : 0;
    }

    /**
     * Returns the stored battery level, or -1 for an unknown id.
     */
    public final int getEntryFlag(int id) {
        DeviceEntry entry = getEntryById(id);
        return entry != null ? entry.battery : -1;
    }

    /**
     * Returns prevState. After a changing update it is the state before that update; after an
     * unchanged update it equals the current state.
     */
    public final int getEntryConnectionState(int id) {
        DeviceEntry entry = getEntryById(id);
        return entry != null ? entry.prevState : 0;
    }

    /**
     * The match is case-insensitive and the first match wins; a null address or no match gives
     * null.
     */
    public final DeviceEntry findEntryByAddress(String address) {
        if (address != null) {
            for (DeviceEntry entry : entries) {
                if (address.equalsIgnoreCase(entry.address)) {
                    return entry;
                }
            }
        }
        return null;
    }

    public final DeviceEntry getEntryById(int id) {
        for (DeviceEntry entry : entries) {
            if (entry.id == id) {
                return entry;
            }
        }
        return null;
    }

    public final String getEntryName(int id) {
        DeviceEntry entry = getEntryById(id);
        return entry != null ? entry.name : "";
    }

    /**
     * The MAC or the address, the identifier that stateReceiver puts into bind URLs.
     */
    public final String getEntryLabel(int id) {
        DeviceEntry entry = getEntryById(id);
        return entry != null ? entry.getMacOrAddress() : "";
    }

    public final String getEntryAddress(int id) {
        DeviceEntry entry = getEntryById(id);
        return entry != null ? entry.address : "";
    }

    public final String getEntryIconUrl(int id) {
        DeviceEntry entry = getEntryById(id);
        if (entry != null) {
            DeviceConfig config = findConfigByName(entry.name);
            if (config != null) {
                return config.getIconUrl();
            }
        }
        return null;
    }

    /**
     * Falls back to the bundled device_active drawable when the config is missing or its icon does
     * not load; the result is null only for an unknown id.
     */
    public final Bitmap getEntryIcon(int id) {
        DeviceEntry entry = getEntryById(id);
        if (entry != null) {
            Bitmap icon = null;
            DeviceConfig config = findConfigByName(entry.name);
            if (config != null) {
                icon = config.getIconBitmap(context);
            }
            if (icon == null) {
                icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.device_active);
            }
            return icon;
        }
        return null;
    }

    /**
     * Same fallback as getEntryIcon, but looked up by config name, so it never returns null.
     */
    public final Bitmap getDeviceIcon(String name) {
        Bitmap icon = null;
        DeviceConfig config = findConfigByName(name);
        if (config != null) {
            icon = config.getIconBitmap(context);
        }
        if (icon == null) {
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.device_active);
        }
        return icon;
    }

    /**
     * Exact, case-sensitive match on config.name, giving null while configs is not loaded yet.
     */
    public final DeviceConfig findConfigByName(String name) {
        if (name == null || configs == null) {
            return null;
        }
        for (DeviceConfig config : configs) {
            if (name.equals(config.name)) {
                return config;
            }
        }
        return null;
    }

    /**
     * Prefers a customised name that DbManager stores under the MAC or address, then the config's
     * display name, then the raw entry name. An unknown id gives "".
     */
    public final String getDisplayName(int id) {
        DeviceEntry entry = getEntryById(id);
        if (entry != null) {
            DbManager manager = DbManager.getInstance();
            String cn = manager.customizedName(entry.getMacOrAddress());
            if (cn.isEmpty()) {
                DeviceConfig config = findConfigByName(entry.name);
                return config != null ? config.getDisplayMame() : entry.name;
            } else {
                return cn;
            }
        }
        return "";
    }

    public final ArrayList<DeviceEntry> getEntriesOfState(int state) {
        return filterEntries(state, false);
    }

    /**
     * A negative state matches every state. makeup additionally skips mouse entries and sys-mode-3
     * entries.
     */
    public final ArrayList<DeviceEntry> filterEntries(int state, boolean makeup) {
        ArrayList<DeviceEntry> list = new ArrayList<>();
        for (DeviceEntry entry : entries) {
            if (makeup) {
                if (entry.isMouse() || entry.isSpecialSysMode()) {
                    continue;
                }
            }
            if (state < 0 || entry.state == state) {
                list.add(entry);
            }
        }
        return list;
    }

    /**
     * Counts configs whose lower-cased name does not end with "lite"; for example, "Pro" and "Pro
     * Lite" give 1.
     */
    public final int countFullDevices() {
        int count = 0;
        for (DeviceConfig config : configs) {
            if (!config.name.toLowerCase().endsWith("lite")) {
                count++;
            }
        }
        return count;
    }

    /**
     * With makeup set, mouse and sys-mode-3 entries are ignored; any remaining entry in state 2
     * makes the result true.
     */
    public final boolean hasConnectedDevice(boolean makeup) {
        for (DeviceEntry entry : entries) {
            if (!makeup || (!entry.isMouse() && !entry.isSpecialSysMode())) {
                if (isStateConnected(entry.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads entry.state directly, where hasConnectedDevice goes through isStateConnected.
     */
    public final boolean hasConnectedCooler() {
        for (DeviceEntry entry : entries) {
            if (entry.state == 2 && entry.isCooler()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at entries in state 2, and each of them needs a config because the lookup result
     * is used directly.
     */
    public final boolean hasSimulatedKey() {
        for (DeviceEntry entry : filterEntries(2, false)) {
            DeviceConfig config = findConfigByName(entry.name);
            if (config.hasSimulated()) {
                return true;
            }
        }
        return false;
    }

}
