package app.floatview;

import android.view.View;
import android.widget.TextView;

import io.vallelia.adb.NsdDiscoverer;

/**
 * Receives the wireless-debugging pairing port found by the guide's mDNS discovery of
 * "_adb-tls-pairing._tcp" (it is announced while "Pair device with pairing code" is open) and
 * keeps it for PairButtonListener. The activate button is shown once a reachable port is known.
 */
public final class PortResultCallback implements NsdDiscoverer.PortCallback {
    public final ActivationGuideView guideView;
    public final TextView activateButton;
    public volatile int port = -1;

    public PortResultCallback(ActivationGuideView guideView, TextView activateButton) {
        this.guideView = guideView;
        this.activateButton = activateButton;
    }

    @Override
    public void onPortReady(int port) {
        // -1: announced by this device but nothing accepted a connection on it
        if (port <= 0) {
            return;
        }
        this.port = port;
        guideView.handler.post(() -> {
            if (!guideView.activationPending) {
                activateButton.setVisibility(View.VISIBLE);
            }
        });
    }
}
