/*
 * Applies a rename from the dialog. A name already used by any weapon in the view's array is
 * rejected with a toast. Otherwise the name is written to the weapon found by id in the live
 * config and saved; then the array is reloaded, the list redrawn and the keyboard hidden.
 */
package com.ixvivel.game.floatview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;

import app.floatview.OverlayManager;

public final class RenameOkListener implements DialogInterface.OnClickListener {
    public final RenameClickListener renameListener;
    public final EditText editText;

    public RenameOkListener(RenameClickListener renameListener, EditText editText) {
        this.renameListener = renameListener;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        boolean weaponNameExist = false;
        // The match is exact and case-sensitive and includes the weapon being renamed. For
        // example, renaming AK to AK is refused, while renaming it to ak is accepted.
        for (WeaponConfig.WeaponInfo weaponInfo : renameListener.adapter.selectView.weapons) {
            if (weaponInfo != null && weaponInfo.name != null && weaponInfo.name.equals(editText.getText().toString())) {
                weaponNameExist = true;
                break;
            }
        }

        if (weaponNameExist) {
            // On this path nothing is saved, and focus and the keyboard are left as they are.
            OverlayManager.getInstance().showToast(renameListener.adapter.selectView.context, renameListener.adapter.selectView.context.getString(R.string.weapon_name_exist), true);
        } else {
            WeaponDetectorClient detectorClient = renameListener.adapter.selectView.detectorClient;
            int id = renameListener.info.id;
            String name = editText.getText().toString();
            WeaponConfig weaponConfig = detectorClient.weaponConfig;
            // If the config or the id is missing, the name is not stored, but the list below is
            // still reloaded.
            if (weaponConfig != null) {
                WeaponConfig.WeaponInfo weaponInfo = weaponConfig.getWeaponInfo(id);
                if (weaponInfo != null) {
                    weaponInfo.name = name;
                    detectorClient.saveConfig();
                }
            }
            // The array is reloaded from the detector client so the rows show what was actually
            // stored.
            renameListener.adapter.selectView.weapons = renameListener.adapter.selectView.detectorClient.getWeapons(false);
            renameListener.adapter.notifyDataSetChanged();
            editText.clearFocus();
            ((InputMethodManager) renameListener.adapter.selectView.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
