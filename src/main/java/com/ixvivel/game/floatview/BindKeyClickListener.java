/*
 * Opens the key-binding panel for one weapon row, starts a fresh binding, and wires the panel's OK
 * and Cancel buttons to this row's weapon.
 */
package com.ixvivel.game.floatview;

import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.input.api.WeaponConfig;

public final class BindKeyClickListener implements View.OnClickListener {
    public final SelectWeaponView.WeaponAdapter adapter;
    public final WeaponConfig.WeaponInfo info;

    public BindKeyClickListener(SelectWeaponView.WeaponAdapter adapter, WeaponConfig.WeaponInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        // A row can hold a null weapon, and a click on such a row is ignored.
        if (info != null) {
            // The panel state lives on the shared SelectWeaponView. This resets it to single-key
            // binding at stage 0 and forgets keys picked for an earlier weapon.
            adapter.selectView.bindingSide = 0;
            adapter.selectView.bindingStage = 0;
            adapter.selectView.leftKey = null;
            adapter.selectView.rightKey = null;
            adapter.selectView.firstKeyView.setText("");
            adapter.selectView.keyGridLayout.findViewById(R.id.tv_keymouse_mapping_left).performClick();
            adapter.selectView.keyGridLayout.setVisibility(View.VISIBLE);
            // The Cancel and OK listeners are replaced every time the panel opens, so they act on
            // this row's weapon and not on the row opened before.
            adapter.selectView.keyGridLayout.findViewById(R.id.tv_cancel).setOnClickListener(new BindKeyCancelListener(this));
            if (adapter.selectView.simulatorSpinner != null) {
                adapter.selectView.simulatorSpinner.setSelection(0);
            }
            adapter.selectView.keyGridLayout.findViewById(R.id.tv_ok).setOnClickListener(new BindKeyOkListener(this));
        }
    }
}
