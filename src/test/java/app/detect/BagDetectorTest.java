package app.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.media.Image;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** D5: a captured frame put on the queue comes out as the detector's sight and its broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BagDetectorTest {
    @Test
    public void redAreaInFrameIsBroadcastAsSight() throws Exception {
        // Job D5: a frame on the queue comes out as the detector's sight and its broadcast
        Application app = RuntimeEnvironment.getApplication();
        GameInputManager engine = GameInputManager.getInstance();
        engine.initialize(app);
        engine.detector.setDetectorType(6);

        // 20x20 frame whose left half is red: the screen detector's sight test accepts ratio 0.5
        engine.detector.imageQueue.put(new Frame(20, 20, 10));

        Intent sight = null;
        for (int i = 0; i < 100 && sight == null; i++) {
            Thread.sleep(20);
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if ("com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED".equals(intent.getAction())) {
                    sight = intent;
                }
            }
        }
        assertNotNull(sight);
        assertEquals(1, sight.getIntExtra("com.ixvivel.input.api.extra.SIGHT_STATUS", 0));
        assertEquals("0 0 9 19", sight.getStringExtra("com.ixvivel.input.api.extra.SIGHT_OUTLINE"));
        assertEquals(2, sight.getIntExtra("com.ixvivel.input.api.extra.SENDER", 0));
    }

    /** An RGBA_8888 capture frame: red in the first redColumns columns, black elsewhere. */
    static final class Frame extends Image {
        final int width;
        final int height;
        final ByteBuffer buffer;

        Frame(int width, int height, int redColumns) {
            this.width = width;
            this.height = height;
            this.buffer = ByteBuffer.allocate(width * height * 4);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int color = x < redColumns ? Color.RED : Color.BLACK;
                    buffer.put((byte) Color.red(color)).put((byte) Color.green(color))
                            .put((byte) Color.blue(color)).put((byte) 255);
                }
            }
        }

        @Override public int getFormat() { return 1; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { }

        @Override
        public Plane[] getPlanes() {
            return new Plane[]{new Plane() {
                @Override public int getRowStride() { return width * 4; }
                @Override public int getPixelStride() { return 4; }
                @Override public ByteBuffer getBuffer() { return buffer; }
            }};
        }
    }
}
