/*
 * OK handler of the public-storage confirm dialog. It negates the stored flag, which the dialog
 * only offers while it is off, and recolours the text view. It then re-runs AppStorage.init with
 * the application context once the new value is written.
 */
package app.settings;

import android.content.DialogInterface;

import com.miracletek.game.R;
import com.ixvivel.game.util.AppStorage;

public final class PublicStorageConfirmListener implements DialogInterface.OnClickListener {
    public final PublicStorageClickListener listener;

    public PublicStorageConfirmListener(PublicStorageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.settings.preferences.edit().putBoolean("public_storage_on_android_data",
                !listener.settings.usePublicStorageOnAndroidData()).apply();
        listener.textView.setTextColor(listener.resources.getColor(listener.settings
                .usePublicStorageOnAndroidData() ? R.color.colorAccent : R.color.lib_color_9));
        AppStorage.getInstance().init(listener.overlay.context.getApplicationContext());
    }
}
