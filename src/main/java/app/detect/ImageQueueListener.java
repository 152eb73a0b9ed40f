package app.detect;

import android.media.Image;
import android.media.ImageReader;
import com.ixvivel.game.util.AppHelper;

public final class ImageQueueListener implements ImageReader.OnImageAvailableListener {
    public final BagDetector queue;

    public ImageQueueListener(BagDetector queue) {
        this.queue = queue;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image;
        // Closing stale frames first leaves only the newest in the queue and hands their buffers
        // back to the ImageReader.
        while((image = queue.imageQueue.poll()) != null) {
            image.close();
        }
        image = reader.acquireLatestImage();

        // acquireLatestImage returns null when no new frame is ready.
        if (image == null) {
            return;
        }

        try {
            queue.imageQueue.put(image);
        } catch (Exception ex) {
            AppHelper.logException("put image queue exception", ex);
        }
    }
}
