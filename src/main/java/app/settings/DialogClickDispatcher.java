/*
 * Serves several dialog buttons from one listener class, choosing the behaviour by kind. Kinds 0,
 * 1, 2, 5 and any other value clear focus on the EditText in arg and hide the soft keyboard, each
 * reaching the input method service through a context owned by outer. Kind 3 checks a mouse config
 * name and saves it, first opening a confirmation dialog whose button is another instance of this
 * class with kind 4. Kind 4 saves without asking. The types of outer and arg depend on kind, and a
 * mismatch throws ClassCastException.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceSettingsFragment;
import com.ixvivel.game.device.MouseSettingsActivity;
import com.ixvivel.game.util.Device;

import app.floatview.DbManager;
import app.ui.ToastHelper;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {

    /**
     * Values 0 to 5 have their own branch; any other value takes the default branch.
     */
    public final int kind;
    public final Object outer;
    /**
     * For every kind except 4 this is an EditText; for kind 4 it is the config name as a String.
     */
    public final Object arg;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // clear the input field and hide the soft keyboard
                // The field's own context reaches the input method service.
                EditText et = (EditText) arg;
                et.clearFocus();
                ((InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(et.getWindowToken(), 0);
                return;
            case 1:
                // Here the context comes from the editor's fragment rather than from the field.
                DeviceSettingsFragment.ConfigEditor editor = (DeviceSettingsFragment.ConfigEditor) outer;
                EditText et2 = (EditText) arg;
                et2.clearFocus();
                ((InputMethodManager) editor.fragment.context.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(et2.getWindowToken(), 0);
                return;
            case 2:
                DeviceSettingsFragment.ConfigEditor.ActivateCodeListener acl =
                        (DeviceSettingsFragment.ConfigEditor.ActivateCodeListener) outer;
                EditText codeEt = (EditText) arg;
                codeEt.clearFocus();
                ((InputMethodManager) acl.editor.fragment.context.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(codeEt.getWindowToken(), 0);
                return;
            case 3:
                // save the config under the entered name, asking first if the name is taken
                MouseSettingsActivity activity = (MouseSettingsActivity) outer;
                EditText nameEt = (EditText) arg;

                // The existence check uses the fixed key "MOUSE_GAME_PACKAGE_NAME", this device
                // entry name and the config name.
                String deviceName = Device.getInstance().getEntryName(activity.deviceIndex);
                // The name is trimmed, so input made only of spaces counts as empty and shows the
                // prompt toast instead of saving.
                String configName = nameEt.getText().toString().trim();
                if (configName.isEmpty()) {
                    Toast toast = ToastHelper.makeToast(activity, activity.getString(R.string.please_input_config_name), true);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                } else {
                    boolean exists = DbManager.getInstance()
                            .configExists("MOUSE_GAME_PACKAGE_NAME", deviceName, configName);
                    if (exists) {
                        // The save button carries the trimmed name into kind 4. The cancel button
                        // has no listener, so it only closes the dialog.
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.save_as)
                                .setMessage(R.string.config_exist_hint)
                                .setPositiveButton(R.string.save, new DialogClickDispatcher(activity, 4, configName))
                                .setNegativeButton(android.R.string.cancel, null)
                                .create()
                                .show();
                    } else {
                        activity.saveConfig(configName);
                    }
                }
                // Runs on every path of kind 3: empty name, pending confirmation and direct save.
                nameEt.clearFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameEt.getWindowToken(), 0);
                return;
            case 4:
                // overwrite confirmed
                MouseSettingsActivity confirmActivity = (MouseSettingsActivity) outer;
                String name = (String) arg;
                confirmActivity.saveConfig(name);
                return;
            case 5:
                MouseSettingsActivity.ModeListener ml =
                        (MouseSettingsActivity.ModeListener) outer;
                EditText modeEt = (EditText) arg;
                modeEt.clearFocus();
                ((InputMethodManager) ml.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(modeEt.getWindowToken(), 0);
                return;
            default:
                // Reaches the context through the holder's adapter.
                MouseSettingsActivity.ModeAdapter.ModeItemHolder mih =
                        (MouseSettingsActivity.ModeAdapter.ModeItemHolder) outer;
                EditText hintEt = (EditText) arg;
                hintEt.clearFocus();
                ((InputMethodManager) mih.adapter.context.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(hintEt.getWindowToken(), 0);
                return;
        }
    }

    /**
     * Parameter order differs from the field order: outer first, then kind, then arg.
     */
    public DialogClickDispatcher(Object outer, int kind, Object arg) {
        this.kind = kind;
        this.outer = outer;
        this.arg = arg;
    }
}
