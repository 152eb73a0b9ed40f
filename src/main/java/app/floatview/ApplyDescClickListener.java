/*
 * Handles the confirm button of a dialog that edits a key binding's description. It writes the
 * typed text into the binding, copies it to the matching mapping or to that mapping's matching
 * pages, flags the owner to apply after saving, and recenters the binding on the mapping's origin.
 * The pending key on the receiver's owner selects which mapping is touched, so it must be set
 * before the dialog is confirmed. The soft keyboard is hidden in every case.
 */
package app.floatview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixvivel.game.device.MouseConfig;

public final class ApplyDescClickListener implements DialogInterface.OnClickListener {
    public final FloatViewReceiver receiver;
    public final FloatViewMappingKey keyBinding;
    public final EditText text;

    public ApplyDescClickListener(FloatViewReceiver receiver, FloatViewMappingKey keyBinding, EditText text) {
        super();
        this.receiver = receiver;
        this.keyBinding = keyBinding;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EditText editText = text;
        FloatViewReceiver receiver = this.receiver;
        FloatViewMappingKey keyBinding = this.keyBinding;
        if (keyBinding != null) {
            keyBinding.setDesc(editText.getText().toString());
            // Only the part before the first colon is compared with mapping titles, while pages
            // are compared with the whole pending key.
            String[] remapKey = receiver.owner.pendingKey.split(":");
            for (int p = 0; p < receiver.owner.bindings.size(); p++) {
                MouseConfig mapping = receiver.owner.bindings.get(p);
                if (mapping != null && mapping.title.equals(remapKey[0])) {
                    if (keyBinding.getShadowKeyName() != null) {
                        if (mapping.pages != null && mapping.pages.size() > 0) {
                            for (int m = 0; m < mapping.pages.size(); m++) {
                                SettingsGroup sub = mapping.pages.get(m);
                                if (sub != null && sub.version.equals(receiver.owner.pendingKey)) {
                                    sub.label = keyBinding.getDesc();
                                }
                            }
                        }
                    } else {
                        mapping.label = keyBinding.getDesc();
                    }
                    receiver.owner.applyAfterSave = true;
                    // Centers the binding on the mapping's origin in the owner's coordinates, e.g.
                    // origin x 500, view width 100 and location 20 give x 500 - 50 - 20 = 430.
                    keyBinding.setX(mapping.origin.x - keyBinding.getViewWidth() / 2.0f - receiver.owner.location[0]);
                    keyBinding.setY(mapping.origin.y - keyBinding.getViewHeight() / 2.0f - receiver.owner.location[1]);
                }
            }
        }
        // Runs even when no binding was given, so every confirm dismisses the keyboard.
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) receiver.owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
