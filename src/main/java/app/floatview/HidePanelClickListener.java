/*
 * Hides the overlay of the mini info view from OverlayManager when clicked.
 */
package app.floatview;

import android.view.View;

public final class HidePanelClickListener implements View.OnClickListener {
  @Override
  public final void onClick(View v) {
    OverlayManager.miniInfoView().setOverlayVisible(false);
  }
}
