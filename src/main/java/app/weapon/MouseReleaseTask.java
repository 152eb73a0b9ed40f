/*
 * Timer task that, under the RemoteBase monitor, sends action 0 for the active slot at the cursor
 * position and clears inputLocked, but only while inputLocked is set.
 */
package app.weapon;

import android.graphics.PointF;

import java.util.TimerTask;

public final class MouseReleaseTask extends TimerTask {
    public final RemoteBase state;

    public MouseReleaseTask(RemoteBase remoteBase) {
        this.state = remoteBase;
    }

    @Override
    public final void run() {
        synchronized (this.state) {
            RemoteBase remoteBase = this.state;
            if (remoteBase.inputLocked) {
                int injectId = remoteBase.toInjectId(remoteBase.activeSlot);
                PointF cursorPoint = this.state.cursorPoint;
                remoteBase.injectMotionEvent(cursorPoint.x, cursorPoint.y, injectId, 0);
                this.state.inputLocked = false;
            }
            // Cleared even when nothing was sent, so the owner can schedule a new hold timer.
            this.state.holdTimer = null;
            return;
        }
    }
}
