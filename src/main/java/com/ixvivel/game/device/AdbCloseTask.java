/*
 * When an ADB connect attempt times out, this timer task logs the timeout and tears down whatever
 * connection the owning AdbActivateThread holds. AdbManager.useSimpleAdb decides which one: the
 * simple connection's raw socket, or the library stream and then its channel. Each field is set to
 * null after teardown so the thread sees it as gone.
 */
package com.ixvivel.game.device;

import io.vallelia.adb.AdbConnection;

import java.net.Socket;
import java.util.TimerTask;

public final class AdbCloseTask extends TimerTask {
    public final AdbManager.AdbActivateThread parent;

    @Override
    public final void run() {
        AdbManager.AdbActivateThread it = parent;
        AdbManager manager = it.manager;
        manager.log("ADB connect timeout");
        // The flag picks which of the thread's connection fields are in use; the other set is left
        // alone.
        if (manager.useSimpleAdb) {
            try {
                AdbConnection adbConnection = it.connection;
                if (adbConnection != null) {
                    // close the raw socket quietly, then drop the connection
                    Socket socket = adbConnection.socket;
                    if (socket != null) {
                        try {
                            socket.close();
                            adbConnection.socket = null;
                        } catch (Exception ignored) {
                        }
                    }
                    // The inner catch swallows socket errors, so the connection reference is
                    // dropped even when the socket close fails.
                    it.connection = null;
                }
            } catch (Exception e) {
                AdbManager.logError(manager, "simple adb close exception", e);
                return;
            }
        } else {
            try {
                io.github.muntashirakon.adb.AdbStream adbStream = it.stream;
                if (adbStream != null) {
                    adbStream.close();
                    it.stream = null;
                }
            } catch (Exception e2) {
                AdbManager.logError(manager, "ADB stream close exception", e2);
            }
            // A separate try lets the channel still close when closing the stream has thrown.
            try {
                io.github.muntashirakon.adb.AdbConnection adbChannel = it.channel;
                if (adbChannel != null) {
                    adbChannel.close();
                    it.channel = null;
                }
            } catch (Exception e3) {
                AdbManager.logError(manager, "ADB connection close exception", e3);
            }
        }
    }

    public AdbCloseTask(AdbManager.AdbActivateThread parent) {
        this.parent = parent;
    }
}
