/*
 * Sets the shared mode code to 8 when the long-press option is tapped. It moves the checked icon
 * onto that option and forces the width to 0 on both the slider and its label. A tap while the
 * code is already 8 does nothing, so a second tap cannot save 0 over the remembered width.
 */
package app.floatview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public final class LongPressModeListener implements View.OnClickListener {
   public final Drawable checkedIcon;
   public final Drawable uncheckedIcon;
   public final RelockView relockView;
   public final TextView pressView;
   public final TextView releaseView;
   public final TextView longPressView;

   public LongPressModeListener(Drawable uncheckedIcon, Drawable checkedIcon, TextView pressView, TextView releaseView, TextView longPressView, RelockView relockView) {
      this.relockView = relockView;
      this.pressView = pressView;
      this.uncheckedIcon = uncheckedIcon;
      this.releaseView = releaseView;
      this.longPressView = longPressView;
      this.checkedIcon = checkedIcon;
   }

   @Override
   public final void onClick(View view) {
      if (this.relockView.settings.columns != 8) {
         // Remember the current width so another mode can restore it
         this.relockView.savedWidth = this.relockView.settings.width;
         this.relockView.settings.width = 0;
         // Moving the slider triggers RelockView's change listener, which writes the same 0 back
         // to width.
         this.relockView.seekBar.setProgress(this.relockView.settings.width);
         // Width is kept in thousandths and printed with two decimals, so this shows "0.00".
         this.relockView.valueText.setText(String.format(Locale.getDefault(), "%.2f", this.relockView.settings.width / 1000.0F));
         this.pressView.setCompoundDrawablesWithIntrinsicBounds(this.uncheckedIcon, null, null, null);
         this.releaseView.setCompoundDrawablesWithIntrinsicBounds(this.uncheckedIcon, null, null, null);
         this.longPressView.setCompoundDrawablesWithIntrinsicBounds(this.checkedIcon, null, null, null);
         this.relockView.settings.columns = 8;
      }
   }
}
