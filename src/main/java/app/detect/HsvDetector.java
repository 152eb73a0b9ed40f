/*
 * Implements ReticleDetector by testing ARGB pixel arrays, stored row by row with index width * y
 * + x, against fixed colour and HSV ranges. detect finds the marker pixel nearest the origin and
 * returns a template-sized rectangle anchored there. detectSight and detectFigure share one HSV
 * test and return the bounding box of matching pixels when their share of the image falls inside a
 * band. isOccluded and adjust binarize an area of the caller's array in place. The debug flag
 * switches the sight and figure scans from a single ratio log to a per-pixel HSV dump, and the
 * remaining overrides return constants.
 */
package app.detect;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Size;

import androidx.activity.result.DebugUtils;
import app.color.ColorUtil;
import app.ui2.ViewUtils;
import com.ixvivel.game.util.AppHelper;

public final class HsvDetector implements ReticleDetector {
   /**
    * When true, detectSight and detectFigure write every pixel's HSV through AppHelper.writeLog,
    * one row per call; it is false after construction.
    */
   public boolean debug;

   public HsvDetector() {
      this.debug = false;
   }

   // This detector only searches the fixed marker colours; colors and centered are not used
   @Override
   public final Rect detect(int[] pixels, int width, int height, Size size, int[][] colors, boolean centered) {
      int templateWidth = size.getWidth();
      int templateHeight = size.getHeight();
      Point best = new Point();
      // MAX_VALUE means no marker has been seen yet; the check after the search relies on it.
      int bestDistance = Integer.MAX_VALUE;

      // Marker pixel nearest to the top-left corner
      for(int y = 0; y < height - templateHeight; ++y) {
         // Stopping templateWidth columns and templateHeight rows short of the edges keeps the
         // returned rectangle inside the image; a template as large as the image skips the search
         // and yields null.
         for(int x = 0; x < width - templateWidth; ++x) {
            int color = pixels[width * y + x];
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            // A pixel qualifies only by exact RGB values from this fixed list, with green allowed
            // from 221 to 223 in the first case; alpha is ignored.
            if (red == 255 && green >= 221 && green <= 223 && blue == 0 || red == 239 && green == 209 && blue == 0 || red == 254 && green == 223 && blue == 1 || red == 249 && green == 224 && blue == 75 || red == 244 && green == 223 && blue == 101) {
               // Squared distance from (0,0) avoids a square root: (3,4) scores 25 and beats (0,6)
               // at 36; with strict less-than, the first pixel found among equal scores is kept.
               int distance = y * y + x * x;
               if (distance < bestDistance) {
                  best.x = x;
                  best.y = y;
                  bestDistance = distance;
               }
            }
         }
      }

      if (bestDistance < Integer.MAX_VALUE) {
         int startX = best.x;
         int startY = best.y;
         // The marker pixel's own colour is the hue reference for the run count below.
         int reference = pixels[width * startY + startX];
         ReticleDetector.HueReference hueReference = new ReticleDetector.HueReference(reference);
         double matchCount = 0.0D;

         // For each row from startY down, this counts the unbroken run of pixels from startX
         // rightwards whose hue stays within 0.005 of the reference; break ends only the current
         // row, so later rows are still counted.
         for(int y = startY; y < height; ++y) {
            for(int x = startX; x < width; ++x) {
               if (hueReference.hueDifference(pixels[width * y + x]) > 0.004999999888241291D) {
                  break;
               }

               ++matchCount;
            }
         }

         // The count is divided by the template area, so with a 40 x 40 template a single counted
         // pixel gives 1/1600 = 0.000625, already above 0.0005.
         double matchRatio = matchCount / (double)(templateWidth * templateHeight);
         AppHelper.logChunked(matchCount + "=>[" + matchRatio + "]");
         if (matchRatio > 5.0E-4D) {
            // The rectangle is anchored at the marker pixel, not centred on it.
            return new Rect(startX, startY, startX + templateWidth, startY + templateHeight);
         }
      }

      return null;
   }

