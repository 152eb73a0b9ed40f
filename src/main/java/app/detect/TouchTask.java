/*
 * Handles one touch point against a shared BagDetector's regions, holding detector.lock while
 * reading them. For a kind 0 touch while the sight is active, a point inside a detector region
 * sets cooldown 2 or 3 and signals a frame. A point outside all regions is settled after the lock
 * is released. With the sight inactive, a kind 0 touch during play signals a frame with no
 * cooldown, other cases return, and call always yields null.
 */
package app.detect;

import android.graphics.Rect;

import java.util.concurrent.Callable;

import app.floatview.OverlayManager;

public final class TouchTask implements Callable {
    public final float x, y;
    public final int kind;
    public final BagDetector detector;

    public TouchTask(BagDetector detector, int type, float x, float y) {
        this.detector = detector;
        kind = type;
        this.x = x;
        this.y = y;
    }

    @Override
    public Object call() {
        boolean on = detector.callback.isPlaying();
        boolean missed = false;
        synchronized (detector.lock) {
            // Checks run in order and the first match wins; coordinates are truncated to int
            // before Rect.contains, which excludes the right and bottom edges.
            if (detector.isSightActive() && kind == 0) {
                // negative coordinates also trigger the cooldown
                if (x < 0 && y < 0) {
                    detector.setCooldown(2);
                } else if ((detector.enabled && ((detector.cropRect2 != null && detector.cropRect2.contains((int) x, (int) y))
                        || (detector.regionB != null && detector.regionB.contains((int) x, (int) y))
                        || (detector.roiA != null && detector.roiA.contains((int) x, (int) y))))
                        || (detector.active && detector.driverRegion != null && detector.driverRegion.contains((int) x, (int) y))) {
                    detector.setCooldown(2);
                } else if (detector.active3 && detector.touchesRegion(x, y)) {
                    detector.setCooldown(2);
                } else if (detector.detectEnabled && detector.cropRect != null && detector.cropRect.contains((int) x, (int) y)) {
                    detector.setCooldown(3);
                } else if ((detector.roiB == null || !detector.roiB.contains((int) x, (int) y))
                        && (detector.roiC == null || !detector.roiC.contains((int) x, (int) y))
                        && !(detector.detectedRects != null
                        && detector.detectedRects[0] != null
                        && detector.detectedRects[1] != null
                        && (detector.detectedRects[0].contains((int) x, (int) y)
                        || detector.detectedRects[1].contains((int) x, (int) y)))) {
                    // Missed means outside roiB, roiC and, when both entries are set, both
                    // detectedRects; a hit in any of those takes the cooldown 2 branch.
                    missed = true;
                } else {
                    detector.setCooldown(2);
                }
            } else if (detector.isSightActive() || kind != 0 || !on) {
                return null;
            }

            if (!missed) {
                detector.signalFrame();

                return null;
            }
        }

        // a touch outside every region is handled outside the lock
        if (OverlayManager.getInstance().applyCooldown) {
            // A missed touch retakes the lock for cooldown 2 and a frame signal only when
            // applyCooldown is set and suppressCooldown is not.
            if (!detector.callback.suppressCooldown) {
                synchronized (detector.lock) {
                    detector.setCooldown(2);
                    detector.signalFrame();
                }
            }
        }
        return null;
    }

}
