/*
 * Formats the squat seek bar in hundredths. On each change it rebuilds the factor dialog's HTML
 * summary from the current squat and voldemort rows. It reads both rows through the shared
 * FactorDialogClickListener, so it depends on both of that listener's row fields.
 */
package app.floatview;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.miracletek.game.R;

import java.util.Locale;

public final class SquatFactorListener implements SeekBarRow.ValueListener {
  public final FactorDialogClickListener clickListener;
  public final TextView figureText;
  public final int figureValue;

  public SquatFactorListener(
      FactorDialogClickListener clickListener, TextView figureText, int figureValue) {
    this.clickListener = clickListener;
    this.figureText = figureText;
    this.figureValue = figureValue;
  }

  @Override
  public final String formatValue(int progress) {
    return String.format(Locale.getDefault(), "%.2f", progress / 100f);
  }

  @Override
  public final void onValueChanged(int progress, int max) {
    WeaponIntensityPanel panel = clickListener.panel;
    Context ctx = panel.context;
    // figureValue is captured when the dialog opens; progress 150 with a figure value of 40 gives
    // 150*40/100 = 60.
    int newSquat = (int) (clickListener.squatFactor.getValue() * figureValue / 100f);
    int newVoldemort = (int) (clickListener.voldemortFactor.getValue() * figureValue / 100f);
    Spanned html = Html.fromHtml(ctx.getString(R.string.intensity_figure_factor_weapon,
            clickListener.client.getWeaponName(panel.weaponIndex),
            figureValue,
            newSquat,
            newVoldemort));
    figureText.setText(html);
  }
}
