package selmevo;

import com.ixvivel.game.device.DfuStateListener;
import com.ixvivel.game.device.ResultPoster;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.ble.connect.Connection;
import update.UpdateResult;

/**
 * Sends a firmware file to a SelmeVo device: 20-byte writes to the session's characteristic (no
 * response), reporting the percentage after each whole percent and the end through ResultPoster.
 */
public final class FirmwareWorker implements Runnable {
    public static final int PACKET_SIZE = 20;

    public final DfuStateListener listener;
    public final DownloadState state;
    public final File file;

    public FirmwareWorker(DfuStateListener listener, DownloadState state, File file) {
        this.listener = listener;
        this.state = state;
        this.file = file;
    }

    @Override
    public void run() {
        boolean success = false;
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            state.total = read;
            state.sent = 0;
            Connection connection = state.session.client.connections.get(state.session.address);
            int lastPercent = -1;
            while (connection != null && state.sent < state.total) {
                int size = Math.min(PACKET_SIZE, state.total - state.sent);
                byte[] packet = new byte[size];
                System.arraycopy(data, state.sent, packet, 0, size);
                if (!connection.write(state.session.characteristic, packet)) {
                    Thread.sleep(10);
                    // Ends once the link is gone or replaced; a busy link is tried again.
                    if (state.session.client.connections.get(state.session.address) != connection) {
                        connection = null;
                    }
                    continue;
                }
                state.sent += size;
                int percent = state.sent * 100 / state.total;
                if (percent != lastPercent && percent < 100) {
                    lastPercent = percent;
                    new ResultPoster(listener, new UpdateResult(percent, false, true)).deliver();
                }
            }
            success = connection != null && state.sent == state.total;
        } catch (Exception e) {
            e.printStackTrace();
        }
        new ResultPoster(listener, new UpdateResult(success ? 100 : state.total == 0 ? 0 : state.sent * 100 / state.total, true, success)).deliver();
    }
}
