package app.weapon;

import com.ixvivel.input.EventHub;

/**
 * Sends one touch action of a slot to the virtual device: 0 press, 2 release (like
 * TouchReleaseTask), 4 the key-triggered release of triggerSlots.
 */
public final class KeyEventTask implements Runnable {
    public final InputHub hub;
    public final int action;
    public final InputHub.TouchSlot slot;

    public KeyEventTask(InputHub hub, int action, InputHub.TouchSlot slot) {
        this.hub = hub;
        this.action = action;
        this.slot = slot;
    }

    @Override
    public void run() {
        synchronized (hub.lock) {
            EventHub.event_hub_touch_event(slot.deviceId, (byte) slot.code, (byte) action, 0, 0, hub);
        }
    }
}
