/*
 * Timer task that flips the server's mouse mode while holding the RemoteBase monitor. A
 * finger-down notice comes before the flip when mouse mode was off, and a finger-up notice after
 * it when mouse mode ends off. When leaving mouse mode, it presses the pending slot at the cursor
 * unless that slot is already in state 1, then moves the cursor back to cursorCenter. It always
 * clears pendingTimer and broadcasts MOUSE_CHANGED.
 */
package app.weapon;

import android.graphics.PointF;

import com.ixvivel.input.server.ApiServer;

import java.util.TimerTask;

public final class MouseClickTask extends TimerTask {
    public final RemoteBase state;

    /**
     * Stores an ApiServer as RemoteBase, so ApiServer must be a RemoteBase.
     */
    public MouseClickTask(ApiServer apiServer) {
        this.state = apiServer;
    }

    @Override
    public final void run() {
        synchronized (this.state) {
            RemoteBase remoteBase = this.state;
            if (!remoteBase.mouseMode) {
                remoteBase.notifyFingerDown(false);
            }
            RemoteBase remoteBase1 = this.state;
            boolean mouseMode = !remoteBase1.mouseMode;
            remoteBase1.mouseMode = mouseMode;
            if (!mouseMode) {
                // Reached only when mouse mode was on before the toggle.
                int injectId = remoteBase1.toInjectId(remoteBase1.pendingSlot);
                RemoteBase remoteBase2 = this.state;
                if (remoteBase2.slots[injectId].state != 1) {
                    PointF cursorPoint = remoteBase2.cursorPoint;
                    remoteBase2.injectMotionEvent(cursorPoint.x, cursorPoint.y, injectId, 1);
                    this.state.slotToggle = 0;
                }
                RemoteBase remoteBase3 = this.state;
                PointF target = remoteBase3.cursorPoint;
                PointF cursorCenter = remoteBase3.cursorCenter;
                // Copies the coordinates into the existing cursorPoint instead of replacing it, so
                // other holders of that object see the recentred position.
                target.x = cursorCenter.x;
                target.y = cursorCenter.y;
            }
            RemoteBase remoteBase2 = this.state;
            if (!remoteBase2.mouseMode) {
                remoteBase2.notifyFingerUp(false);
            }
            RemoteBase remoteBase3 = this.state;
            // Cleared so the owner knows no click task is pending any more.
            remoteBase3.pendingTimer = null;
            remoteBase3.sendBroadcast("com.ixvivel.input.api.action.MOUSE_CHANGED", 0L, null);
            return;
        }
    }
}
