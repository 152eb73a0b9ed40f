/*
 * Callback for a finished upload that always dismisses the progress dialog, then either stores the
 * uploaded config under the returned hash and reloads the remote list or reports the failure in a
 * toast.
 */
package app.settings;

import app.ui.ToastHelper;

import com.miracletek.game.R;
import com.ixvivel.game.about.MyPrivateActivity;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;

public final class UploadResultHandlerM implements GameConfig.ConfigCallback {

    public final MyPrivateActivity activity;
    public final AccountManager.ConfigItem config;
    public final String name;

    public UploadResultHandlerM(final MyPrivateActivity activity, final AccountManager.ConfigItem config, final String name) {
        this.activity = activity;
        this.config = config;
        this.name = name;
    }

    @Override
    public void onResult(String hashValue, boolean success) {
        final MyPrivateActivity activity = this.activity;
        activity.progressDialog.dismiss();
        final AccountManager.ConfigItem config = this.config;
        if (success) {
            // This matches the C handler except for the type string passed fourth. The time is
            // integer seconds, so 12999 ms becomes 12, and the constructor's name goes into the
            // slot after locked.
            AccountManager.getInstance().addConfig(new AccountManager.ConfigItem(config.packageName, config.appName, config.deviceName, "m", config.name, "", "", "", 1, hashValue, System.currentTimeMillis() / 1000, 0, 0, config.locked, name, false));
            MyPrivateActivity.refreshRemoteList(activity);
        } else {
            ToastHelper.makeErrorToast(activity, activity.getString(R.string.config_upload_failed, config.name), false).show();
        }
    }
}
