/*
 * Timer task that, while moveLocked is set, replays a drag on mouseSlot from mobaStartPoint to
 * mobaEndPoint. It sends action 0 at the start, seven intermediate action-2 events and a final
 * action-2 event at the end, then clears moveLocked. It always clears assistTimer, under the
 * RemoteBase monitor.
 */
package app.weapon;

import android.graphics.PointF;

import java.util.TimerTask;

public final class SmoothMoveTask extends TimerTask {
    public final RemoteBase state;

    public SmoothMoveTask(RemoteBase remoteBase) {
        this.state = remoteBase;
    }

    @Override
    public final void run() {
        synchronized (this.state) {
            RemoteBase remoteBase = this.state;
            if (remoteBase.moveLocked) {
                int slot = remoteBase.mouseSlot;
                PointF startPoint = remoteBase.mobaStartPoint;
                remoteBase.injectMotionEvent(startPoint.x, startPoint.y, slot, 0);
                RemoteBase remoteBase2 = this.state;
                PointF endPoint = remoteBase2.mobaEndPoint;
                float endX = endPoint.x;
                PointF startPoint2 = remoteBase2.mobaStartPoint;
                // Example: start (100,200) and end (180,120) give steps (10,−10), so the loop
                // sends (110,190) through (170,130) and the final event lands on (180,120).
                float stepX = (endX - startPoint2.x) / 8.0f;
                float stepY = (endPoint.y - startPoint2.y) / 8.0f;
                // interpolate the drag in eight steps
                for (int i = 1; i < 8; i++) {
                    RemoteBase remoteBase3 = this.state;
                    int stepSlot = remoteBase3.mouseSlot;
                    PointF stepStart = remoteBase3.mobaStartPoint;
                    float startX = stepStart.x;
                    float step = i;
                    remoteBase3.injectMotionEvent(stepX * step + startX, stepStart.y + step * stepY, stepSlot, 2);
                }
                RemoteBase remoteBase4 = this.state;
                int endSlot = remoteBase4.mouseSlot;
                PointF finalPoint = remoteBase4.mobaEndPoint;
                remoteBase4.injectMotionEvent(finalPoint.x, finalPoint.y, endSlot, 2);
                this.state.moveLocked = false;
            }
            this.state.assistTimer = null;
            return;
        }
    }
}
