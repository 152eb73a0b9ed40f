package app.floatview;

import android.view.View;
import android.widget.EditText;

import com.ixvivel.game.device.DeviceInfo;
import com.miracletek.game.R;

import app.ui.ToastHelper;

/**
 * The port pad's confirm button: takes the typed wireless-debugging port as the connect port and
 * moves on to the pairing-code pad, whose pairing port is discovered from then on.
 */
public final class PortConfirmListener implements View.OnClickListener {
    public final ActivationGuideView guideView;
    public final EditText portView;
    public final View inputPortLayout;
    public final View contentLayout;

    public PortConfirmListener(ActivationGuideView guideView, EditText portView, View inputPortLayout, View contentLayout) {
        this.guideView = guideView;
        this.portView = portView;
        this.inputPortLayout = inputPortLayout;
        this.contentLayout = contentLayout;
    }

    @Override
    public void onClick(View view) {
        int port;
        try {
            port = Integer.parseInt(portView.getText().toString().trim());
        } catch (NumberFormatException e) {
            port = -1;
        }
        if (port <= 0 || port > 65535) {
            ToastHelper.makeErrorToast(guideView.context, guideView.context.getString(R.string.adb_guide_port_invalid), false).show();
            return;
        }
        DeviceInfo.getInstance().adbPort = port;
        guideView.connectDiscoverer.stopDiscovery();
        guideView.findViewById(R.id.rl_detect_adb_port).setVisibility(View.GONE);
        inputPortLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        showCodePad(guideView);
    }

    /** Switches the guide to the pairing-code field: notification replies go there from now on. */
    public static void showCodePad(ActivationGuideView guideView) {
        guideView.inputTarget = 1;
        guideView.remoteInputTitle = guideView.context.getString(R.string.adb_guide_input_pairing_code);
        guideView.portDiscoverer.startDiscovery();
        guideView.sendStatusBroadcast();
    }
}
