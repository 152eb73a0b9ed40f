/*
 * Opens a confirmation dialog for removing one intensity row. Only the positive button performs
 * the deletion, through DeleteConfirmListener; the negative button just dismisses.
 */
package app.floatview;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;

public final class DeleteClickListener implements View.OnClickListener {
    public final IntensityImportView.IntensityAdapter adapter;
    public final WeaponDetectorClient.Intensity intensity;

    public DeleteClickListener(IntensityImportView.IntensityAdapter adapter, WeaponDetectorClient.Intensity intensity) {
        super();
        this.adapter = adapter;
        this.intensity = intensity;
    }

    @Override
    public void onClick(View v) {
        // The adapter and intensity are kept on this listener so DeleteConfirmListener can reach
        // both through its parent field.
        AlertDialog alertDialog = new AlertDialog.Builder(adapter.outerView().context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.warning)
                .setMessage(R.string.intensity_delete_confirm)
                .setPositiveButton(R.string.property_setting_macro_delete, new DeleteConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new NoOpDismissListener())
                .create();
        // getWindow can return null, so the overlay window type is set only when a window exists.
        Window window = alertDialog.getWindow();
        if (window != null) {
            androidx.activity.result.DebugUtils.setOverlayWindowType(window);
        }
        app.ui.ViewUtils.showDialog(alertDialog);
    }
}
