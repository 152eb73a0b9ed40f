package app.detect;

import android.graphics.Bitmap;
import android.graphics.Color;

// Perceptual hash algorithm (via DCT)
public final class DctHash extends ImageFilter {

    public final int sampleSize;
    public final int hashSize;
    public double[] dctScales;

    /**
     * dctScales holds the DCT-II normalisation: 1/√2 for index 0, 1 for every other index.
     */
    public DctHash() {
        sampleSize = 32;
        hashSize = 8;

        dctScales = new double[sampleSize];

        for (int i = 1; i < sampleSize; i++) {
            dctScales[i] = 1;
        }
        dctScales[0] = 1.0 / Math.sqrt(2.0);
    }

    /**
     * Returns 64 characters of '0'/'1' from the low-frequency 8x8 DCT block of a 32x32 grayscale
     * copy of the region that starts at offset.
     */
    public final String hash(int[] imgPixels, int offset, int scansize, int width, int height) {
        Bitmap image = Bitmap.createBitmap(imgPixels, offset, scansize, width, height, Bitmap.Config.ARGB_8888);
        image = scaleBitmap(image, sampleSize, sampleSize);
        image = toGrayscale(image);
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        double[][] vals = new double[sampleSize][sampleSize];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // The blue channel of the grayscale bitmap is read as the pixel intensity.
                vals[x][y] = Color.blue(pixels[x + w * y]);
            }
        }

        // For sampleSize 32 this is π/64.
        final double PI_OVER_size = Math.PI / (2.0 * sampleSize);

        double[][] dctVals = new double[sampleSize][sampleSize];
        // Only the top-left 8x8 coefficients are computed; the rest of dctVals stays zero.
        for (int u = 0; u < hashSize; u++) {
            for (int v = 0; v < hashSize; v++) {
                double sum = 0.0;
                for (int i = 0; i < sampleSize; i++) {
                    for (int j = 0; j < sampleSize; j++) {
                        sum += Math.cos((2 * i + 1) * u * PI_OVER_size)
                                * Math.cos((2 * j + 1) * v * PI_OVER_size)
                                * (vals[i][j]);
                    }
                }
                sum *= ((dctScales[u] * dctScales[v]) / 4.0);
                dctVals[u][v] = sum;
            }
        }
        double totalValue = 0.0;

        for (int x = 0; x < hashSize; x++) {
            for (int y = 0; y < hashSize; y++) {
                totalValue += dctVals[x][y];
            }
        }
        // The DC term tracks overall brightness, so it is left out of the mean, which then covers
        // the remaining 63 coefficients.
        totalValue -= dctVals[0][0];

        double avgValue = totalValue / (double) ((hashSize * hashSize) - 1);

        StringBuilder hash = new StringBuilder(64);
        for (int x = 0; x < hashSize; x++) {
            for (int y = 0; y < hashSize; y++) {
                // Bits go row by row over u then v, and the DC term still gets a bit.
                hash.append((dctVals[x][y] > avgValue) ? "1" : "0");
            }
        }
        return hash.toString();
    }

}
