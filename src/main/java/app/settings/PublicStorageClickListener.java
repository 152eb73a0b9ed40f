/*
 * Handles taps on the "public_storage_on_android_data" setting. Turning it on first asks through a
 * titled message dialog whose OK runs PublicStorageConfirmListener, while turning it off is
 * immediate. Both paths negate the stored flag, recolour the text view and then call
 * AppStorage.init with the application context.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.GameSettings;

public final class PublicStorageClickListener implements View.OnClickListener {
    public final BaseOverlay overlay;
    public final GameSettings settings;
    public final TextView textView;
    public final Resources resources;

    public PublicStorageClickListener(BaseOverlay overlay, GameSettings settings, TextView textView,
                               Resources resources) {
        this.overlay = overlay;
        this.settings = settings;
        this.textView = textView;
        this.resources = resources;
    }

    @Override
    public void onClick(View v) {
        // Cancel goes to PublicStorageDismissListener, which only dismisses the dialog, so the
        // flag stays off.
        if (!settings.usePublicStorageOnAndroidData()) {
            AlertDialog dialog = new AlertDialog.Builder(overlay.context).setTitle(R.string.public_storage_on_android_data_confirm_title)
                    .setMessage(R.string.public_storage_on_android_data_confirm)
                    .setPositiveButton(android.R.string.ok,
                            new PublicStorageConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel,
                            new PublicStorageDismissListener())
                    .create();
            androidx.activity.result.DebugUtils.setOverlayWindowType(dialog.getWindow());
            dialog.show();

        } else {
            // These are the same steps as PublicStorageConfirmListener.onClick, so change both
            // together.
            settings.preferences.edit().putBoolean("public_storage_on_android_data",
                    !settings.usePublicStorageOnAndroidData()).apply();
            textView.setTextColor(resources.getColor(settings.usePublicStorageOnAndroidData()
                    ? R.color.colorAccent : R.color.lib_color_9));
            // init runs after the write and receives the application context rather than the
            // overlay's own context.
            AppStorage.getInstance().init(overlay.context.getApplicationContext());
        }
    }
}
