/*
 * Handles a dialog's button click in one of two ways, chosen by kind. With kind 0 it takes the
 * mouse options edited in a MouseOptionsListener and compares each setting group with what the
 * GameSettings preferences hold. Only a group that changed is written back and then applied at
 * once, by toggling a window flag, sending a JSON command over the fragment's PcConnection, or
 * calling setDetectOffset. Any other kind forwards the stored string to a MouseSettingsActivity's
 * applySetting. The untyped first and second fields are cast according to kind.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.PcConnection;

import org.json.JSONObject;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick. With 0, first must be a MouseOptionsListener and second a
     * GameSettings; with any other value, first must be a MouseSettingsActivity and second a
     * String. A mismatched pair fails with ClassCastException only when the button is clicked.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    @Override
    public final void onClick(DialogInterface di, int i) {
        switch (kind) {
            case 0: {
                DeviceSettingsFragment.ConfigEditor.MouseOptionsListener mouseOptionsListener = (DeviceSettingsFragment.ConfigEditor.MouseOptionsListener) first;
                GameSettings gameSettings = (GameSettings) second;
                // The keep-screen-on before value comes from isMouseKeepScreenOn, while the later
                // groups read the preferences directly with their own defaults. Each group is
                // saved and applied only when the dialog value differs.
                boolean sharedPreferencesKeepScreenOnBefore = gameSettings.isMouseKeepScreenOn();
                boolean sharedPreferencesKeepScreenOnAfter = mouseOptionsListener.keepScreenOn;
                DeviceSettingsFragment.ConfigEditor editor = mouseOptionsListener.editor;
                if (sharedPreferencesKeepScreenOnAfter != sharedPreferencesKeepScreenOnBefore) {
                    sharedPreferencesKeepScreenOnAfter = mouseOptionsListener.keepScreenOn;
                    app.ui.ViewUtils.putBooleanPref(gameSettings.preferences, "mouse_keep_screen_on", sharedPreferencesKeepScreenOnAfter);
                    if (mouseOptionsListener.keepScreenOn) {
                        // Window flag 128 is added or cleared to follow the new choice, so the
                        // open activity's window changes straight away along with the saved
                        // preference.
                        mouseOptionsListener.editor.fragment.activity.getWindow().addFlags(128);
                    } else {
                        mouseOptionsListener.editor.fragment.activity.getWindow().clearFlags(128);
                    }
                }
                // The defaults passed to getBoolean and getInt decide the before value when a key
                // was never stored. For example, with no stored mouse_beep_on, before is true, so
                // a beep option left false counts as a change and is both written and sent.
                boolean sharedPreferencesMiniInfoOnBefore = gameSettings.preferences.getBoolean("mouse_mini_info_on", false);
                boolean sharedPreferencesMiniInfoOnAfter = mouseOptionsListener.miniInfoOn;
                if (sharedPreferencesMiniInfoOnAfter != sharedPreferencesMiniInfoOnBefore) {
                    sharedPreferencesMiniInfoOnAfter = mouseOptionsListener.miniInfoOn;
                    app.ui.ViewUtils.putBooleanPref(gameSettings.preferences, "mouse_mini_info_on", sharedPreferencesMiniInfoOnAfter);
                    PcConnection pcConnection = editor.fragment.connection;
                    boolean messageString = mouseOptionsListener.miniInfoOn;
                    // Sends {"cmd":"MINI_INFO","visible":<bool>} as a string. Any exception from
                    // building or sending is swallowed, and the preference written just above
                    // stays saved either way.
                    try  {
                        JSONObject messageObject = new JSONObject();
                        messageObject.put("cmd", "MINI_INFO");
                        messageObject.put("visible", messageString);
                        pcConnection.sendString(messageObject.toString());
                    } catch(Exception ignored)  {
                    }
                }
                boolean sharedPreferencesBeepOnBefore = gameSettings.preferences.getBoolean("mouse_beep_on", true);
                boolean sharedPreferencesBeepOnAfter = mouseOptionsListener.beepOn;
                if (sharedPreferencesBeepOnAfter != sharedPreferencesBeepOnBefore) {
                    sharedPreferencesBeepOnAfter = mouseOptionsListener.beepOn;
                    app.ui.ViewUtils.putBooleanPref(gameSettings.preferences, "mouse_beep_on", sharedPreferencesBeepOnAfter);
                    PcConnection pcConnection = editor.fragment.connection;
                    boolean messageBoolean = mouseOptionsListener.beepOn;
                    // Same pattern as the mini-info message, with cmd BEEP and the flag under the
                    // enable key.
                    try  {
                        JSONObject messageObject = new JSONObject();
                        messageObject.put("cmd", "BEEP");
                        messageObject.put("enable", messageBoolean);
                        pcConnection.sendString(messageObject.toString());
                    } catch(Exception ignored)  {
                    }
                }
                boolean sharedPreferencesDetectOffsetOnBefore = gameSettings.preferences.getBoolean("mouse_detect_offset", false);
                boolean sharedPreferencesDetectOffsetOnAfter = mouseOptionsListener.detectOffsetOn;
                int sharedPreferencesDetectOffsetParamBefore = gameSettings.preferences.getInt("mouse_detect_offset_param", 0);
                int sharedPreferencesDetectOffsetParamAfter = mouseOptionsListener.detectOffsetParam;
                int sharedPreferencesDetectOffsetFactorBefore = gameSettings.preferences.getInt("mouse_detect_offset_factor", 100);
                int sharedPreferencesDetectOffsetFactorAfter = mouseOptionsListener.detectOffsetFactor;
                // The on flag, param and factor form one group. A change in any of them rewrites
                // all three preferences and makes one setDetectOffset call with the full set. For
                // example, changing only the factor from 100 to 120 still resends the current flag
                // and param.
                if (sharedPreferencesDetectOffsetParamAfter != sharedPreferencesDetectOffsetParamBefore || sharedPreferencesDetectOffsetFactorAfter != sharedPreferencesDetectOffsetFactorBefore || sharedPreferencesDetectOffsetOnAfter != sharedPreferencesDetectOffsetOnBefore) {
                    sharedPreferencesDetectOffsetOnAfter = mouseOptionsListener.detectOffsetOn;
                    app.ui.ViewUtils.putBooleanPref(gameSettings.preferences, "mouse_detect_offset", sharedPreferencesDetectOffsetOnAfter);
                    sharedPreferencesDetectOffsetParamAfter = mouseOptionsListener.detectOffsetParam;
                    app.ui2.ViewUtils.putInt(gameSettings.preferences, "mouse_detect_offset_param", sharedPreferencesDetectOffsetParamAfter);
                    sharedPreferencesDetectOffsetFactorAfter = mouseOptionsListener.detectOffsetFactor;
                    app.ui2.ViewUtils.putInt(gameSettings.preferences, "mouse_detect_offset_factor", sharedPreferencesDetectOffsetFactorAfter);
                    PcConnection pcConnection = editor.fragment.connection;
                    int messageParamBefore = mouseOptionsListener.detectOffsetParam;
                    int messageFactor = mouseOptionsListener.detectOffsetFactor;
                    boolean messageOn = mouseOptionsListener.detectOffsetOn;
                    // Unlike the two JSON sends, this call has no try around it, so an exception
                    // from it leaves onClick.
                    pcConnection.setDetectOffset(messageParamBefore, messageFactor, messageOn);
                }
                break;
            }
            // Any kind other than 0 takes this path. The clicked button index i is not read in
            // either branch.
            default:
                ((MouseSettingsActivity)first).applySetting((String)second);
                break;
        }
    }

    /**
     * Arguments arrive as (first, kind, second), which is not the order the fields are declared
     * in.
     */
    public DialogClickListener(Object first, int i, Object second) {
        this.kind = i;
        this.first = first;
        this.second = second;
    }
}
