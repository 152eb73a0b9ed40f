package app.floatview;

import android.view.View;
import android.widget.TextView;

import com.ixvivel.game.device.DeviceInfo;
import com.miracletek.game.R;

import io.vallelia.adb.NsdDiscoverer;

/**
 * Receives the wireless-debugging connect port found by the guide's mDNS discovery of
 * "_adb-tls-connect._tcp". The port is kept in DeviceInfo (as RaApplication's discovery does), the
 * port detection is ended and the guide moves on to the pairing-code pad, whose pairing port is
 * discovered from then on.
 */
public final class AdbPortCallback implements NsdDiscoverer.PortCallback {
    public final View detectLayout;
    public final View contentLayout;
    public final TextView activateButton;
    public final ActivationGuideView guideView;
    public final PortTimeoutTask timeoutTask;

    public AdbPortCallback(View detectLayout, View contentLayout, TextView activateButton,
            ActivationGuideView guideView, PortTimeoutTask timeoutTask) {
        this.detectLayout = detectLayout;
        this.contentLayout = contentLayout;
        this.activateButton = activateButton;
        this.guideView = guideView;
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void onPortReady(int port) {
        // -1: announced by this device but nothing accepted a connection on it
        if (port <= 0) {
            return;
        }
        DeviceInfo.getInstance().adbPort = port;
        guideView.handler.post(() -> {
            activateButton.removeCallbacks(timeoutTask);
            guideView.connectDiscoverer.stopDiscovery();
            detectLayout.setVisibility(View.GONE);
            guideView.findViewById(R.id.ll_input_adb_port).setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            PortConfirmListener.showCodePad(guideView);
        });
    }
}
