package app.weapon;

import android.os.SystemClock;

import java.util.concurrent.Callable;

/**
 * Moves a button's pointer from its down point along the angle of (dx, dy), then sends a code-1
 * event at the reached point after 50 ms if the button is still pressed. Always returns null.
 */
public final class PathMoveTask implements Callable<Object> {
    public final float dx;
    public final float dy;
    public final RemoteBase remote;
    public final RemoteBase.ButtonEntry button;
    public final int index;

    public PathMoveTask(float dx, float dy, int index, RemoteBase.ButtonEntry buttonEntry, RemoteBase remoteBase) {
        this.remote = remoteBase;
        this.button = buttonEntry;
        this.index = index;
        this.dx = dx;
        this.dy = dy;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // Holds off until at least 50 ms after pressTime. An interrupt is only printed and the
        // move goes ahead early.
        long uptimeMillis = SystemClock.uptimeMillis();
        long j = this.button.pressTime + 50;
        if (uptimeMillis < j) {
            try {
                Thread.sleep(j - uptimeMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        RemoteBase remoteBase = this.remote;
        synchronized (remoteBase) {
            // Slot state 1 skips the whole move. Reading state and injecting share the RemoteBase
            // monitor, so the state cannot change in between.
            if (remoteBase.slots[this.index].state != 1) {
                float angleOf = this.remote.geometry.angleOf(this.dx, this.dy);
                float hypot = (float) Math.hypot(this.dx, this.dy);
                float radians = (float) Math.toRadians(angleOf);
                Core2.Geometry geometry = this.remote.geometry;
                float directionOf = Core2.Geometry.directionOf(this.dx, this.dy);
                this.remote.lockVision.getWidth();
                int height = this.remote.lockVision.getHeight();
                // holdMs is passed in hundredths of a second, so 250 ms becomes 2.5.
                float stepLength = geometry.stepLength(directionOf, hypot, this.button.holdMs / 100.0f, height);
                if (this.button.holdCount > 0) {
                    stepLength += this.button.holdCount;
                }
                float cos = (float) ((this.button.downPoint.x + (Math.cos(radians) * stepLength)) - 0.0d);
                // The y term is subtracted because screen y grows downward: an angle of 90 degrees
                // moves the point up.
                float sin = (float) (this.button.downPoint.y - (Math.sin(radians) * stepLength));
                // Shorten the step until the target lies inside the screen
                while (true) {
                    if (cos < 0.0f || cos > this.remote.lockVision.getWidth() - 1 || sin < 0.0f || sin > this.remote.lockVision.getHeight() - 1) {
                        // The step shrinks 1 px per pass. Once it reaches 0 the loop exits and
                        // keeps the point computed for length 1.
                        stepLength -= 1.0f;
                        if (stepLength <= 0.0f) {
                            break;
                        }
                        cos = (float) ((this.button.downPoint.x + (Math.cos(radians) * stepLength)) - 0.0d);
                        sin = (float) (this.button.downPoint.y - (Math.sin(radians) * stepLength));
                    } else {
                        break;
                    }
                }
                // This is one eighth of the gap from currentPoint. An 80 px gap gives offsets 0,
                // 10, … 70, and the final event lands at 80.
                float x = (cos - this.button.currentPoint.x) / 8;
                float y = (sin - this.button.currentPoint.y) / 8;
                // If the target equals currentPoint, only the final event is sent.
                if (!(x == 0.0f && y == 0.0f)) {
                    // Move toward the target in eight intermediate steps
                    for (int i = 0; i < 8; i++) {
                        this.remote.injectMotionEvent(this.button.currentPoint.x + (i * x), this.button.currentPoint.y + (i * y), this.index, 2);
                    }
                }
                this.remote.injectMotionEvent(cos, sin, this.index, 2);
                this.button.currentPoint.x = cos;
                this.button.currentPoint.y = sin;
                if (this.button.holdCount > 0) {
                    // lastPoint sits holdCount px from downPoint along the same angle;
                    // PositionUpdateTask starts from it.
                    this.button.lastPoint.x = (float) ((this.button.downPoint.x + (Math.cos(radians) * this.button.holdCount)) - 0.0d);
                    this.button.lastPoint.y = (float) (this.button.downPoint.y - (Math.sin(radians) * this.button.holdCount));
                }
                if (Logger.logToFile) {
                    this.remote.mobaVector.x = cos - this.button.lastPoint.x;
                    this.remote.mobaVector.y = sin - this.button.lastPoint.y;
                    // The delta is zeroed here, unlike PositionUpdateTask, which measures distance
                    // from downPoint.
                    this.remote.mobaDelta.x = 0.0f;
                    this.remote.mobaDelta.y = 0.0f;
                    this.remote.startMobaInfo();
                }
            }
        }
        // pressed is read outside the lock. The slot state is checked again after the second wait,
        // since it may have changed.
        if (this.button.pressed) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            RemoteBase remoteBase3 = this.remote;
            synchronized (remoteBase3) {
                if (remoteBase3.slots[this.index].state != 1) {
                    this.remote.dispatchHolds();
                    this.remote.injectMotionEvent(this.button.currentPoint.x, this.button.currentPoint.y, this.index, 1);
                }
            }
        }
        return null;
    }
}
