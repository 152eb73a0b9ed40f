package app.weapon;

import java.util.concurrent.Callable;

/**
 * Like PathMoveTask, but it starts from lastPoint, acts only in slot state 2, does not wait, sends
 * one event and ignores holdCount.
 */
public final class PositionUpdateTask implements Callable<Object> {
    public final float dx;
    public final float dy;
    public final RemoteBase.ButtonEntry button;
    public final int index;
    public final RemoteBase remote;

    public PositionUpdateTask(float dx, float dy, int index, RemoteBase.ButtonEntry buttonEntry, RemoteBase remoteBase) {
        this.remote = remoteBase;
        this.index = index;
        this.dx = dx;
        this.dy = dy;
        this.button = buttonEntry;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        RemoteBase remoteBase = this.remote;
        synchronized (remoteBase) {
            if (remoteBase.slots[this.index].state == 2) {
                float angleOf = this.remote.geometry.angleOf(this.dx, this.dy);
                float hypot = (float) Math.hypot(this.dx, this.dy);
                float radians = (float) Math.toRadians(angleOf);
                Core2.Geometry geometry = this.remote.geometry;
                float directionOf = Core2.Geometry.directionOf(this.dx, this.dy);
                this.remote.lockVision.getWidth();
                int height = this.remote.lockVision.getHeight();
                // holdMs is scaled the same way as in PathMoveTask, e.g. 250 ms becomes 2.5.
                float stepLength = geometry.stepLength(directionOf, hypot, this.button.holdMs / 100.0f, height);
                float cos = (float) ((this.button.lastPoint.x + (Math.cos(radians) * stepLength)) - 0.0d);
                float sin = (float) (this.button.lastPoint.y - (Math.sin(radians) * stepLength));
                // Shorten the step until the target lies inside the screen
                while (true) {
                    if (cos < 0.0f || cos > this.remote.lockVision.getWidth() - 1 || sin < 0.0f || sin > this.remote.lockVision.getHeight() - 1) {
                        stepLength -= 1.0f;
                        if (stepLength <= 0.0f) {
                            break;
                        }
                        cos = (float) ((this.button.lastPoint.x + (Math.cos(radians) * stepLength)) - 0.0d);
                        sin = (float) (this.button.lastPoint.y - (Math.sin(radians) * stepLength));
                    } else {
                        break;
                    }
                }
                // The target is reached in a single event, with no intermediate steps.
                this.remote.injectMotionEvent(cos, sin, this.index, 2);
                this.button.currentPoint.x = cos;
                this.button.currentPoint.y = sin;
                if (Logger.logToFile) {
                    this.remote.mobaVector.x = cos - this.button.lastPoint.x;
                    this.remote.mobaVector.y = sin - this.button.lastPoint.y;
                    // The delta is the absolute offset of the new point from downPoint on each
                    // axis.
                    this.remote.mobaDelta.x = Math.abs(this.button.downPoint.x - this.button.currentPoint.x);
                    this.remote.mobaDelta.y = Math.abs(this.button.downPoint.y - this.button.currentPoint.y);
                    this.remote.startMobaInfo();
                }
            }
        }
        return null;
    }
}
