/*
 * Shared OK handler for text-input dialogs, with the action chosen by mode. Mode 0 looks up a
 * version by the typed name and refreshes the overlay list, and mode 1 only drops focus and hides
 * the soft keyboard. Every other value saves a device config under the typed name. The target is
 * cast to the type each mode expects, so a mismatched pair throws ClassCastException. In every
 * mode the input loses focus and the keyboard is hidden before returning.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import app.floatview.DbManager;
import app.ui.ToastHelper;
import com.miracletek.game.R;
import com.ixvivel.game.device.FirmwareUpgradeClickListener;
import com.ixvivel.game.device.DeviceSettingsFragment.DeviceListAdapter.ItemHolder.ConfigItemLongClickHandler;
import com.ixvivel.game.device.DeviceSettingsFragment;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.Version;

public final class InputDialogListener implements DialogInterface.OnClickListener {
    public final Object target; // owner of the dialog, its type depends on mode
    public final int mode; // 0=version name 1=hide keyboard only 2=config name
    /**
     * The text field read by mode 0 and the default branch. Its window token is what
     * hideSoftInputFromWindow uses in every mode.
     */
    public final EditText input;

    public InputDialogListener(Object target, EditText input, int mode) {
        this.target = target;
        this.input = input;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                VersionEditLongClickListener listener = (VersionEditLongClickListener) target;
                // The name is trimmed, so "  v2 beta " becomes "v2 beta" and Uri.encode turns it
                // into v2%20beta in the query. A blank entry skips the request but still hides the
                // keyboard.
                String name = input.getText().toString().trim();
                BaseOverlay.VersionPanel panel = listener.panel;
                if (!name.isEmpty()) {
                    String url = ApiUrls.url("/game/res/version/m/get.php?name=")
                            + Uri.encode(name) + "&package_name=" + panel.overlay.context.getPackageName();
                    Version version = Version.getInstance();
                    BaseOverlay overlay = panel.overlay;
                    version.setFirmwareInfo(overlay.context, url, name);
                    overlay.adapter.notifyDataSetChanged();
                }
                input.clearFocus();
                ((InputMethodManager) panel.overlay.context.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(input.getWindowToken(), 0);
                return;
            }
            case 1: {
                ConfigItemLongClickHandler handler = (ConfigItemLongClickHandler) target;
                input.clearFocus();
                ((InputMethodManager) handler.holder.adapter.fragment.context
                        .getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(input.getWindowToken(), 0);
                return;
            }
            // Any mode other than 0 or 1 lands here, not only 2.
            default: {
                DeviceSettingsFragment.ConfigEditor editor = (DeviceSettingsFragment.ConfigEditor) target;
                Device device = Device.getInstance();
                DeviceSettingsFragment fragment = editor.fragment;
                // The config is looked up under the entry name of the device selected in
                // deviceSelector, together with the trimmed config name.
                String packageName = device.getEntryName(fragment.deviceSelector.getSelectedId());
                String configName = input.getText().toString().trim();
                // A blank name shows a toast pinned to the top of the screen and saves nothing.
                if (configName.isEmpty()) {
                    Toast toast = ToastHelper.makeToast(fragment.context,
                            fragment.getString(R.string.please_input_config_name), true);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                } else if (DbManager.getInstance().configExists("MOUSE_GAME_PACKAGE_NAME", packageName, configName)) {
                    // ask before overwriting an existing config
                    new AlertDialog.Builder(fragment.context).setTitle(R.string.config_create)
                            .setMessage(R.string.config_exist_hint)
                            .setPositiveButton(R.string.save,
                                    new FirmwareUpgradeClickListener(editor, 1, configName))
                            .setNegativeButton(android.R.string.cancel, null)
                            .create()
                            .show();
                } else {
                    // Only a non-blank name with no stored config is saved without asking.
                    editor.save(configName);
                }
                // Focus is cleared and the keyboard hidden in all three outcomes, even while the
                // overwrite dialog is still open.
                input.clearFocus();
                ((InputMethodManager) fragment.context.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(input.getWindowToken(), 0);
                return;
            }
        }
    }
}
