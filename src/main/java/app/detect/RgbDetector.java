/*
 * Implements ReticleDetector on ARGB arrays indexed width * y + x, with colour tests of its own.
 * detect either checks a template-sized window at the image centre for bright and yellow pixels,
 * or finds the marker pixel nearest the origin, matched against caller-supplied RGB triples or a
 * fixed list, and anchors a template-sized rectangle there. detectSight and detectFigure take the
 * bounding box of pixels in a hue band above a caller's saturation and accept it when their image
 * share lies in a band. isOccluded and adjust binarize an area in place through the luminance
 * helper, and the debug flag turns the scans into per-pixel HSV dumps.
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

public final class RgbDetector implements ReticleDetector {
   /**
    * When true, the sight and figure scans log every pixel's HSV through AppHelper.writeLog; it is
    * false after construction.
    */
   public boolean debug;

   public RgbDetector() {
      this.debug = false;
   }

   @Override
   public final Rect detect(int[] pixels, int width, int height, Size size, int[][] colors, boolean centered) {
      // centered selects the fixed central window instead of searching for the marker.
      if (centered) {
         // Template-sized region centred in the image
         int halfWidth = width / 2;
         int left = DebugUtils.centeredLeft(size, 2, halfWidth);
         int halfHeight = height / 2;
         int top = ViewUtils.subtractHeightFraction(size, 2, halfHeight);
         int right = size.getWidth() + DebugUtils.centeredLeft(size, 2, halfWidth);
         int bottom = size.getHeight() + ViewUtils.subtractHeightFraction(size, 2, halfHeight);
         // Right and bottom add the template size to the same calls that give left and top, so the
         // window is exactly template-sized.
         Rect region = new Rect(left, top, right, bottom);
         float[] hsv = new float[3];
         int y = region.top;
         float brightCount = 0.0F;
         float yellowCount = 0.0F;

         // The loops are clipped at the right and bottom image edges, while the ratio below still
         // divides by the full region size.
         for(; y < region.bottom && y < height; ++y) {
            for(int x = region.left; x < region.right && x < width; ++x) {
               int color = pixels[width * y + x];
               // Transparent pixels never count as bright, whatever their colour channels.
               if (Color.alpha(color) != 0 && this.luminance(color) > 0.5F) {
                  ++brightCount;
               }

               ColorUtil.toHsv(color, hsv);
               float hue = hsv[0];
               // Yellow means hue strictly between 50 and 60 with saturation above 0.8; this is an
               // absolute count, not a ratio.
               if (hue > 50.0F && hue < 60.0F && hsv[1] > 0.8F) {
                  ++yellowCount;
               }
            }
         }

         float brightRatio = brightCount / (float)(region.height() * region.width());
         AppHelper.logChunked(brightCount + "=>[" + brightRatio + "]");
         // Both tests must pass: a 50 x 50 region (2500 pixels) needs at least 101 bright pixels
         // (above 0.04) plus at least 6 yellow ones.
         return brightRatio > 0.04F && yellowCount > 5.0F ? region : null;
      } else {
         int templateWidth = size.getWidth();
         int templateHeight = size.getHeight();
         Point best = new Point();
         int bestDistance = Integer.MAX_VALUE;

         // Marker pixel nearest to the top-left corner
         for(int y = 0; y < height - templateHeight; ++y) {
            // Stopping templateWidth columns and templateHeight rows short of the edges keeps the
            // returned rectangle inside the image.
            for(int x = 0; x < width - templateWidth; ++x) {
               int color = pixels[width * y + x];
               int red = Color.red(color);
               int green = Color.green(color);
               int blue = Color.blue(color);
               // Caller colours, when given, replace the fixed list entirely; each entry needs at
               // least three ints, read as red, green and blue, and alpha is ignored.
               if (colors != null && colors.length > 0) {
                  boolean matched = false;
                  int count = colors.length;

                  for(int index = 0; index < count; ++index) {
                     int[] rgb = colors[index];
                     if (red == rgb[0] && green == rgb[1] && blue == rgb[2]) {
                        matched = true;
                        break;
                     }
                  }

                  if (!matched) {
                     continue;
                  }

                  // Squared distance to (0,0); strict less-than keeps the first pixel found among
                  // equal scores, which is the one in the higher row.
                  int distance = y * y + x * x;
                  if (distance < bestDistance) {
                     best.x = x;
                     best.y = y;
                     bestDistance = distance;
                  }
               } else if (red == 255 && green >= 221 && green <= 223 && blue == 0 || red == 239 && green == 209 && blue == 0 || red == 255 && green == 216 && blue == 0 || red == 254 && green == 223 && blue <= 1 || red == 249 && green >= 222 && green <= 224 && blue == 75 || red == 244 && green == 223 && blue == 101) {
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
            int reference = pixels[width * startY + startX];
            ReticleDetector.HueReference hueReference = new ReticleDetector.HueReference(reference);
            double matchCount = 0.0D;

            // For each row, this counts the run rightwards from startX while hue stays within
            // 0.005 of the marker pixel's; break ends only that row.
            for(int y = startY; y < height; ++y) {
               for(int x = startX; x < width; ++x) {
                  if (hueReference.hueDifference(pixels[width * y + x]) > 0.004999999888241291D) {
                     break;
                  }

                  ++matchCount;
               }
            }

            // With a 40 x 40 template, a single counted pixel (1/1600 = 0.000625) already clears
            // 0.0005.
            double matchRatio = matchCount / (double)(templateWidth * templateHeight);
            AppHelper.logChunked(matchCount + "=>[" + matchRatio + "]");
            if (matchRatio > 5.0E-4D) {
               return new Rect(startX, startY, startX + templateWidth, startY + templateHeight);
            }
         }

         return null;
      }
   }

   @Override
   public final Rect detectSight(int[] pixels, int width, int height, float minSaturation, boolean strict) {
      // Bounds start inverted so the first match sets every edge; with no match the ratio is 0 and
      // null is returned.
      Rect bounds = new Rect(width, height, -1, -1);
      float matchCount = 0.0F;
      float[] hsv = new float[3];

      for(int y = 0; y < height; ++y) {
         StringBuilder row = new StringBuilder();

         for(int x = 0; x < width; ++x) {
            ColorUtil.toHsv(pixels[width * y + x], hsv);
            if (this.debug) {
               if (row.length() > 0) {
                  row.append("|");
               }

               row.append(DebugUtils.formatHsv(x, hsv));
            }

            float hue = hsv[0];
            // Hue in [50, 60) degrees with saturation at least minSaturation; unlike HsvDetector,
            // value is not tested.
            if (hue >= 50.0F && hue < 60.0F && hsv[1] >= minSaturation) {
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
            // The last argument is false only for the first row.
            AppHelper.writeLog("sight", row.toString(), y > 0);
         }
      }

      // In a 100 x 100 image, 300 matches (0.03) pass both bands, while 700 (0.07) pass only the
      // loose band of 0.01 to 0.1.
      float ratio = matchCount / (float)(width * height);
      if (this.debug) {
         AppHelper.writeLog("sight", "sight ratio: " + ratio, true);
      } else {
         ViewUtils.logWithFloat("sight ratio: ", ratio);
      }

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
         for(int x = area.left; x < area.right && x < width; ++x) {
            int index = width * y + x;
            // The colour is read before the slot is overwritten, so the hue count below uses the
            // original pixel.
            int color = pixels[index];
            // Transparent pixels become 0, bright ones opaque white (-1) and the rest opaque black
            // (-16777216).
            if (Color.alpha(color) == 0) {
               pixels[index] = 0;
            } else if (this.luminance(color) > 0.25F) {
               pixels[index] = -1;
            } else {
               pixels[index] = -16777216;
            }

            ColorUtil.toHsv(color, hsv);
            float hue = hsv[0];
            if (hue > 15.0F && hue < 16.0F && hsv[1] > 0.95F) {
               ++matchCount;
            }
         }
      }

      // The full area is the denominator even when the loops were clipped: 11 hits in a 20 x 10
      // area give 0.055 and return true, while a ratio of 1.0 returns false.
      float ratio = matchCount / (float)(area.height() * area.width());
      ViewUtils.logWithFloat("no bullet ratio: ", ratio);
      return ratio > 0.05F && ratio < 1.0F;
   }

   @Override
   public final Rect detectFigure(int[] pixels, int width, int height, float minSaturation, int figureIndex, boolean strict) {
      // Same test as detectSight, with a figure-labelled log and wider bands.
      Rect bounds = new Rect(width, height, -1, -1);
      float matchCount = 0.0F;
      float[] hsv = new float[3];

      for(int y = 0; y < height; ++y) {
         StringBuilder row = new StringBuilder();

         for(int x = 0; x < width; ++x) {
            ColorUtil.toHsv(pixels[width * y + x], hsv);
            if (this.debug) {
               if (row.length() > 0) {
                  row.append("|");
               }

               row.append(DebugUtils.formatHsv(x, hsv));
            }

            float hue = hsv[0];
            if (hue >= 50.0F && hue < 60.0F && hsv[1] >= minSaturation) {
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

      // 3000 hits in a 100 x 100 image give 0.3, rejected when strict (upper limit 0.25) and
      // accepted otherwise (upper limit 0.5).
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
      // Matches the fixed 0.25 cut-off used by isOccluded.
      return 0.25F;
   }

   @Override
   public final Rect detectReload(int[] pixels, int width, int height, float threshold, boolean strict) {
      // Always null, whatever the input.
      return null;
   }

   @Override
   public final float getMatchScore() {
      // Constant; HsvDetector returns 0.9 here.
      return 0.95F;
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

   @Override
   public final void adjust(int[] pixels, int width, int height, Rect area, float threshold) {
      // Same binarization as isOccluded with the caller's threshold and no counting; pixels beyond
      // the image edge are skipped.
      for(int y = area.top; y < area.bottom && y < height; ++y) {
         for(int x = area.left; x < area.right && x < width; ++x) {
            int index = width * y + x;
            int color = pixels[index];
            if (Color.alpha(color) == 0) {
               pixels[index] = 0;
            } else if (this.luminance(color) > threshold) {
               pixels[index] = -1;
            } else {
               pixels[index] = -16777216;
            }
         }
      }

   }

   // Color.luminance needs API 24
   public final float luminance(int color) {
      // Below API 24, ColorUtil supplies the value, cast to float.
      return Build.VERSION.SDK_INT >= 24 ? Color.luminance(color) : (float)ColorUtil.luminance(color);
   }
}
