/*
 * Handles a key picked from a weapon shortcut spinner. Position 0 clears the pending key, and any
 * other position maps to keyNames at position minus one. A key already used as some weapon's
 * shortcut is rejected with a hint, and the spinner goes back to 0. Otherwise the key becomes
 * pendingKey and both key views and their keys are cleared.
 */
package app.floatview;

import android.view.View;
import android.widget.AdapterView;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.SelectWeaponView;
import com.ixvivel.input.api.WeaponConfig;

public final class WeaponShortcutSelectListener implements AdapterView.OnItemSelectedListener {
    public final SelectWeaponView floatView;
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        if (position > 0) {
            String keyName = (String) this.floatView.keyNames.get(position - 1);
            WeaponConfig.WeaponInfo[] weapons = floatView.weapons;
            // A shortcut may be bound to one weapon only
            for (WeaponConfig.WeaponInfo weapon : weapons) {
                if (keyName.equals(weapon.shortcut)) {
                    floatView.simulatorSpinner.setSelection(0);
                    floatView.hintView.setText(R.string.weapon_shortcut_exist);
                    return;
                }
            }
            // pendingKey is set before performClick, so the click listener on firstKeyView already
            // sees the new key. The resets below run after that listener returns.
            floatView.pendingKey = keyName;
            floatView.firstKeyView.performClick();
            floatView.leftKey = null;
            floatView.firstKeyView.setText("");
            floatView.rightKey = null;
            floatView.secondKeyView.setText("");
            floatView.hintView.setText("");
        } else {
            floatView.pendingKey = null;
        }
    }

    public WeaponShortcutSelectListener(SelectWeaponView floatView) {
        this.floatView = floatView;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
