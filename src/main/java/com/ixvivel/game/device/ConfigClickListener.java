/*
 * Handles a dialog button for one of two jobs chosen by mode. With mode 0 it saves the mouse
 * settings edited for one output: sensitivity, key mapping and key types are each compared with
 * the stored array. Only a changed array is written to preferences as Gson JSON and sent through
 * the fragment's connection. Any other mode reads an activation code, starts an activation request
 * when allowed, and hides the soft keyboard.
 */
package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ixvivel.game.device.DeviceSettingsFragment.ConfigEditor.ActivateCodeListener;

import com.miracletek.game.R;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.GameSettings;

public final class ConfigClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Mode 0 expects a SensitivityConfigListener, the GameSettings and the output name as a
        // String; other modes expect an ActivateCodeListener, the EditText and the AccountManager,
        // and a mismatch fails at the casts below.
        switch (mode) {
            case 0:
            {
                SensitivityConfigListener config = (SensitivityConfigListener)listener;
                GameSettings settings = (GameSettings)target;
                String output = (String)extra;

                int[] sensOld = settings.getMouseUserSensitivity(output);
                // Arrays of different length count as changed; otherwise the loop stops at the
                // first differing index, so stored 5, 5 against edited 5, 6 is changed at index 1.
                boolean sensChanged = (sensOld.length != config.sensitivity.length);
                for (int i = 0; !sensChanged && (i < config.sensitivity.length); i++) {
                    if (config.sensitivity[i] != sensOld[i]) {
                        sensChanged = true;
                        break;
                    }
                }
                if (sensChanged) {
                    // The key is built by concatTwo from the prefix and the output; apply writes
                    // in the background, and the same array is then sent on.
                    settings.preferences.edit().putString(
                        app.ui.ViewUtils.concatTwo("mouse_user_sensitivity_", output),
                        new com.google.gson.Gson().toJson(config.sensitivity)
                    ).apply();
                    // Each changed array is sent to the PC; the editor keeps the values it shows.
                    config.editor.fragment.connection.setUserSensitivity(config.sensitivity);
                }

                // Same compare, save and send steps, for the key mapping.
                int[] keysOld = settings.getMouseKeyMapping(output);
                boolean keysChanged = (keysOld.length != config.keys.length);
                for (int i = 0; !keysChanged && (i < config.keys.length); i++) {
                    if (config.keys[i] != keysOld[i]) {
                        keysChanged = true;
                        break;
                    }
                }
                if (keysChanged) {
                    settings.preferences.edit().putString(
                        app.ui.ViewUtils.concatTwo("mouse_user_key_", output),
                        new com.google.gson.Gson().toJson(config.keys)
                    ).apply();
                    config.editor.fragment.connection.setUserKey(config.keys);
                }

                // And again for the key types; each array is handled on its own, so a change in
                // one does not resend the others.
                int[] typeOld = settings.getMouseKeyType(output);
                boolean typeChanged = (typeOld.length != config.keyTypes.length);
                for (int i = 0; !typeChanged && (i < config.keyTypes.length); i++) {
                    if (config.keyTypes[i] != typeOld[i]) {
                        typeChanged = true;
                        break;
                    }
                }
                if (typeChanged) {
                    settings.preferences.edit().putString(
                        app.ui.ViewUtils.concatTwo("mouse_user_key_type_", output),
                        new com.google.gson.Gson().toJson(config.keyTypes)
                    ).apply();
                    config.editor.fragment.connection.setUserKeyType(config.keyTypes);
                }
                break;
            }
            default:
            {
                ActivateCodeListener listener = (ActivateCodeListener)this.listener;
                EditText input = (EditText)target;
                AccountManager manager = (AccountManager)extra;
                // Surrounding whitespace is removed, so a code of only spaces counts as empty and
                // gets the warning toast instead of a request.
                String code = input.getText().toString().trim();
                if (code.isEmpty()) {
                    Toast toast = ToastHelper.makeErrorToast(
                        listener.editor.fragment.activity,
                        listener.editor.fragment.getString(R.string.pc_game_input_activate_code_warning),
                        true
                    );
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                } else {
                    FragmentActivity activity = listener.editor.fragment.activity;
                    // Nothing starts when the manager cannot activate or its activating flag is
                    // set. The task gets two strings: the activation URL with the channel's base
                    // parameters and the URL-encoded code, where a space becomes %20, and a Cookie
                    // header with the session id.
                    if (manager.canActivate() && !manager.activating) {
                        (new AccountManager.ActivateTask(activity, manager)).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[] {
                                ApiUrls.url("/game/member/activate_pc_game.php")
                                    + ApiUrls.buildBaseParams(GameSettings.getInstance().getChannel())
                                    + "&code=" + Uri.encode(code),
                                "Cookie: PHPSESSID=" + manager.sessionId
                            }
                        );
                    }
                }
                input.clearFocus();
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager)listener.editor.fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Passing 0 as flags asks for the hide with no conditions.
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                break;
            }
        }
    }

    /**
     * Typed loosely so one class serves both modes; the real type of each of these depends on
     * mode.
     */
    public final Object target;

    public final View.OnClickListener listener;

    public final Object extra;

    public final int mode;

    public ConfigClickListener(View.OnClickListener l, Object t, Object e, int m) {
        mode = m;
        listener = l;
        target = t;
        extra = e;
    }
}
