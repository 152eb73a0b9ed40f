/*
 * Switches the import dialog to interactive mode. It dismisses the dialog and applies the same
 * bound-device check as the apply buttons. It then closes the import panel and opens an
 * IntensityImportView2 overlay carrying the current flags, selected weapon ids and intensity. The
 * overlay and its layout params are stored on OverlayManager, so this listener adds no second
 * interactive view while that reference is set.
 */
package app.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;

public final class InteractiveModeListener implements View.OnClickListener {
    public final ImportClickListener parent;
    public final AlertDialog dialog;

    public InteractiveModeListener(ImportClickListener parent, AlertDialog dialog) {
        super();
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so if the device check below fails, only the warning
        // remains on screen.
        dialog.dismiss();

        if (parent.intensity.locked == 1 && !TextUtils.isEmpty(parent.intensity.boundAddress)) {
            Device d = Device.getInstance();
            Device.DeviceEntry device = d.findEntryByAddress(parent.intensity.boundAddress);
            // The bound device must be found, connected and not marked unbound; otherwise nothing
            // is opened.
            if (device == null || !d.isStateConnected(device.id) || device.unbound) {
                AlertDialog alertDialog = new AlertDialog.Builder(parent.adapter.outerView().context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setTitle(R.string.apply_with_bound_address_warning)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                Window window = alertDialog.getWindow();
                if (window != null) {
                    androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                }
                app.ui.ViewUtils.showDialog(alertDialog);
                return;
            }
        }

        OverlayManager overlayManager = OverlayManager.getInstance();
        // The manager's interactive setting is switched off before the import panel is removed.
        overlayManager.setInteractive(false);
        IntensityImportView intensityView = overlayManager.importView;
        if (intensityView != null) {
            overlayManager.removeView(intensityView);
            overlayManager.importView = null;
        }
        Context context = parent.adapter.outerView().context;
        // When an interactive view already exists, the click only closes the dialog and the import
        // panel.
        if (overlayManager.interactiveImportView == null) {
            overlayManager.interactiveImportView = new IntensityImportView2(context, parent.intensityChecked, parent.adjustmentChecked, parent.figureChecked, parent.selectedWeaponIds, parent.intensity);
            // The params are built once and reused by later interactive views.
            if (overlayManager.interactiveImportParams == null) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                overlayManager.interactiveImportParams = params;
                params.format = PixelFormat.RGBA_8888;
                // The window is not focusable, wraps its content and sits at 10,10 from the
                // top-left corner. On API 28 and later it may also extend into the short-edge
                // display cutout.
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    (params).layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                params.type = OverlayManager.getWindowType();
                params.gravity = Gravity.TOP | Gravity.START;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.x = 10;
                params.y = 10;
            }
            // The view gets the same params object that is passed to addView.
            overlayManager.interactiveImportView.setParams(overlayManager.interactiveImportParams);
            overlayManager.addView(overlayManager.interactiveImportView, overlayManager.interactiveImportParams);
            overlayManager.refresh();
        }
    }
}
