package io.github.muntashirakon.adb;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * Stand-in for libadb-android (io.github.muntashirakon:libadb-android), which is not served. This
 * small replacement keeps the library's class names and speaks the plain ADB wire protocol over a
 * socket: 24-byte little-endian headers (command, arg0, arg1, length, checksum, magic) and the
 * messages CNXN, AUTH, OPEN, OKAY, WRTE and CLSE. TLS (wireless debugging) is beyond it.
 */
public final class AdbProtocol {
    public static final int A_CNXN = 0x4e584e43;
    public static final int A_AUTH = 0x48545541;
    public static final int A_OPEN = 0x4e45504f;
    public static final int A_OKAY = 0x59414b4f;
    public static final int A_CLSE = 0x45534c43;
    public static final int A_WRTE = 0x45545257;
    public static final int A_VERSION = 0x01000000;
    public static final int MAX_PAYLOAD = 4096;
    public static final int AUTH_TOKEN = 1;
    public static final int AUTH_SIGNATURE = 2;
    public static final int AUTH_RSAPUBLICKEY = 3;

    /** One message: header fields and payload. */
    public static final class Message {
        public final int command;
        public final int arg0;
        public final int arg1;
        public final byte[] payload;

        public Message(int command, int arg0, int arg1, byte[] payload) {
            this.command = command;
            this.arg0 = arg0;
            this.arg1 = arg1;
            this.payload = payload == null ? new byte[0] : payload;
        }
    }

    private AdbProtocol() {
    }

    public static int checksum(byte[] payload) {
        int sum = 0;
        for (byte b : payload) {
            sum += b & 0xFF;
        }
        return sum;
    }

    public static synchronized void write(OutputStream out, Message message) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(message.command).putInt(message.arg0).putInt(message.arg1)
                .putInt(message.payload.length).putInt(checksum(message.payload)).putInt(~message.command);
        out.write(header.array());
        out.write(message.payload);
        out.flush();
    }

    public static Message read(DataInputStream in) throws IOException {
        byte[] raw = new byte[24];
        in.readFully(raw);
        ByteBuffer header = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
        int command = header.getInt();
        int arg0 = header.getInt();
        int arg1 = header.getInt();
        int length = header.getInt();
        int check = header.getInt();
        int magic = header.getInt();
        if (magic != ~command || length < 0 || length > 1024 * 1024) {
            throw new IOException("bad ADB header");
        }
        byte[] payload = new byte[length];
        in.readFully(payload);
        if (checksum(payload) != check) {
            throw new IOException("bad ADB checksum");
        }
        return new Message(command, arg0, arg1, payload);
    }
}