   @Override
   public final Rect detectSight(int[] pixels, int width, int height, float minValue, boolean strict) {
      // Bounds start inverted (left = width, right = -1) so the first match sets all four edges;
      // with no match the ratio is 0 and null is returned.
      Rect bounds = new Rect(width, height, -1, -1);
      float matchCount = 0.0F;
      float[] hsv = new float[3];

      for(int y = 0; y < height; ++y) {
         // Collects one row of the debug dump; it stays empty while debug is off.
         StringBuilder row = new StringBuilder();

         for(int x = 0; x < width; ++x) {
            Color.colorToHSV(pixels[width * y + x], hsv);
            if (this.debug) {
               if (row.length() > 0) {
                  row.append("|");
               }

               row.append(DebugUtils.formatHsv(x, hsv));
            }

            float hue = hsv[0];
            // A pixel counts when hue is in [55, 65) degrees, saturation in [0.3, 0.55) and value
            // at least minValue.
            if (hue >= 55.0F && hue < 65.0F && hsv[1] >= 0.3F && hsv[1] < 0.55F && hsv[2] >= minValue) {
               ++matchCount;
               if (x < bounds.left) {
                  bounds.left = x;
               }

               if (x > bounds.right) {
                  bounds.right = x;
               }

               if (y < bounds.top) {
                  bounds.top = y;
               }

               if (y > bounds.bottom) {
                  bounds.bottom = y;
               }
            }
         }

         if (this.debug) {
            // The last argument is false only for row 0, and true for later rows and for the ratio
            // line.
            AppHelper.writeLog("sight", row.toString(), y > 0);
         }
      }

      // For a 100 x 100 image, 300 matches give 0.03, accepted in both modes, while 700 give 0.07,
      // which fails the strict band (0.005 to 0.05) but passes the loose one (0.01 to 0.1).
      float ratio = matchCount / (float)(width * height);
      if (this.debug) {
         AppHelper.writeLog("sight", "sight ratio: " + ratio, true);
      } else {
         ViewUtils.logWithFloat("sight ratio: ", ratio);
      }

      // Both band limits are exclusive, so too few and too many matching pixels are each rejected.
      if (strict) {
         if (ratio > 0.005F && ratio < 0.05F) {
            return bounds;
         }
      } else if (ratio > 0.01F && ratio < 0.1F) {
         return bounds;
      }

      return null;
   }

   @Override
   public final boolean isOccluded(int[] pixels, int width, int height, Rect area) {
      float[] hsv = new float[3];
      int y = area.top;
      float matchCount = 0.0F;

      // Binarizes the area in place while counting the marker hue
      for(; y < area.bottom && y < height; ++y) {
         // Both loops stop at the image edge as well as the area edge, but the denominator below
         // still uses the full area.
         for(int x = area.left; x < area.right && x < width; ++x) {
            int index = width * y + x;
            // The original colour is kept in a local so the hue test below still sees it after the
            // slot is overwritten.
            int color = pixels[index];
            // 0 is fully transparent, -1 is opaque white (0xFFFFFFFF), and -16777216 is opaque
            // black (0xFF000000).
            if (Color.alpha(color) == 0) {
               pixels[index] = 0;
            } else if ((Build.VERSION.SDK_INT >= 24 ? Color.luminance(color) : (float)ColorUtil.luminance(color)) > 0.25F) {
               pixels[index] = -1;
            } else {
               pixels[index] = -16777216;
            }

            ColorUtil.toHsv(color, hsv);
            float hue = hsv[0];
            // Counts strongly saturated pixels with hue strictly between 15 and 16 degrees,
            // whatever the binarized value.
            if (hue > 15.0F && hue < 16.0F && hsv[1] > 0.95F) {
               ++matchCount;
            }
         }
      }

      float ratio = matchCount / (float)(area.height() * area.width());
      ViewUtils.logWithFloat("no bullet ratio: ", ratio);
      // A 20 x 10 area with 11 such pixels gives 0.055 and returns true; a fully matching area
      // gives 1.0 and returns false.
      return ratio > 0.05F && ratio < 1.0F;
   }

