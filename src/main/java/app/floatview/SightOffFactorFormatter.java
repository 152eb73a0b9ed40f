/*
 * Formats sight-off seek bar progress as a two-decimal factor in the default locale, so 125 shows
 * as 1.25, and ignores value changes.
 */
package app.floatview;

import java.util.Locale;

public final class SightOffFactorFormatter implements SeekBarRow.ValueListener {
  public SightOffFactorFormatter() {}

  @Override
  public final void onValueChanged(int progress, int max) {}

  @Override
  public final String formatValue(int progress) {
    return String.format(Locale.getDefault(), "%.2f", progress / 100f);
  }
}
