/*
 * Dialog button listener that uploads a local config under a name the user typed. An empty name
 * only produces an error toast. Otherwise the activity's progress dialog is shown and an
 * asynchronous upload is started through the device client singleton. Its callback dismisses that
 * dialog, then either records the uploaded entry with the account manager and refreshes the remote
 * list, or shows a failure toast. The keyboard is hidden in both branches right after the upload
 * starts, not when it finishes.
 */
package app.settings;

import app.ui.ToastHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.miracletek.game.R;
import com.ixvivel.game.about.MyPrivateActivity;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.input.api.WeaponConfig;

public final class NamedUploadClick implements DialogInterface.OnClickListener {

    public final MyPrivateActivity activity;
    public final EditText input;
    public final AccountManager.ConfigItem config;
    public final String name;

    public NamedUploadClick(final MyPrivateActivity activity, final EditText input, final AccountManager.ConfigItem config, final String name) {
        this.activity = activity;
        this.input = input;
        this.config = config;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final EditText input = this.input;
        final String typed = input.getText().toString();
        final MyPrivateActivity activity = this.activity;
        // TextUtils.isEmpty treats both null and "" as empty, but whitespace such as "  " passes
        // and is uploaded as the name.
        if (TextUtils.isEmpty(typed)) {
            ToastHelper.makeErrorToast(activity, activity.getString(R.string.my_private_configs_local_upload_empty_name), true).show();
        } else {
            // Shown before the call so the callback can close it; the callback dismisses it on
            // success and on failure alike.
            activity.progressDialog.show();
            final AccountManager.ConfigItem config = this.config;
            // config.tag must be a WeaponConfig or this cast throws ClassCastException.
            final WeaponConfig configRef = (WeaponConfig) config.tag;
            // The typed text and the stored name field go in as two separate arguments, and expiry
            // and the locked flag are read from the WeaponConfig held in config.tag.
            WeaponDetectorClient.getInstance().uploadConfig(this.activity, config.packageName, configRef, typed, "",
                    "", name, configRef.expiry, true, true, false, configRef.locked, true, true, true, true,
                    null, new WeaponDetectorClient.ResultCallback() {
                @Override
                public void onResult(String hashValue, boolean success) {
                    activity.progressDialog.dismiss();
                    if (success) {
                        // The recorded title is the typed name, not config.name. Time is in
                        // seconds, and locked is stored as 1 or 0.
                        AccountManager.getInstance().addConfig(new AccountManager.ConfigItem(config.packageName,
                                config.appName, config.deviceName, "i", typed, "", "", "", 1, hashValue,
                                System.currentTimeMillis() / 1000, 0, 0, configRef.locked ? 1 : 0, configRef.boundAddress, false));
                        MyPrivateActivity.refreshRemoteList(activity);
                    } else {
                        ToastHelper.makeErrorToast(activity, activity.getString(R.string.config_upload_failed, typed), false).show();
                    }
                }
            });
        }
        input.clearFocus();
        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
