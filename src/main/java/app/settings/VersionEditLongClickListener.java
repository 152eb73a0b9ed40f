package app.settings;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.miracletek.game.R;

/**
 * A long press on the version line asks for a version name; InputDialogListener (mode 0) then
 * prepares that version for download.
 */
public final class VersionEditLongClickListener implements View.OnLongClickListener {
    public final BaseOverlay.VersionPanel panel;

    public VersionEditLongClickListener(BaseOverlay.VersionPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onLongClick(View v) {
        EditText input = new EditText(panel.overlay.context);
        AlertDialog dialog = new AlertDialog.Builder(panel.overlay.context)
                .setTitle(R.string.fv_menu_version_input)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new InputDialogListener(this, input, 0))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        Window window = dialog.getWindow();
        if (window != null) {
            androidx.activity.result.DebugUtils.setOverlayWindowType(window);
        }
        dialog.show();
        return true;
    }
}
