package com.ixvivel.game.util;

import com.google.gson.Gson;
import android.os.Handler;

import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.floatview.GameConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.zip.Inflater;

import app.floatview.DbManager;

public final class PcConnection extends Thread {
    public static PcConnection instance;

    public static PcConnection getInstance() {
        if (instance == null) {
            instance = new PcConnection();
        }
        return instance;
    }

    public boolean connected = false;
    public final String hostTag = "";
    public final String hostVersion = "";
    public String screenSize = "";
    public int weaponId = -2;
    public String weaponName = null;
    public String buttName = null;
    public String gripName = null;
    public String muzzleName = null;
    public int figureStatus = -1;
    public int intensity = 0;
    public int intensityA = 0;
    public int intensityLeft = 0;
    public int intensityRight = 0;
    public int[][] adjustment = null;
    public int[][] horizontalAdjustment = null;
    public boolean autoClick = false;

    public static final class RollingQueue<E> {
        public final LinkedList<E> items = new LinkedList<>();
        public final int capacity;

        public RollingQueue() {
            this.capacity = 20;
        }
    }

    public final RollingQueue<Long> latencyHistory = new RollingQueue<>();

    public final Object sendLock = new Object();
    public final byte[] sendBuffer = new byte[1048576];
    public int sendSize = 0;
    public final Object recvLock = new Object();
    public final byte[] recvBuffer = new byte[1048576];
    public int recvSize = 0;
    public boolean syncing = false;

    public static final class GameEntry {
        public final String name;
        public final String icon;
        public final String id;

        public GameEntry(String n, String i, String s) {
            name = n;
            icon = i;
            id = s;
        }
    }

    public final ArrayList games = new ArrayList();
    public int selectedGame = -1;
    public final ArrayList keyLog = new java.util.ArrayList();

    public interface PcConnectionListener {

        void onIntensityData(String data, boolean locked);

        void onIntensityImportDone();
    }

    public PcConnectionListener listener = null;
    public final java.util.concurrent.LinkedBlockingQueue<byte[]> commandQueue = new java.util.concurrent.LinkedBlockingQueue<>();
    public org.json.JSONObject pendingIntensity = null;
    public boolean configuring = false;

    public static void resetDevices() {
        var di = DeviceInfo.getInstance();
        var dev = Device.getInstance();
        for (var info : dev.filterEntries(2, false)) {
            if (info.state == 2) {
                di.sendTouchAt(info.id, 56, 0);
            }
        }
    }

