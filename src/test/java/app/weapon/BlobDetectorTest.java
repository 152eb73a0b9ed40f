package app.weapon;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BlobDetectorTest {
    @Test
    public void hueDistanceIsRelativeAndRedOnlyMatchesRed() {
        BlobDetector.HueReference green = new BlobDetector.HueReference(Color.HSVToColor(new float[]{100f, 1f, 1f}));
        assertEquals(0.1, green.hueDistance(Color.HSVToColor(new float[]{110f, 1f, 1f})), 0.01);

        BlobDetector.HueReference red = new BlobDetector.HueReference(Color.RED);
        assertEquals(0.0, red.hueDistance(Color.RED), 0.0);
        assertEquals(Double.MAX_VALUE, red.hueDistance(Color.GREEN), 0.0);
    }
}
