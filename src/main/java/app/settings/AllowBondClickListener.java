/*
 * Handles taps on the allow-bond setting. Turning it on opens a confirm dialog whose OK button
 * runs AllowBondConfirmListener, while turning it off writes the flag at once. Both paths negate
 * "allow_bond" in the preferences and recolour the text view: colorAccent for on, lib_color_9 for
 * off.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.util.GameSettings;

public final class AllowBondClickListener implements View.OnClickListener {
    public final BaseOverlay overlay;
    public final GameSettings settings;
    public final TextView textView;
    public final Resources resources;

    public AllowBondClickListener(BaseOverlay overlay, GameSettings settings, TextView textView, Resources resources) {
        this.overlay = overlay;
        this.settings = settings;
        this.textView = textView;
        this.resources = resources;
    }

    @Override
    public void onClick(View v) {
        if (!settings.isAllowBond()) {
            AlertDialog dialog = new AlertDialog.Builder(overlay.context)
                    .setTitle(R.string.allow_bond_confirm)
                    .setPositiveButton(android.R.string.ok, new AllowBondConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, new app.floatview.NoOpDismissListener())
                    .create();
            // The window is taken after create(), once the dialog has one, and passed on before
            // show().
            androidx.activity.result.DebugUtils.setOverlayWindowType(dialog.getWindow());
            dialog.show();

        } else {
            // apply() updates the in-memory SharedPreferences at once, so the colour choice below
            // can read the new value straight after the write.
            settings.preferences.edit().putBoolean("allow_bond", !settings.isAllowBond()).apply();
            textView.setTextColor(resources.getColor(
                    settings.isAllowBond() ? R.color.colorAccent : R.color.lib_color_9
            ));
        }
    }
}
