/*
 * Converts bitmaps to grayscale and resizes them, using OpenCV when its native library loads and
 * Android's Canvas and scaling calls otherwise, and counts character differences between strings.
 * The backend is chosen once in the constructor and stored in useOpenCv. Whenever a bitmap method
 * builds a new bitmap it recycles the source, so callers must keep only the returned one.
 */
package app.detect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ImageFilter {
   /**
    * A zero-saturation colour matrix, so drawing through this paint removes colour on the Android
    * grayscale path.
    */
   public final Paint grayscalePaint = new Paint();
   public boolean useOpenCv;

   public ImageFilter() {
      ColorMatrix matrix = new ColorMatrix();
      matrix.setSaturation(0.0F);
      this.grayscalePaint.setColorFilter(new ColorMatrixColorFilter(matrix));
      // initDebug reports whether OpenCV's native library loaded; a failed load selects the
      // Android path for every later call.
      this.useOpenCv = OpenCVLoader.initDebug();
   }

   // Count of differing positions plus the length difference
   public static int editDistance(String first, String second) {
      int differences = 0;

      for(int index = 0; index < first.length() && index < second.length(); ++index) {
         if(first.charAt(index) != second.charAt(index)) {
            ++differences;
         }
      }

      // "abc" vs "abxd" gives 1 mismatch at index 2 plus a length difference of 1, so 2; an
      // inserted character shifts every later position, so "abc" vs "xabc" gives 4.
      return Math.abs(first.length() - second.length()) + differences;
   }

   public final Bitmap toGrayscale(Bitmap source) {
      Bitmap result;
      if(this.useOpenCv) {
         Mat sourceMat = new Mat();
         Utils.bitmapToMat(source, sourceMat);
         Mat grayMat = sourceMat.clone();
         // 11: RGBA to grayscale
         Imgproc.cvtColor(sourceMat, grayMat, 11);
         // The output is ARGB_8888 at the source size; matToBitmap expands the single gray channel
         // into it.
         result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
         Utils.matToBitmap(grayMat, result);
         sourceMat.release();
         grayMat.release();
         // The source is recycled on both paths, so it must not be used after this call.
         source.recycle();
      } else {
         result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
         (new Canvas(result)).drawBitmap(source, 0.0F, 0.0F, this.grayscalePaint);
         source.recycle();
      }

      return result;
   }

   public final Bitmap scaleBitmap(Bitmap source, int width, int height) {
      // When the size already matches, the source itself is returned and not recycled.
      if(source.getWidth() == width && source.getHeight() == height) {
         return source;
      }

      if(this.useOpenCv) {
         Mat sourceMat = new Mat();
         Utils.bitmapToMat(source, sourceMat);
         Mat scaledMat = sourceMat.clone();
         Imgproc.resize(sourceMat, scaledMat, new Size(width, height));
         source.recycle();
         Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
         Utils.matToBitmap(scaledMat, result);
         sourceMat.release();
         scaledMat.release();
         return result;
      }

      // Filtering is on for smoother scaling; the source is recycled because a new bitmap was
      // made.
      Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
      source.recycle();
      return result;
   }
}
