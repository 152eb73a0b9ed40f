/*
 * Opens a dialog for the current weapon's squat and voldemort factors, built from two SeekBarRow
 * controls whose values are in hundredths. The rows are stored in fields so that
 * SquatFactorListener and VoldemortFactorListener can read both values when refreshing the summary
 * text. ApplyFactorsListener reads the same fields when apply is pressed. Cancel discards the
 * edits; only apply writes them through the client.
 */
package app.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;

public final class FactorDialogClickListener implements View.OnClickListener {
  public final WeaponIntensityPanel panel;
  public final WeaponDetectorClient client;

  /**
   * Assigned on each click and null until the dialog has been opened once.
   */
  public SeekBarRow squatFactor;
  public SeekBarRow voldemortFactor;

  public FactorDialogClickListener(WeaponIntensityPanel panel, WeaponDetectorClient client) {
    this.panel = panel;
    this.client = client;
  }

  @Override
  public final void onClick(View v) {
    WeaponIntensityPanel panel = this.panel;

    LayoutInflater inflater = LayoutInflater.from(panel.context);
    View view = inflater.inflate(R.layout.edit_squat_voldemort_factors, null);
    TextView figureText = view.findViewById(R.id.figure_factor_weapon);

    WeaponDetectorClient client = this.client;
    int figureValue = client.getFigureValue(panel.weaponIndex);
    // The third argument is the client's default squat factor times 200, and the fourth is the
    // weapon's current factor times 100; a default of 1.0 and a current 0.75 give 200 and 75.
    squatFactor =
        new SeekBarRow(
            view.findViewById(R.id.squat_seekbar),
            0,
            (int) (client.squatFactor * 200f),
            (int)
                (client.getSquatFactor(panel.weaponIndex, -1, -1, -1, -1)
                    * 100f),
            0,
            new SquatFactorListener(this, figureText, figureValue));
    voldemortFactor =
        new SeekBarRow(
            view.findViewById(R.id.voldemort_seekbar),
            0,
            (int) (client.voldemortFactor * 200f),
            (int)
                (client.getVoldemortFactor(panel.weaponIndex, -1, -1, -1, -1)
                    * 100f),
            0,
            new VoldemortFactorListener(
                this, figureText, figureValue));

    Context ctx = panel.context;
    AlertDialog d =
        new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
            .setTitle(R.string.intensity_squat_voldemort)
            .setPositiveButton(R.string.apply, new ApplyFactorsListener(this))
            .setNegativeButton(android.R.string.cancel, null)
            .create();

    // The layout, titles and summary text are filled in only when the dialog has a window.
    Window window = d.getWindow();
    if (window != null) {
      androidx.activity.result.DebugUtils.setOverlayWindowType(window);
      d.setView(view, 0, 0, 0, 0);

      ((TextView) view.findViewById(R.id.squat_factor_title))
          .setText(ctx.getString(R.string.intensity_squat_factor_title, client.squatFactor));
      ((TextView) view.findViewById(R.id.voldemort_factor_title))
          .setText(
              ctx.getString(R.string.intensity_voldemort_factor_title, client.voldemortFactor));

      // The initial summary uses the same formula as the two value listeners: progress 80 with a
      // figure value of 50 gives 80*50/100 = 40, truncated toward zero.
      int newSquat = (int) (squatFactor.getValue() * figureValue / 100f);
      int newVoldemort = (int) (voldemortFactor.getValue() * figureValue / 100f);
      figureText.setText(Html.fromHtml(ctx.getString(R.string.intensity_figure_factor_weapon,
              client.getWeaponName(panel.weaponIndex),
              figureValue,
              newSquat,
              newVoldemort)));
    }
    app.ui.ViewUtils.showDialog(d);
  }
}
