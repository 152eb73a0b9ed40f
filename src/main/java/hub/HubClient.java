package hub;

import com.ixvivel.game.util.PcConnection;

/**
 * Connects the PC link: starts the PC connection thread once and asks the PC program to sync.
 */
public final class HubClient {
    public final PcConnection connection;

    public HubClient(PcConnection connection) {
        this.connection = connection;
    }

    public final void connect() {
        if (!connection.isAlive()) {
            connection.start();
        }
        connection.requestSync();
    }
}
