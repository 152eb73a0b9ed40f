/*
 * Handles taps on the auto-upgrade setting, with the guarded direction the reverse of allow-bond:
 * switching off is the one that needs confirming. In that dialog, OK runs
 * AutoUpgradeConfirmListener and cancel runs AutoUpgradeDismissListener. Both paths negate
 * "allow_upgrade" in the preferences and recolour the text view: colorAccent when on, lib_color_9
 * when off.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.util.GameSettings;

public final class AutoUpgradeClickListener implements View.OnClickListener {
    public final BaseOverlay overlay;
    public final GameSettings settings;
    public final TextView textView;
    public final Resources resources;

    public AutoUpgradeClickListener(BaseOverlay overlay, GameSettings settings, TextView textView,
                             Resources resources) {
        this.overlay = overlay;
        this.settings = settings;
        this.textView = textView;
        this.resources = resources;
    }

    @Override
    public void onClick(View v) {
        // turning auto upgrade off needs a confirmation
        if (settings.isAllowUpgrade()) {
            AlertDialog dialog = new AlertDialog.Builder(overlay.context)
                    .setTitle(R.string.auto_upgrade_confirm)
                    .setPositiveButton(android.R.string.ok, new AutoUpgradeConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, new AutoUpgradeDismissListener())
                    .create();
            // The window is adjusted after create() and before show(), so the dialog appears with
            // it already set.
            androidx.activity.result.DebugUtils.setOverlayWindowType(dialog.getWindow());
            dialog.show();

        } else {
            // Turning it on needs no confirmation. This branch and
            // AutoUpgradeConfirmListener.onClick perform the same write and recolour, so keep them
            // in step.
            settings.preferences.edit().putBoolean("allow_upgrade", !settings.isAllowUpgrade()).apply();
            textView.setTextColor(resources.getColor(settings.isAllowUpgrade()
                    ? R.color.colorAccent : R.color.lib_color_9));
        }
    }
}
