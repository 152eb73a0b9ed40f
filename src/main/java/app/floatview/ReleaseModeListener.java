/*
 * Sets the shared mode code to 3 when the release option is tapped, checking its icon and
 * unchecking the other two. Repeated taps in mode 3 do nothing.
 */
package app.floatview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public final class ReleaseModeListener implements View.OnClickListener {
   public final Drawable checkedIcon;
   public final Drawable uncheckedIcon;
   public final RelockView relockView;
   public final TextView pressView;
   public final TextView releaseView;
   public final TextView longPressView;

   /**
    * Takes the unchecked icon first, the same order as LongPressModeListener.
    */
   public ReleaseModeListener(Drawable uncheckedIcon, Drawable checkedIcon, TextView pressView, TextView releaseView, TextView longPressView, RelockView relockView) {
      this.relockView = relockView;
      this.pressView = pressView;
      this.uncheckedIcon = uncheckedIcon;
      this.releaseView = releaseView;
      this.checkedIcon = checkedIcon;
      this.longPressView = longPressView;
   }

   @Override
   public final void onClick(View view) {
      if (this.relockView.settings.columns != 3) {
         // Leaving long-press mode restores the width saved when it was entered
         if (this.relockView.settings.columns == 8 && this.relockView.settings.width == 0) {
            this.relockView.settings.width = this.relockView.savedWidth;
            this.relockView.seekBar.setProgress(this.relockView.settings.width);
            this.relockView.valueText.setText(String.format(Locale.getDefault(), "%.2f", this.relockView.settings.width / 1000.0F));
         }

         this.pressView.setCompoundDrawablesWithIntrinsicBounds(this.uncheckedIcon, null, null, null);
         this.releaseView.setCompoundDrawablesWithIntrinsicBounds(this.checkedIcon, null, null, null);
         this.longPressView.setCompoundDrawablesWithIntrinsicBounds(this.uncheckedIcon, null, null, null);
         // The code is written last, after the check above has read the previous mode.
         this.relockView.settings.columns = 3;
      }
   }
}
