package app.detect;

import android.graphics.Bitmap;

// Perceptual hash algorithm (via Difference Hash)
public final class DifferenceHash extends ImageFilter {
    public final String hash(int[] imgPixels, int offset, int scansize, int width, int height) {
        Bitmap image = Bitmap.createBitmap(imgPixels, offset, scansize, width, height, Bitmap.Config.ARGB_8888);
        // 9 columns by 8 rows gives 8 left/right comparisons per row.
        image = scaleBitmap(image, 9, 8);

        StringBuilder hash = new StringBuilder();

        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);

        // The outer loop runs over columns, so bits come out column by column. idxRight never
        // passes column 8.
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                int idxLeft = x + w * y;
                int idxRight = x + w * y + 1;
                // Compares the packed ARGB ints, including alpha.
                hash.append(pixels[idxLeft] > pixels[idxRight] ? "1" : "0");
            }
        }

        return hash.toString();
    }
}
