/*
 * Runnable that lets EventHub.readEvents run on its own thread, with the DeviceQuirks config and
 * the ApiServer given at construction.
 */
package app.weapon;

import com.ixvivel.input.EventHub;
import com.ixvivel.input.server.ApiServer;

import input.protocol.DeviceQuirks;

public final class EventReader implements Runnable {
    public final ApiServer server;

    public EventReader(ApiServer apiServer) {
        this.server = apiServer;
    }

    @Override
    public final void run() {
        EventHub.readEvents(false, DeviceQuirks.config, this.server);
    }
}
