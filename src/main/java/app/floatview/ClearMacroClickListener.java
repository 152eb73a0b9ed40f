/*
 * Takes the shared overlay's mouse panel off screen if one is showing, then drops the device state
 * held in the owning panel's state.
 */
package app.floatview;

import android.view.View;

public final class ClearMacroClickListener implements View.OnClickListener {
    public final MacroPropertyPanel owner;

    public ClearMacroClickListener(MacroPropertyPanel floatMappingView) {
        this.owner = floatMappingView;
    }

    @Override
    public final void onClick(View view) {
        OverlayManager overlayManagerMiniInfoView = OverlayManager.miniInfoView();
        MacroPropertyPanel floatMappingView = overlayManagerMiniInfoView.mouseView;
        if (floatMappingView != null) {
            overlayManagerMiniInfoView.removeView(floatMappingView);
            overlayManagerMiniInfoView.mouseView = null;
        }
        // This runs even when no panel was showing, so every click clears the device state.
        this.owner.state.deviceState = null;
    }
}
