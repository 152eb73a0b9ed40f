/*
 * Handles a click on the mouse property panel by broadcasting a result intent through the panel's
 * context, then taking the shared overlay's mouse panel off screen.
 */
package app.floatview;

import android.content.Intent;
import android.view.View;

public final class BroadcastResultClickListener implements View.OnClickListener {
    public final MacroPropertyPanel owner;

    public BroadcastResultClickListener(MacroPropertyPanel floatMappingView) {
        this.owner = floatMappingView;
    }

    @Override
    public final void onClick(View view) {
        this.owner.context.sendBroadcast(new Intent("com.ixvivel.game.floatview.FloatViewPropertyMouse.result"));
        OverlayManager overlayManagerMiniInfoView = OverlayManager.miniInfoView();
        MacroPropertyPanel floatMappingView = overlayManagerMiniInfoView.mouseView;
        // The null check makes a second click harmless once the panel is gone, and clearing
        // mouseView lets the next lookup see that no panel is showing.
        if (floatMappingView != null) {
            overlayManagerMiniInfoView.removeView(floatMappingView);
            overlayManagerMiniInfoView.mouseView = null;
        }
    }
}
