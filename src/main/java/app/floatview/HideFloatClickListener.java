/*
 * Click handler that hides the floating overlay by calling OverlayManager.setShown(false),
 * whatever view it is attached to.
 */
package app.floatview;

import android.view.View;

public final class HideFloatClickListener implements View.OnClickListener {

    public HideFloatClickListener() {
    }

    @Override
    public void onClick(View v) {
        OverlayManager om = OverlayManager.getInstance();
        om.setShown(false);
    }
}