   @Override
   public final void adjust(int[] pixels, int width, int height, Rect area, float threshold) {
      // Same binarization as isOccluded, but with the caller's luminance cut-off and no counting.
      for(int y = area.top; y < area.bottom && y < height; ++y) {
         for(int x = area.left; x < area.right && x < width; ++x) {
            int index = width * y + x;
            int color = pixels[index];
            if (Color.alpha(color) == 0) {
               pixels[index] = 0;
            } else if ((Build.VERSION.SDK_INT >= 24 ? Color.luminance(color) : (float)ColorUtil.luminance(color)) > threshold) {
               pixels[index] = -1;
            } else {
               pixels[index] = -16777216;
            }
         }
      }

   }

   @Override
   public final Rect detectFigure(int[] pixels, int width, int height, float minValue, int figureIndex, boolean strict) {
      // Same HSV test and bounding box as detectSight; only the log label, which carries
      // figureIndex, and the wider bands differ.
      Rect bounds = new Rect(width, height, -1, -1);
      float matchCount = 0.0F;
      float[] hsv = new float[3];

      for(int y = 0; y < height; ++y) {
         StringBuilder row = new StringBuilder();

         for(int x = 0; x < width; ++x) {
            Color.colorToHSV(pixels[width * y + x], hsv);
            if (this.debug) {
               if (row.length() > 0) {
                  row.append("|");
               }

               row.append(DebugUtils.formatHsv(x, hsv));
            }

            float hue = hsv[0];
            if (hue >= 55.0F && hue < 65.0F && hsv[1] >= 0.3F && hsv[1] < 0.55F && hsv[2] >= minValue) {
               ++matchCount;
               if (x < bounds.left) {
                  bounds.left = x;
               }

               if (x > bounds.right) {
                  bounds.right = x;
               }

               if (y < bounds.top) {
                  bounds.top = y;
               }

               if (y > bounds.bottom) {
                  bounds.bottom = y;
               }
            }
         }

         if (this.debug) {
            AppHelper.writeLog(DebugUtils.buildLabel("figure", figureIndex), row.toString(), y > 0);
         }
      }

      // For a 100 x 100 image, 3000 matches give 0.3, which is rejected when strict (upper limit
      // 0.25) and accepted otherwise (upper limit 0.5).
      float ratio = matchCount / (float)(width * height);
      if (this.debug) {
         AppHelper.writeLog(DebugUtils.buildLabel("figure", figureIndex), "figure ratio: " + ratio, true);
      } else {
         ViewUtils.logWithFloat("figure ratio: ", ratio);
      }

      if (strict) {
         if (ratio > 0.005F && ratio < 0.25F) {
            return bounds;
         }
      } else if (ratio > 0.01F && ratio < 0.5F) {
         return bounds;
      }

      return null;
   }

   @Override
   public final void setDebug(boolean debug) {
      this.debug = debug;
   }

   @Override
   public final float getMinLuma() {
      // Equals the fixed luminance cut-off that isOccluded uses.
      return 0.25F;
   }

   @Override
   public final Rect detectReload(int[] pixels, int width, int height, float threshold, boolean strict) {
      // Always null, whatever the input.
      return null;
   }

   @Override
   public final float getMatchScore() {
      // Constant; RgbDetector returns 0.95 here.
      return 0.9F;
   }

   @Override
   public final float getMaxScore() {
      return 0.965F;
   }

   @Override
   public final int getMode() {
      return 1;
   }

   @Override
   public final float getOffset() {
      return 0.35F;
   }
}
