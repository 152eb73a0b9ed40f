/*
 * Resolves the color_identify colour resource to an ARGB int through the given context.
 */
package app.detect;

import android.content.Context;

import com.miracletek.game.R;

public final class ColorResources {
   public static int getIdentifyColor(Context context) {
      return context.getColor(R.color.color_identify);
   }
}
