/*
 * Sends a move event (action 1) for the slot's device and code through EventHub under the hub
 * lock. Its coordinates are relative to where the slot was pressed; for example, a press at (100,
 * 200) and a move to (130, 190) send (30, -10).
 */
package app.weapon;

import com.ixvivel.input.EventHub;

public final class TouchMoveTask implements Runnable {
    public final InputHub hub;
    public final InputHub.TouchSlot slot;
    public final int x, y;

    public TouchMoveTask(final InputHub hub, final InputHub.TouchSlot slot,
                         final int x, final int y) {
        this.hub = hub;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        synchronized(hub.lock) {
            EventHub.event_hub_touch_event(slot.deviceId, (byte) slot.code, (byte) 1,
                    x - slot.offset.x, y - slot.offset.y, hub);
        }
    }
}
