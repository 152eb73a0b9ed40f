/*
 * Upload result callback that first dismisses the activity's progress dialog. On success it
 * records a new config entry keyed by the returned hash and refreshes the remote list; on failure
 * it shows an error toast that names the config.
 */
package app.settings;

import app.ui.ToastHelper;

import com.miracletek.game.R;
import com.ixvivel.game.about.MyPrivateActivity;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;

public final class UploadResultHandlerC implements GameConfig.ConfigCallback {

    public final MyPrivateActivity activity;
    public final AccountManager.ConfigItem config;
    public final String name;

    public UploadResultHandlerC(final MyPrivateActivity activity, final AccountManager.ConfigItem config, final String name) {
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
            // Package, app, device, config name and locked are copied from the source config. The
            // time is stored in seconds, so 5000 ms becomes 5. The constructor's name fills the
            // slot where the typed-name upload puts the bound address.
            AccountManager.getInstance().addConfig(new AccountManager.ConfigItem(config.packageName,
                    config.appName, config.deviceName, "c", config.name, "", "", "", 1, hashValue, System.currentTimeMillis() / 1000, 0, 0, config.locked, name, false));
            MyPrivateActivity.refreshRemoteList(activity);
        } else {
            ToastHelper.makeErrorToast(activity, activity.getString(R.string.config_upload_failed, config.name), false).show();
        }
    }
}
