package app.floatview;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.miracletek.game.R;

public final class ResetListener implements View.OnClickListener {
    public final SightCalibrateView deviceHub;
    public final String configName;
    public final int mode;
    public final TextView valueView;

    @Override
    public void onClick(View v) {
        AlertDialog dialog = new AlertDialog.Builder(deviceHub.context, 4)
                .setTitle(R.string.reset)
                .setMessage(R.string.reset_sight_switcher_confirm)
                .setPositiveButton(R.string.reset, new ResetConfirmListener(this))
                .setNegativeButton(R.string.cancel, new NoOpDismissListener())
                .create();

        Window window = dialog.getWindow();
        if (window != null)
            androidx.activity.result.DebugUtils.setOverlayWindowType(window);

        app.ui.ViewUtils.showDialog(dialog);
    }

    public ResetListener(SightCalibrateView deviceHub, String configName, int mode, TextView valueView) {
        this.deviceHub = deviceHub;
        this.configName = configName;
        this.mode = mode;
        this.valueView = valueView;
    }
}
