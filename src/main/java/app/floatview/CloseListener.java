package app.floatview;

import android.view.View;

public final class CloseListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        OverlayManager assistEditSession = OverlayManager.miniInfoView();
        if (assistEditSession.calibrateView != null) {
            assistEditSession.removeView(assistEditSession.calibrateView);
            assistEditSession.calibrateView = null;
        }
    }
}