    public PcConnection() {
        new Handler();
        disconnectAction = this::disconnect;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (;;) {
                    try {
                        processCommand(PcConnection.this, commandQueue.take());
                    } catch (Exception e) {
                        AppHelper.logChunked("take cmd from queue interrupted");
                    }
                }
            }
        }).start();
        start();
    }

    public static void processCommand(PcConnection connection, byte[] data) {
        if (connection.pendingIntensity != null) {
            // The payload following INTENSITY_DATA is deflate-compressed
            String text;
            if (data == null) {
                text = null;
            } else {
                Inflater inflater = new Inflater();
                inflater.setInput(data, 0, data.length);
                ByteArrayOutputStream stream = new ByteArrayOutputStream(data.length);
                try {
                    byte[] chunk = new byte[1024];
                    while (!inflater.finished()) {
                        int count = inflater.inflate(chunk);
                        if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                            throw new java.util.zip.DataFormatException("incomplete deflate stream");
                        }
                        stream.write(chunk, 0, count);
                    }
                    data = stream.toByteArray();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                inflater.end();
                text = new String(data);
            }
            AppHelper.logChunked("process sub command: " + text);
            try {
                if (connection.listener != null)
                    connection.listener.onIntensityData(text,
                            connection.pendingIntensity.optBoolean("locked", false));
            } catch (Exception e0) {
                AppHelper.logException("process intensity data error", e0);
            }
            connection.pendingIntensity = null;
            return;
        }
        var jsonStr = new String(data);
        AppHelper.logChunked("process command: " + jsonStr);
        var di = DeviceInfo.getInstance();
        try {
            var json = new org.json.JSONObject(jsonStr);

            var cmd = json.optString("cmd");
            AppHelper.logChunked("cmd: " + cmd);
            if ("HELLO".equals(cmd)) {
                if (!connection.connected) {
                    connection.connected = true;
                    connection.latencyHistory.items.clear();
                    var intent = new android.content.Intent("com.ixvivel.game.util.action.CONNECT_PC_FINISHED");

                    di.context.sendBroadcast(intent);

                    return;
                }
                return;
            } else if ("SYNC".equals(cmd)) {
                connection.appendSendBuffer("SYNC!@#$%^".getBytes());
                return;
            } else if ("DISCONNECT".equals(cmd)) {
                connection.disconnectAction.run();
                return;
            } else if ("GAMES".equals(cmd)) {
                synchronized (connection) {
                    connection.games.clear();
                    var gamesArray = json.optJSONArray("games");
                    if (gamesArray != null) {
                        for (int a = 0; a < gamesArray.length(); a++) {
                            var gameObj = gamesArray.getJSONObject(a);
                            connection.games.add(new GameEntry(gameObj.optString("name"), gameObj.optString("icon"),
                                    gameObj.optString("id")));
                        }
                    }
                }
                var intent = new android.content.Intent("com.ixvivel.game.util.action.PC_GAME_INFO_CHANGED");
                di.context.sendBroadcast(intent);
                return;
            } else if ("EMPTY".equals(cmd)) {
                var intent = new android.content.Intent("com.ixvivel.game.util.action.PC_EMPTY_WEAPON_CHANGED");
                intent.putExtra("com.ixvivel.game.util.extra.WEAPON_NAME", json.optString("name"));
                di.context.sendBroadcast(intent);
                return;
            } else if ("WEAPON".equals(cmd)) {
                var intent = new android.content.Intent("com.ixvivel.game.util.action.PC_WEAPON_CHANGED");
                connection.weaponId = json.optInt("id", -2);
                connection.weaponName = json.optString("weapon");
                intent.putExtra("com.ixvivel.game.util.extra.WEAPON_NAME", connection.weaponName);
                {
                    int[][] a = null;
                    try {
                        a = new Gson().fromJson(json.optString("adjustment"), int[][].class);
                    } catch (Exception e0) {
                    }
                    connection.adjustment = a;
                    intent.putExtra("com.ixvivel.game.util.extra.ADJUSTMENT", a);
                }
                {
                    int[][] a = null;
                    try {
                        a = new Gson().fromJson(json.optString("horizontal_adjustment"), int[][].class);
                    } catch (Exception e0) {
                    }
                    connection.horizontalAdjustment = a;
                    intent.putExtra("com.ixvivel.game.util.extra.HORIZONTAL_ADJUSTMENT", a);
                }
                intent.putExtra("com.ixvivel.game.util.extra.SIGHT_STATUS", json.optInt("sight"));
                connection.figureStatus = json.optInt("figure");
                intent.putExtra("com.ixvivel.game.util.extra.FIGURE_STATUS", connection.figureStatus);
                intent.putExtra("com.ixvivel.game.util.extra.SIGHT_SIGHT_VALUE",
                        json.optInt("sight_value", -1));
                intent.putExtra("com.ixvivel.game.util.extra.SIGHT_OVERRIDE_VALUE",
                        json.optInt("sight_override_value", -1));

                intent.putExtra("com.ixvivel.game.util.extra.SHOULDER_MODE",
                        json.optBoolean("shoulder_mode", false));

                connection.buttName = json.optString("butt_name");
                intent.putExtra("com.ixvivel.game.util.extra.BUTT_NAME", connection.buttName);
                connection.gripName = json.optString("grip_name");
                intent.putExtra("com.ixvivel.game.util.extra.GRIP_NAME", connection.gripName);
                connection.muzzleName = json.optString("muzzle_name");
                intent.putExtra("com.ixvivel.game.util.extra.MUZZLE_NAME", connection.muzzleName);

                {
                    var v = json.optBoolean("auto_click", false);
                    if (connection.autoClick != v) {
                        connection.autoClick = v;
                    }
                    intent.putExtra("com.ixvivel.game.util.extra.AUTO_CLICK", connection.autoClick);
                }

                {
                    var v = json.optInt("intensity", 0);
                    if (connection.intensity != v) {
                        connection.intensity = v;
                    }
                    intent.putExtra("com.ixvivel.game.util.extra.INTENSITY", connection.intensity);

                    double factor = json.optDouble("adjust_factor", 1.0);

                    intent.putExtra("com.ixvivel.game.util.extra.ADJUSTED_INTENSITY",
                            (int) (connection.intensity * factor));
                }
                {
                    var v = json.optInt("intensity_a", 0);
                    if (connection.intensityA != v) {
                        connection.intensityA = v;
                    }
                }
                {
                    var v = json.optInt("intensity_left", 0);
                    if (connection.intensityLeft != v) {
                        connection.intensityLeft = v;
                    }
                    intent.putExtra("com.ixvivel.game.util.extra.INTENSITY_LEFT", connection.intensityLeft);
                }
                {
                    var v = json.optInt("intensity_right", 0);
                    if (connection.intensityRight != v) {
                        connection.intensityRight = v;
                    }
                    intent.putExtra("com.ixvivel.game.util.extra.INTENSITY_RIGHT", connection.intensityRight);
                }
                di.context.sendBroadcast(intent);
                return;
            } else if ("SCREEN".equals(cmd)) {
                {
                    var width = json.optString("width");
                    var height = json.optString("height");
                    var s = width + "x" + height;
                    if (!connection.screenSize.equals(s)) {
                        connection.screenSize = s;

                        var intent = new android.content.Intent(
                                "com.ixvivel.game.util.action.PC_SCREEN_SIZE_CHANGED");
                        intent.putExtra("com.ixvivel.game.util.extra.SCREEN_SIZE", connection.screenSize);

                        DeviceInfo.getInstance().context.sendBroadcast(intent);
                    }
                }
                return;
            } else if ("LOG_KEY".equals(cmd)) {
                var intent = new android.content.Intent("com.ixvivel.game.util.action.PC_LOG_KEY_CHANGED");
                intent.putExtra("com.ixvivel.game.util.extra.KEY_MODIFIER", json.optInt("modifier"));
                intent.putExtra("com.ixvivel.game.util.extra.KEY_CODE", json.optInt("code"));
                intent.putExtra("com.ixvivel.game.util.extra.KEY_EVENT", json.optInt("event"));
                intent.putExtra("com.ixvivel.game.util.extra.KEY_TIME", json.optLong("time"));
                // a key down (256, a macro action's down) is one press for the macro recorder
                if (json.optInt("event") == 256) {
                    connection.keyLog.add(json.optInt("code"));
                }
                di.context.sendBroadcast(intent);
                return;
            } else if ("INTENSITY_DATA".equals(cmd)) {
                connection.pendingIntensity = json;
                return;
            } else if ("IMPORT_INTENSITY_DONE".equals(cmd)) {
                if (connection.listener != null) {
                    connection.listener.onIntensityImportDone();
                }
                return;
            } else if ("PING".equals(cmd)) {
                Long latency = (long) (android.os.SystemClock.uptimeMillis()
                        - json.optLong("timestamp"))
                        / 2;
                RollingQueue<Long> queue = connection.latencyHistory;
                {
                    LinkedList<Long> linkedList = queue.items;
                    if (linkedList.size() >= queue.capacity) {
                        linkedList.poll();
                    }
                    linkedList.offer(latency);
                }

                var intent = new android.content.Intent("com.ixvivel.game.util.action.NETWORK_LATENCY_CHANGED");

                di.context.sendBroadcast(intent);

                return;
            } else if ("CONFIG_SHORTCUT".equals(cmd)) {
                var configId = json.optInt("configId", -1);
                var db = DbManager.getInstance();
                var gCfg = GameConfig.getInstance();

                var dev = Device.getInstance();
                var entries = dev.filterEntries(2, false);
                for (var info : entries) {
                    if (info.state == 2) {
                        connection.configuring = true;

                        gCfg.applyConfigsToDevice(di.context, db.getKeyInfos(configId), info.id);
                        var mouseResolution = db.mouseResolution(configId);
                        if (mouseResolution > 0) {
                            di.writeGridFrame(info.id, mouseResolution, 0, 0, null);
                        }
                        db.bindDevice(configId, dev.getEntryName(info.id), dev.getEntryAddress(info.id),
                                "MOUSE_GAME_PACKAGE_NAME");
                        info.configNum = configId;

                        connection.configuring = false;
                    }
                }
                return;
            }
        } catch (org.json.JSONException e) {
            // A command that cannot be parsed means the stream is out of step
            synchronized (connection.recvLock) {
                connection.requestSync();
            }
        }
    }

    public final String getSelectedGameId() {
        final String id;
        synchronized (this) {
            id = (selectedGame >= games.size() || selectedGame < 0) ? "NONE"
                    : ((GameEntry) games.get(selectedGame)).id;
        }
        return id;
    }

    public final ArrayList getGames() {
        synchronized (this) {
            return new ArrayList<>(games);
        }
    }

    public final void disconnect() {

        for (;;) {

            if (!hasPendingData())
                break;
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
        synchronized (sendLock) {
            if (connected) {

                connected = false;
                selectedGame = -1;

                resetDevices();

                sendSize = recvSize = 0;
                sendLock.notify();

                final var intent = new android.content.Intent("com.ixvivel.game.util.action.CONNECT_PC_FINISHED");

                DeviceInfo.getInstance().context.sendBroadcast(intent);
            }
        }
    }

    public final boolean hasPendingData() {
        synchronized (sendLock) {
            return sendSize > 0;
        }
    }

    // Forwards buffered outgoing data to every connected gamepad in reports of at most 63 bytes
    @Override
    public final void run() {

        var dev = Device.getInstance();
        var di = DeviceInfo.getInstance();

        synchronized (sendLock) {
            for (;;) {
                if (sendSize == 0) {
                    try {
                        sendLock.wait();
                    } catch (Exception e) {
                    }
                }
                if (sendSize > 0) {
                    AppHelper.logChunked("Send: " + sendSize);
                    final var length = Math.min(sendSize, 0x3f);
                    final var data = sendBuffer;

                    var stream = new java.io.ByteArrayOutputStream();

                    stream.write(0x0c);
                    stream.write(0x00);
                    stream.write(data, 0, length);
                    var bytes = stream.toByteArray();

                    bytes[1] = (byte) bytes.length;

                    var gamepads = dev.filterEntries(2, false);
                    for (var i : gamepads) {
                        if (i.state == 2) {
                            di.writeDevice(i.id, i.address, bytes, false);
                        }
                    }
                    try {
                        System.arraycopy(data, length, data, 0, sendSize - length);
                        sendSize -= length;
                    } catch (Exception e1) {
                        System.exit(0);
                    }
                }
            }
        }
    }

    public final void onDataReceived(final byte[] data) {
        synchronized (recvLock) {
            AppHelper.logChunked("recv data: " + data.length);
            if ((recvSize + data.length) <= recvBuffer.length) {
                ByteBuffer.wrap(recvBuffer, recvSize, recvBuffer.length - recvSize).put(data);
                recvSize += data.length;
            }
            if (syncing) {
                // While syncing, drop everything up to and including the SYNC marker
                final var buffer = recvBuffer;
                final var size = recvSize;
                final var expected = "SYNC!@#$%^".getBytes();
                var found = -1;
                for (var i = 0; i <= (size - expected.length); i++) {

                    var matched = true;
                    for (var j = 0; j < expected.length; j++) {

                        if (buffer[i + j] != expected[j]) {
                            matched = false;
                            break;
                        }
                    }
                    if (matched) {

                        found = i;
                        break;
                    }
                }
                if (found >= 0) {
                    AppHelper.logChunked("sync success");
                    if ((found + 10) == recvSize) {
                        recvSize -= (found + 10);
                    } else {
                        try {

                            System.arraycopy(recvBuffer, (found + 10), recvBuffer, 0, recvSize - (found + 10));
                            recvSize -= (found + 10);
                        } catch (Exception e1) {
                            System.exit(0);
                        }
                    }
                    syncing = false;

                    var intent = new android.content.Intent("com.ixvivel.game.util.action.PC_SYNCING_CHANGED");

                    DeviceInfo.getInstance().context.sendBroadcast(intent);
                }
            }
            if (!syncing) {
                parseCommands();
            }
        }
    }

    // Splits the receive buffer into length-prefixed commands and queues them
    public final void parseCommands() {
        var process = false;
        do {
            process = false;
            if (recvSize > 4) {
                final var buffer = recvBuffer;
                final var length = (buffer[0] & 0xff) | ((buffer[1] << 8) & 0xff00)
                        | ((buffer[2] << 16) & 0xff0000) | ((buffer[3] << 24) & 0xff000000);

                AppHelper.logChunked("parseCmd, length:" + length + ", mReadSize:" + recvSize);
                if (length >= 4 && length < buffer.length) {
                    if (recvSize >= length) {
                        process = true;

                        byte[] cmd = new byte[length - 4];
                        try {
                            System.arraycopy(buffer, 4, cmd, 0, length - 4);
                        } catch (Exception e1) {
                            System.exit(0);
                        }
                        try {
                            commandQueue.put(cmd);
                        } catch (Exception e) {
                            AppHelper.logException("push cmd data exception: ", e);
                        }
                        if (length == recvSize) {
                            recvSize -= length;
                        } else {
                            try {
                                System.arraycopy(buffer, length, buffer, 0, recvSize - length);
                                recvSize -= length;
                            } catch (Exception e1) {
                                System.exit(0);
                            }
                        }
                        AppHelper.logChunked("mReadSize: " + recvSize);
                    }
                } else {

                    requestSync();
                }
            }
        } while (process);
    }

    public final void requestSync() {

        {
            var jsonObj = new org.json.JSONObject();
            try {
                jsonObj.put("cmd", "SYNC");
                sendString(jsonObj.toString());
            } catch (Exception e) {
            }
        }
        syncing = true;
        recvSize = 0;

        var intent = new android.content.Intent("com.ixvivel.game.util.action.PC_SYNCING_CHANGED");

        DeviceInfo.getInstance().context.sendBroadcast(intent);
    }

    public final void requestWeapon() {

        {
            var jsonObj = new org.json.JSONObject();
            try {
                jsonObj.put("cmd", "WEAPON");
                sendString(jsonObj.toString());
            } catch (Exception e) {
            }
        }
        ;
    }

    public final void recordKeyCode(int keyCode) {
        if (connected) {
            {
                var jsonObj = new org.json.JSONObject();
                try {
                    jsonObj.put("cmd", "REPORT_KBD_KEY");
                    jsonObj.put("code", keyCode);
                    sendString(jsonObj.toString());
                } catch (Exception e) {
                }
            }
            ;
        }
        if (keyCode < 0) {
            keyLog.clear();
        }
        keyLog.add(keyCode);
    }

    public final void setAdjustment(int id, int[][] adjustment, int[][] horizontalAdjustment) {
        sendString("{\"cmd\":\"SET_ADJUSTMENT\","
                + "\"id\":" + id + ","
                + "\"adjustment\":"
                + ((adjustment == null || adjustment.length == 0) ? null
                        : new Gson().toJson(adjustment))
                + ","
                + "\"horizontal_adjustment\":"
                + ((horizontalAdjustment == null || horizontalAdjustment.length == 0) ? null
                        : new Gson().toJson(horizontalAdjustment))
                + "}");
    }

    public final void setConfigShortcutKey(int code, int configId) {
        if (connected) {
            {
                var jsonObj = new org.json.JSONObject();
                try {
                    jsonObj.put("cmd", "CONFIG_SHORTCUT_KEY");
                    jsonObj.put("code", code);
                    jsonObj.put("configId", configId);
                    sendString(jsonObj.toString());
                } catch (Exception e) {
                }
            }
            ;
        }
    }

    public final void setDetectOffset(int axis, int mode, boolean log) {
        if (connected) {
            {
                var jsonObj = new org.json.JSONObject();
                try {
                    jsonObj.put("cmd", "DETECT_OFFSET");
                    jsonObj.put("enable", log);
                    jsonObj.put("param", axis);
                    jsonObj.put("factor", mode);
                    sendString(jsonObj.toString());
                } catch (Exception e) {
                }
            }
            ;
        }
    }

    public final void setUserKey(int[] data) {
        sendString("{\"cmd\":\"SET_USER_KEY\","
                + "\"userKey\":"
                + ((data == null || data.length == 0) ? null : new Gson().toJson(data))
                + "}");
    }

    public final void setUserKeyType(int[] data) {
        sendString("{\"cmd\":\"SET_USER_KEY_TYPE\","
                + "\"userKeyType\":"
                + ((data == null || data.length == 0) ? null : new Gson().toJson(data))
                + "}");
    }

    public final void setUserSensitivity(int[] data) {
        sendString("{\"cmd\":\"SET_USER_SENSITIVITY\","
                + "\"userSensitivity\":"
                + ((data == null || data.length == 0) ? null : new Gson().toJson(data))
                + "}");
    }

    public final void setLogKey(boolean enable, boolean recordMouseMove, boolean recordWheel,
            boolean mergeMouseWheel) {
        {
            var jsonObj = new org.json.JSONObject();
            try {
                jsonObj.put("cmd", "LOG_KEY");
                jsonObj.put("enable", enable);
                jsonObj.put("mouseMove", recordMouseMove);
                jsonObj.put("mouseWheel", recordWheel);
                jsonObj.put("merge", mergeMouseWheel);
                sendString(jsonObj.toString());
            } catch (Exception e) {
            }
        }
        ;
    }

    // Frames the message with a 4-byte little-endian length that includes the header itself
    public final void sendString(String str) {

        var bytes = str.getBytes();
        int length = 4 + bytes.length;

        byte[] header = new byte[4];
        {
            header[0] = (byte) (length & 0xff);
            header[1] = (byte) (length >> 8 & 0xff);
            header[2] = (byte) (length >> 16 & 0xff);
            header[3] = (byte) (length >> 24 & 0xff);
        }

        appendSendBuffer(header);

        appendSendBuffer(bytes);

        AppHelper.logChunked("send str: (" + length + ")" + str);
    }

    public final void appendSendBuffer(final byte[] data) {
        synchronized (sendLock) {
            final var buffer = sendBuffer;
            ByteBuffer.wrap(buffer, sendSize, buffer.length - sendSize).put(data);
            sendSize += data.length;
            sendLock.notify();
        }
    }

    public final Runnable disconnectAction;
}
