package app.floatview;

import android.view.View;

public final class CloseListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        AssistEditSession assistEditSession = AssistEditSession.miniInfoView();
        if (assistEditSession.calibrateView != null) {
            assistEditSession.hideCalibrateView(assistEditSession.calibrateView);
            assistEditSession.calibrateView = null;
        }
    }
}
