/*
 * Builds a 64-character bit string from an ARGB pixel buffer as a DCT-based perceptual hash. The
 * pixels are wrapped in a Bitmap, resized to 32×32 and made grayscale by the inherited helpers.
 * The blue channel of each gray pixel is taken as its intensity. Only the 8×8 lowest-frequency
 * DCT-II coefficients are computed, and each is compared with the mean of the 63 non-DC ones.
 * Images with similar structure give strings that differ in few positions.
 */
package app.weapon;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.lang.reflect.Array;

public final class PerceptualHash extends ImagePreprocessor {
    public final int size = 32;
    public final int coefficientCount = 8;
    /**
     * Per-index DCT normalisation: 1/√2 for index 0 and 1 for every other index, set in the
     * constructor.
     */
    public double[] scales = new double[32];

    public PerceptualHash() {
        super();
        int i = 1;
        while (i < 32) {
            this.scales[i] = 1.0;
            ++i;
        }
        this.scales[0] = 1.0 / Math.sqrt(2.0);
    }

    public final String computeHash(int[] pixels, int length, int stride, int width, int height) {
        // The length argument is not used; Bitmap.createBitmap reads from offset 0 with the given
        // stride, so pixels must hold at least stride×(height−1)+width values.
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, stride, width, height, Bitmap.Config.ARGB_8888);
        int size = this.size;
        Bitmap gray = this.toGrayscale(this.resizeBitmap(bitmap, size, size));
        int grayWidth = gray.getWidth();
        int grayHeight = gray.getHeight();
        int[] grayPixels = new int[grayWidth * grayHeight];
        gray.getPixels(grayPixels, 0, grayWidth, 0, 0, grayWidth, grayHeight);
        int[] dimensions = new int[2];
        dimensions[1] = size;
        dimensions[0] = size;
        double[][] values = (double[][]) Array.newInstance(Double.TYPE, dimensions);
        for (int x = 0; x < grayWidth; x++) {
            for (int y = 0; y < grayHeight; y++) {
                values[x][y] = Color.blue(grayPixels[grayWidth * y + x]);
            }
        }
        int[] coefficientDimensions = new int[2];
        coefficientDimensions[1] = size;
        coefficientDimensions[0] = size;
        double[][] coefficients = (double[][]) Array.newInstance(Double.TYPE, coefficientDimensions);
        // d = π/64, so each cosine below is cos((2i+1)·u·π/(2·32)), the DCT-II kernel for 32
        // samples.
        double d = Math.PI / (size * 2.0);
        int count = this.coefficientCount;
        // 2D DCT over the low-frequency block
        for (int x = 0; x < count; x++) {
            for (int y = 0; y < count; y++) {
                double result = 0.0;
                for (int i = 0; i < size; i++) {
                    for (int j = 0; j < size; j++) {
                        double cos = Math.cos((i * 2 + 1) * x * d);
                        result += Math.cos((j * 2 + 1) * y * d) * cos * values[i][j];
                    }
                }
                // The /4 scales every coefficient and therefore the average equally, so it changes
                // no bit; only the 1/√2 on row and column 0 changes relative sizes.
                coefficients[x][y] = this.scales[x] * this.scales[y] / 4.0 * result;
            }
        }
        double total = 0.0;
        for (int x = 0; x < count; x++) {
            for (int y = 0; y < count; y++) {
                total += coefficients[x][y];
            }
        }
        // average without the DC term
        double average = (total - coefficients[0][0]) / (count * count - 1);
        StringBuilder builder = new StringBuilder(64);
        for (int x = 0; x < count; x++) {
            for (int y = 0; y < count; y++) {
                // Bits are emitted row by row, so bit k is coefficient (k/8, k%8); bit 0, the DC
                // term, is still compared against the average.
                builder.append(coefficients[x][y] > average ? "1" : "0");
            }
        }
        return builder.toString();
    }
}
