package input.protocol;

import android.graphics.Point;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every builder writes a type byte, then a 0x00 placeholder, then the body. Once the bytes are
 * collected, the placeholder becomes the total frame length. The cast keeps only the low 8 bits of
 * that length.
 */
public final class PacketBuilder {
    public static byte[] buildPing() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x00);
        byte[] result = out.toByteArray();
        // Fills the length byte, so a ping is always the two bytes 0x00 0x02.
        result[1] = (byte) result.length;
        return result;
    }

    /**
     * Seven bytes: type 0x06, length, one key byte, then value little-endian. For example, value
     * 0x01020304 goes out as 04 03 02 01.
     */
    public static byte[] buildSetValue(int key, int value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x06);
        out.write(0x00);
        // Only the low 8 bits of key are sent, because ByteArrayOutputStream.write(int) drops the
        // upper bits.
        out.write(key);
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
        out.write((value >> 16) & 0xFF);
        out.write((value >> 24) & 0xFF);
        byte[] result = out.toByteArray();
        result[1] = (byte) result.length;
        return result;
    }

    public static byte[] buildSetMode(int mode) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x03);
        out.write(0x00);
        out.write(0x13);
        out.write(mode);
        byte[] result = out.toByteArray();
        result[1] = (byte) result.length;
        return result;
    }

    public static byte[] buildCommand(int command) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x03);
        out.write(0x00);
        out.write(0x03);
        out.write(command);
        byte[] result = out.toByteArray();
        result[1] = (byte) result.length;
        return result;
    }

    /**
     * Eight bytes. Each coordinate is sent as its low 16 bits, low byte first.
     */
    public static byte[] buildPointer(byte action, Point position) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x03);
        out.write(0x00);
        out.write(0x0D);
        out.write(action);
        out.write(position.x & 0xFF);
        out.write((position.x >> 8) & 0xFF);
        out.write(position.y & 0xFF);
        out.write((position.y >> 8) & 0xFF);
        byte[] result = out.toByteArray();
        result[1] = (byte) result.length;
        return result;
    }

    /**
     * The parameter order differs from the frame order. The three single bytes come first, then
     * the four Rect edges, and bottom is written last as a 16-bit value.
     */
    public static byte[] buildRegion(int mode, int left, int top, int right, Rect region, int bottom) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x03);
        out.write(0x00);
        out.write(0x07);
        out.write(mode);
        out.write(left);
        out.write(top);
        out.write(right);
        out.write(region.left & 0xFF);
        out.write((region.left >> 8) & 0xFF);
        out.write(region.top & 0xFF);
        out.write((region.top >> 8) & 0xFF);
        out.write(region.right & 0xFF);
        out.write((region.right >> 8) & 0xFF);
        out.write(region.bottom & 0xFF);
        out.write((region.bottom >> 8) & 0xFF);
        out.write(bottom & 0xFF);
        out.write((bottom >> 8) & 0xFF);
        byte[] result = out.toByteArray();
        result[1] = (byte) result.length;
        return result;
    }

    /**
     * Each list is written as a count byte followed by 4 bytes per point. Lists are capped at 32
     * points, and a null list is sent as count 0.
     */
    public static byte[] buildPointLists(int[][] points0, int[][] points1) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x03);
        out.write(0x00);
        out.write(0x0A);
        if (points0 == null) {
            out.write(0);
        } else {
            // Points beyond the 32nd are dropped silently.
            int count = points0.length > 32 ? 32 : points0.length;
            out.write(count);
            for (int i = 0; i < count; i++) {
                // Each entry needs at least two elements, x and y.
                int[] point = points0[i];
                out.write(point[0] & 0xFF);
                out.write((point[0] >> 8) & 0xFF);
                // y is shifted by 2047 before encoding, so y = -2047 is sent as 0 and y = 0 is
                // sent as 0x07FF (bytes FF 07).
                out.write((point[1] + 2047) & 0xFF);
                out.write(((point[1] + 2047) >> 8) & 0xFF);
            }
        }
        if (points1 == null) {
            out.write(0);
        } else {
            int count = points1.length > 32 ? 32 : points1.length;
            out.write(count);
            for (int i = 0; i < count; i++) {
                int[] point = points1[i];
                out.write(point[0] & 0xFF);
                out.write((point[0] >> 8) & 0xFF);
                out.write((point[1] + 2047) & 0xFF);
                out.write(((point[1] + 2047) >> 8) & 0xFF);
            }
        }
        byte[] result = out.toByteArray();
        result[1] = (byte) result.length;
        return result;
    }

    /**
     * Builds a 35-byte frame whose field order does not follow the parameter order. For example,
     * accelerationPower is written near the end, after smoothingBottom.
     */
    public static byte[] buildConfig(int sensitivityTop, int sensitivityMiddle, int accelerationTop, int accelerationMiddle, int accelerationBottom, int accelerationPower, int pushTop, int pushMiddle, int pushBottom, int deltaTop, int deltaMiddle, boolean invertedX, int smoothingTop, int smoothingMiddle, boolean swapXY, int touchMoveThreshold, int touchScrollThreshold, int smoothingBottom, boolean autoSpeed) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x03);
        out.write(0x00);
        out.write(0x02);
        // Fixed byte that always precedes the settings fields.
        out.write(1);
        out.write(sensitivityTop & 0xFF);
        out.write((sensitivityTop >> 8) & 0xFF);
        out.write(sensitivityMiddle & 0xFF);
        out.write((sensitivityMiddle >> 8) & 0xFF);
        out.write(accelerationTop);
        out.write(accelerationMiddle);
        out.write(accelerationBottom);
        out.write(pushTop & 0xFF);
        out.write((pushTop >> 8) & 0xFF);
        out.write(pushMiddle & 0xFF);
        out.write((pushMiddle >> 8) & 0xFF);
        out.write(pushBottom & 0xFF);
        out.write((pushBottom >> 8) & 0xFF);
        out.write(deltaTop & 0xFF);
        out.write((deltaTop >> 8) & 0xFF);
        // Reserved zero byte; keeps deltaMiddle at its fixed offset.
        out.write(0);
        out.write(deltaMiddle);
        out.write(invertedX ? 1 : 0);
        out.write(smoothingTop & 0xFF);
        out.write((smoothingTop >> 8) & 0xFF);
        out.write(smoothingMiddle & 0xFF);
        out.write((smoothingMiddle >> 8) & 0xFF);
        out.write(swapXY ? 1 : 0);
        // Reserved zero byte ahead of the two 16-bit thresholds.
        out.write(0);
        out.write(touchMoveThreshold & 0xFF);
        out.write((touchMoveThreshold >> 8) & 0xFF);
        out.write(touchScrollThreshold & 0xFF);
        out.write((touchScrollThreshold >> 8) & 0xFF);
        out.write(smoothingBottom);
        out.write(accelerationPower);
        out.write(autoSpeed ? 1 : 0);
        byte[] result = out.toByteArray();
        result[1] = (byte) result.length;
        return result;
    }

    /**
     * Returns null if the header is not type 2 or if fewer than the declared bytes are present.
     */
    public static TextPacket parseText(int length, byte[] data) {
        if (length < 2 || (data[0] & 0x0F) != 2) {
            return null;
        }
        // The frame length has 12 bits. Its top nibble comes from the high half of byte 0 and its
        // low byte from byte 1. For example, 0x12 0x34 gives 0x100 | 0x34 = 308.
        int total = ((data[0] << 4) & 0xF00) | (data[1] & 0xFF);
        if (total < 2 || length < total) {
            return null;
        }
        TextPacket packet = new TextPacket();
        packet.text = new String(data, 2, total - 2, StandardCharsets.UTF_8);
        // Drops everything after the last '}'. If there is no '}', lastIndexOf gives -1 and the
        // text becomes empty.
        packet.text = packet.text.substring(0, packet.text.lastIndexOf('}') + 1);
        packet.type = 2;
        return packet;
    }

    /**
     * Accepts only type 3 frames with codes 25, 26 or 27. Any other code gives null.
     */
    public static StatusPacket parseStatus(int length, byte[] data) {
        if (length < 4 || (data[0] & 0xFF) != 3 || length < (data[1] & 0xFF)) {
            return null;
        }
        StatusPacket packet = new StatusPacket();
        packet.code = data[2] & 0xFF;
        if (packet.code != 25 && packet.code != 26 && packet.code != 27) {
            return null;
        }
        packet.param = data[3] & 0xFF;
        packet.type = 3;
        return packet;
    }

    /**
     * Byte 0 holds the type (4) in its low nibble and the group in its high nibble. At least five
     * bytes are required.
     */
    public static AxisPacket parseAxis(int length, byte[] data) {
        if (length < 2 || (data[0] & 0x0F) != 4 || length < 5) {
            return null;
        }
        AxisPacket packet = new AxisPacket();
        packet.index = data[1] & 0xFF;
        packet.group = (data[0] >> 4) & 0x0F;
        // Both axes are 12-bit values that share byte 3. The low nibble of byte 3 tops axisX and
        // the high nibble tops axisY. For example, 34 AB 56 gives axisX 0xB34 and axisY 0xA56.
        packet.axisX = (data[2] & 0xFF) | ((data[3] << 8) & 0xF00);
        packet.axisY = (data[4] & 0xFF) | ((data[3] << 4) & 0xF00);
        packet.type = 4;
        return packet;
    }

    /**
     * The declared length in byte 1 includes the 3-byte header, so a declared length of 3 gives an
     * empty payload.
     */
    public static DataPacket parseData(int length, byte[] data) {
        if (length < 3 || (data[0] & 0xFF) != 11 || (data[1] & 0xFF) < 3 || length < (data[1] & 0xFF)) {
            return null;
        }
        DataPacket packet = new DataPacket();
        // Stored without masking, so flag values of 0x80 and above come out negative.
        packet.flag = data[2];
        packet.payload = new byte[(data[1] & 0xFF) - 3];
        System.arraycopy(data, 3, packet.payload, 0, packet.payload.length);
        packet.type = 11;
        return packet;
    }

    /**
     * Same layout as parseData but with a 2-byte header and no flag.
     */
    public static RawPacket parseRaw(int length, byte[] data) {
        if (length < 2 || (data[0] & 0xFF) != 12 || (data[1] & 0xFF) < 2 || length < (data[1] & 0xFF)) {
            return null;
        }
        RawPacket packet = new RawPacket();
        packet.data = new byte[(data[1] & 0xFF) - 2];
        System.arraycopy(data, 2, packet.data, 0, packet.data.length);
        packet.type = 12;
        return packet;
    }

    public static KeyStatePacket parseKeyState(int length, byte[] data) {
        if (length < 4 || (data[0] & 0xFF) != 6 || length < (data[1] & 0xFF)) {
            return null;
        }
        KeyStatePacket packet = new KeyStatePacket();
        packet.button = data[2] & 0xFF;
        packet.state = data[3] & 0xFF;
        // param1 and param2 are optional. Each is read only when the declared length reaches past
        // it, and otherwise stays 0.
        int offset = 4;
        if (offset < (data[1] & 0xFF)) {
            packet.param1 = data[offset++] & 0xFF;
        } else {
            packet.param1 = 0;
        }
        if (offset < (data[1] & 0xFF)) {
            packet.param2 = data[offset] & 0xFF;
        } else {
            packet.param2 = 0;
        }
        packet.type = 6;
        return packet;
    }

    /**
     * The raw lists must hold Byte and TouchPoint elements, otherwise iteration throws
     * ClassCastException. Each touch point takes 5 bytes.
     */
    public static byte[] buildFullState(List buttons, Point mouse, byte joystickX, byte joystickY, byte joystickAngle, byte vibration, byte swipeCount, byte swipeDirection, ArrayList points, byte pinch, int touchX, int touchY, int accel) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x03);
        out.write(0x00);
        out.write(0x00);
        // A single count byte, so only the low 8 bits of the size are sent.
        out.write(buttons.size());
        Iterator<Byte> iterator = buttons.iterator();
        while (iterator.hasNext()) {
            Byte button = iterator.next();
            out.write(button);
        }
        out.write(mouse.x & 0xFF);
        out.write((mouse.x >> 8) & 0xFF);
        out.write(mouse.y & 0xFF);
        out.write((mouse.y >> 8) & 0xFF);
        out.write(joystickX);
        out.write(joystickY);
        out.write(joystickAngle);
        out.write(vibration);
        out.write(swipeCount);
        out.write(swipeDirection);
        out.write(points.size());
        Iterator<TouchPoint> pointIterator = points.iterator();
        while (pointIterator.hasNext()) {
            TouchPoint touch = pointIterator.next();
            out.write(touch.position.x & 0xFF);
            out.write((touch.position.x >> 8) & 0xFF);
            out.write(touch.position.y & 0xFF);
            out.write((touch.position.y >> 8) & 0xFF);
            out.write(touch.action);
        }
        out.write(pinch);
        out.write(touchX & 0xFF);
        out.write((touchX >> 8) & 0xFF);
        out.write(touchY & 0xFF);
        out.write((touchY >> 8) & 0xFF);
        out.write(accel & 0xFF);
        out.write((accel >> 8) & 0xFF);
        // Two trailing zero bytes end every full-state frame.
        out.write(0);
        out.write(0);
        byte[] result = out.toByteArray();
        result[1] = (byte) result.length;
        return result;
    }

    public static byte[] buildSelect(int mode) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x05);
        out.write(0x00);
        out.write(mode);
        byte[] result = out.toByteArray();
        result[1] = (byte) result.length;
        return result;
    }

    /**
     * Action 3 is not mapped and falls through to UNKNOWN.
     */
    public static String touchActionName(int action) {
        switch (action) {
            case 0: return "DOWN";
            case 1: return "MOVE";
            case 2: return "UP";
            case 4: return "CANCEL";
            case 5: return "POSITION";
            default: return "UNKNOWN";
        }
    }

    public static String buttonName(int key) {
        switch (key) {
            case 0: return "NONE";
            case 1: return "JOY STICK";
            case 2: return "START";
            case 3: return "A";
            case 4: return "B";
            case 5: return "LT1";
            case 6: return "LT2";
            case 7: return "LT3";
            case 8: return "EXT1";
            case 9: return "ASSIST";
            case 10: return "ASSIST2";
            case 48: return "M1";
            case 56: return "MOUSE";
            case 57: return "WHEEL";
            default: return "UNKNOWN(" + key + ")";
        }
    }

    public static String commandName(int command) {
        switch (command) {
            case 2: return "TOGGLE OSD";
            case 3: return "QUICK SETTING";
            case 5: return "EXTEND VISION ON";
            case 6: return "EXTEND VISION OFF";
            case 7: return "LOCK VISION ON";
            case 8: return "LOCK VISION OFF";
            case 9: return "ASSIST2 ON";
            case 10: return "ASSIST2 OFF";
            case 11: return "TOGGLE MOUSE";
            case 12: return "ZOOM ON";
            case 13: return "ZOOM OFF";
            case 14: return "INCREASE INTENSITY";
            case 15: return "DECREASE INTENSITY";
            case 16: return "RELOCK MOUSE";
            case 17: return "REPUSH JOY STICK";
            case 18: return "CHOOSE SIGH";
            case 19: return "GENERAL SETTING";
            case 20: return "TOGGLE DRIVER MODE";
            case 21: return "LUCK DRIVER MODE";
            case 22: return "UNLOCK DRIVER MODE";
            case 23: return "LOOPBACK KEY";
            case 24: return "TOGGLE EXTEND VISION";
            case 25: return "TOGGLE LOCK VISION";
            case 26: return "CALL MOUSE";
            case 27: return "MIN SIGHT";
            case 28: return "MAX SIGHT";
            case 29: return "MOUSE SENSITIVITY2 ON";
            case 30: return "MOUSE SENSITIVITY2 OFF";
            case 31: return "MOUSE FOLLOWED SWITCH ON";
            case 32: return "MOUSE FOLLOWED SWITCH OFF";
            case 33: return "SHOW MOUSE";
            case 34: return "HIDE MOUSE";
            case 35: return "SWITCH JOY STICK";
            case 36: return "MOBA CANCEL";
            case 37: return "STOP NAVIGATE BY MOUSE";
            default: return "UNKNOWN(" + command + ")";
        }
    }

    /**
     * type is set to the header value the parser matched: 2, 3, 4, 6, 11 or 12.
     */
    public static class ParsedPacket {
        public int type;
    }

    public static final class AxisPacket extends PacketBuilder.ParsedPacket {
        public int axisX;
        public int axisY;
        /**
         * Never set by parseAxis; these stay 0.
         */
        public int extra1 = 0;
        public int extra2 = 0;
        public int group;
        public int index;

        public AxisPacket() {}
    }

    public static final class DataPacket extends PacketBuilder.ParsedPacket {
        public int flag;
        public byte[] payload;

        public DataPacket() {}
    }

    public static final class KeyStatePacket extends PacketBuilder.ParsedPacket {
        public int button;
        public int param2;
        public int param1;
        public int state;

        public KeyStatePacket() {}
    }

    public static final class RawPacket extends PacketBuilder.ParsedPacket {
        public byte[] data;

        public RawPacket() {}
    }

    public static final class SettingsData {
        public int action;
        public int sightMin;
        public int sightMax;
        public int zoom;
        public int intensity;
        public int lockState;
        public int mouseSpeed;
        public int followed;
        public int sensitivity;
        public int delay;
        public int count;
        public int mode;
        public Point position;
    }

    public static final class StatusPacket extends PacketBuilder.ParsedPacket {
        public int code;
        public int param;

        public StatusPacket() {}
    }

    public static final class TextPacket extends PacketBuilder.ParsedPacket {
        public String text;

        public TextPacket() {}
    }

    public static final class TouchPoint {
        public int action;
        public Point position;
    }
}
