package io.github.muntashirakon.adb;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/*
 * Stand-in for libadb-android's AdbStream (see AdbProtocol): one service stream (e.g. "shell:...")
 * of an AdbConnection. read() returns the next WRTE payload, or null once the stream is closed.
 */
public final class AdbStream implements AutoCloseable {
    private static final byte[] END = new byte[0];
    final AdbConnection connection;
    final int localId;
    volatile int remoteId;
    final LinkedBlockingQueue<byte[]> incoming = new LinkedBlockingQueue<>();
    volatile boolean closed = false;

    AdbStream(AdbConnection connection, int localId) {
        this.connection = connection;
        this.localId = localId;
    }

    public byte[] read() throws IOException, InterruptedException {
        if (closed && incoming.isEmpty()) {
            return null;
        }
        byte[] data = incoming.take();
        return data == END ? null : data;
    }

    public void write(byte[] data) throws IOException {
        if (closed) {
            throw new IOException("stream closed");
        }
        connection.send(new AdbProtocol.Message(AdbProtocol.A_WRTE, localId, remoteId, data));
    }

    public boolean isClosed() {
        return closed;
    }

    void onClosed() {
        closed = true;
        incoming.add(END);
    }

    @Override
    public void close() throws IOException {
        if (!closed) {
            onClosed();
            connection.send(new AdbProtocol.Message(AdbProtocol.A_CLSE, localId, remoteId, null));
        }
    }
}
