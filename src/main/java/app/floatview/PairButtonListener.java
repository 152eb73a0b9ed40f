package app.floatview;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivel.game.device.AdbManager;
import com.ixvivel.game.device.DeviceInfo;
import com.miracletek.game.R;

import app.ui.ToastHelper;

/**
 * The activate button under the pairing-code pad: pairs with wireless debugging on the discovered
 * pairing port using the typed code, then connects to the connect port and runs the command that
 * starts the input server (AdbManager). The work runs on a thread of its own; the progress bar
 * stands in for the button meanwhile. The input server announces itself by INPUT_SERVER_STARTED.
 */
public final class PairButtonListener implements View.OnClickListener {
    public final ActivationGuideView guideView;
    public final TextView activateButton;
    public final View progressBar;
    public final EditText codeView;
    public Thread worker;

    public PairButtonListener(ActivationGuideView guideView, TextView activateButton, View progressBar, EditText codeView) {
        this.guideView = guideView;
        this.activateButton = activateButton;
        this.progressBar = progressBar;
        this.codeView = codeView;
    }

    @Override
    public void onClick(View view) {
        if (guideView.activationPending) {
            return;
        }
        final String code = codeView.getText().toString().trim();
        final int pairingPort = ((PortResultCallback) guideView.portDiscoverer.callback).port;
        final DeviceInfo deviceInfo = DeviceInfo.getInstance();
        final int adbPort = deviceInfo.adbPort;
        final int serverPort = deviceInfo.serverPort;
        if (code.isEmpty() || pairingPort <= 0 || adbPort <= 0) {
            return;
        }
        guideView.activationPending = true;
        activateButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        final AdbManager manager = AdbManager.getInstance(guideView.context);
        worker = new Thread(() -> {
            int result;
            if (!manager.pair(pairingPort, code)) {
                result = R.string.adb_guide_pair_failed;
            } else {
                AdbManager.AdbActivateThread thread = manager.activate(adbPort, serverPort);
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                result = thread.success ? R.string.device_active_guide_done : R.string.adb_guide_activate_failed;
            }
            final int message = result;
            guideView.handler.post(() -> {
                guideView.activationPending = false;
                progressBar.setVisibility(View.INVISIBLE);
                activateButton.setVisibility(View.VISIBLE);
                String text = guideView.context.getString(message);
                if (message == R.string.device_active_guide_done) {
                    codeView.setText("");
                    ToastHelper.makeSuccessToast(guideView.context, text, true).show();
                } else {
                    ToastHelper.makeErrorToast(guideView.context, text, true).show();
                }
            });
        }, "PairButtonListener");
        worker.start();
    }
}
