package app.floatview;

import android.view.View;
import android.widget.TextView;

/**
 * The detection's "continue" button: looks for the connect port again, for another five seconds,
 * after which the timeout task gives the port pad again.
 */
public final class ResendCodeListener implements View.OnClickListener {
    public final View detectingLayout;
    public final View continueLayout;
    public final TextView activateButton;
    public final ActivationGuideView guideView;
    public final PortTimeoutTask timeoutTask;

    public ResendCodeListener(View detectingLayout, View continueLayout, TextView activateButton,
            ActivationGuideView guideView, PortTimeoutTask timeoutTask) {
        this.detectingLayout = detectingLayout;
        this.continueLayout = continueLayout;
        this.activateButton = activateButton;
        this.guideView = guideView;
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void onClick(View view) {
        detectingLayout.setVisibility(View.VISIBLE);
        continueLayout.setVisibility(View.GONE);
        guideView.connectDiscoverer.stopDiscovery();
        guideView.connectDiscoverer.startDiscovery();
        activateButton.removeCallbacks(timeoutTask);
        activateButton.postDelayed(timeoutTask, 5 * 1000);
    }
}
