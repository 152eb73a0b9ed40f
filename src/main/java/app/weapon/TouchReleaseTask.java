/*
 * Sends a release event (action 2, at 0, 0) for the slot's device and code through EventHub while
 * holding the hub lock. This orders it against the other EventHub calls made under that lock.
 */
package app.weapon;

import com.ixvivel.input.EventHub;

public final class TouchReleaseTask implements Runnable {
    public final InputHub hub;
    public final InputHub.TouchSlot slot;

    public TouchReleaseTask(final InputHub hub, final InputHub.TouchSlot slot) {
        this.hub = hub;
        this.slot = slot;
    }

    @Override
    public void run() {
        synchronized (hub.lock) {
            EventHub.event_hub_touch_event(slot.deviceId, (byte) slot.code, (byte) 2, 0, 0, hub);
        }
    }
}
