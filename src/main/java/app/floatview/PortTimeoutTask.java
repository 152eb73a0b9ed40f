package app.floatview;

import android.view.View;

import com.miracletek.game.R;

/**
 * Runs when the connect port was not discovered in time: the detection shows its "continue"
 * button and the port pad is shown, so the user can type the port from the wireless-debugging
 * screen; replies from the notification then go to the port field.
 */
public final class PortTimeoutTask implements Runnable {
    public final ActivationGuideView guideView;
    public final View detectLayout;
    public final View inputPortLayout;
    public final View detectingLayout;
    public final View continueLayout;

    public PortTimeoutTask(ActivationGuideView guideView, View detectLayout, View inputPortLayout,
            View detectingLayout, View continueLayout) {
        this.guideView = guideView;
        this.detectLayout = detectLayout;
        this.inputPortLayout = inputPortLayout;
        this.detectingLayout = detectingLayout;
        this.continueLayout = continueLayout;
    }

    @Override
    public void run() {
        detectLayout.setVisibility(View.VISIBLE);
        detectingLayout.setVisibility(View.GONE);
        continueLayout.setVisibility(View.VISIBLE);
        inputPortLayout.setVisibility(View.VISIBLE);
        guideView.inputTarget = 0;
        guideView.remoteInputTitle = guideView.context.getString(R.string.adb_guide_input_port);
        guideView.sendStatusBroadcast();
    }
}
