package app.weapon;

import com.ixvivel.input.server.ApiServer;

import java.util.concurrent.Callable;

/**
 * One finger of the multi-finger sweep (packet 7): finger i, already down at (offset + x, y),
 * moves down the screen by the offset and back in 16 ms steps; the caller lifts it.
 */
public final class SweepTask implements Callable<Object> {
    public static final int STEPS = 10;
    public final ApiServer server;
    public final float x;
    public final float y;
    public final int offset;
    public final int finger;

    public SweepTask(ApiServer server, float x, float y, int offset, int finger) {
        this.server = server;
        this.x = x;
        this.y = y;
        this.offset = offset;
        this.finger = finger;
    }

    @Override
    public Object call() throws InterruptedException {
        float startX = offset + x;
        for (int step = 1; step <= STEPS; step++) {
            server.sendMotion(startX, y + offset * step / (float) STEPS, finger, 2);
            Thread.sleep(16L);
        }
        for (int step = STEPS - 1; step >= 0; step--) {
            server.sendMotion(startX, y + offset * step / (float) STEPS, finger, 2);
            Thread.sleep(16L);
        }
        return null;
    }
}
