package app.floatview;

import android.view.View;

import com.ixvivel.game.floatview.ConfigImportView;

public final class ClearViewClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        OverlayManager overlayManager = OverlayManager.miniInfoView();
        // Dismisses the pending import view, if any, with the panel window that holds it, and
        // clears it so repeat clicks do nothing.
        ConfigImportView pendingView2 = overlayManager.pendingView;
        if (null != pendingView2) {
            overlayManager.closePanel();
        }
    }
}
