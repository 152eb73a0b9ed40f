/*
 * Makes the overlay of the mini info view from OverlayManager visible when clicked.
 */
package app.floatview;

import android.view.View;

public final class ShowPanelClickListener implements View.OnClickListener {
  @Override
  public final void onClick(View v) {
    OverlayManager.miniInfoView().setOverlayVisible(true);
  }
}
