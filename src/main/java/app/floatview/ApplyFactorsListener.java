/*
 * Runs when the factor dialog's apply button is pressed and writes the squat and voldemort seek
 * bar values from FactorDialogClickListener to the panel's current weapon. It commits and resyncs
 * the panel only if either setter reports a change.
 */
package app.floatview;

import android.content.DialogInterface;

import com.ixvivel.game.device.WeaponDetectorClient;

public final class ApplyFactorsListener implements DialogInterface.OnClickListener {
  public final FactorDialogClickListener clickListener;

  public ApplyFactorsListener(FactorDialogClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    boolean changed = false;
    WeaponDetectorClient client = clickListener.client;
    WeaponIntensityPanel panel = clickListener.panel;
    int weaponIndex = panel.weaponIndex;
    // The non-short-circuit |= makes both setters run even when the first one already reports a
    // change; a progress of 80 becomes a factor of 0.8.
    changed |=
        client.setSquatFactor(
            weaponIndex, (float) clickListener.squatFactor.getValue() / 100f, -1, -1, -1, -1);
    changed |=
        client.setVoldemortFactor(
            weaponIndex, (float) clickListener.voldemortFactor.getValue() / 100f, -1, -1, -1, -1);
    if (changed) {
      client.commitChanges();
      panel.syncWeaponConfig();
    }
  }
}
