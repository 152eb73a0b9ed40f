/*
 * Periodic timer task that acts only when periodicCount is positive and more than periodicCount
 * milliseconds have passed since lastMoveTime. In mouse mode, with a non-zero inject id for the
 * active slot whose state is not 1, it sends action 1 at the cursor. It then moves cursorPoint to
 * touchDownPoint. Example: periodicCount 300 and lastMoveTime 1000 fire at uptime 1350 but not at
 * 1250.
 */
package app.weapon;

import android.graphics.PointF;
import android.os.SystemClock;

import java.util.TimerTask;

public final class TapHoldTask extends TimerTask {
    public final RemoteBase state;

    public TapHoldTask(RemoteBase remoteBase) {
        this.state = remoteBase;
    }

    @Override
    public final void run() {
        synchronized (this.state) {
            if (this.state.periodicCount > 0) {
                long uptimeMillis = SystemClock.uptimeMillis();
                RemoteBase remoteBase = this.state;
                if (uptimeMillis - remoteBase.lastMoveTime > remoteBase.periodicCount) {
                    if (remoteBase.mouseMode) {
                        int injectId = remoteBase.toInjectId(remoteBase.activeSlot);
                        // An inject id of 0 is never pressed by this task.
                        if (injectId != 0) {
                            RemoteBase remoteBase2 = this.state;
                            if (remoteBase2.slots[injectId].state != 1) {
                                PointF cursorPoint = remoteBase2.cursorPoint;
                                remoteBase2.injectMotionEvent(cursorPoint.x, cursorPoint.y, injectId, 1);
                                RemoteBase remoteBase3 = this.state;
                                PointF target = remoteBase3.cursorPoint;
                                PointF touchDownPoint = remoteBase3.touchDownPoint;
                                target.x = touchDownPoint.x;
                                target.y = touchDownPoint.y;
                            }
                        }
                    }
                    // Reset even when nothing was injected, so the next check waits another full
                    // period.
                    this.state.lastMoveTime = SystemClock.uptimeMillis();
                }
            }
            return;
        }
    }
}
