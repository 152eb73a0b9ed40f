/*
 * Saves the key chosen in the binding panel as the weapon's shortcut, then reloads the weapon
 * array and redraws the list. The panel is hidden first. The shortcut comes from pendingKey if it
 * is set; otherwise from leftKey alone in single-key mode; otherwise from leftKey and rightKey
 * joined by an underscore.
 */
package com.ixvivel.game.floatview;

import android.view.View;

import com.ixvivel.game.util.DeviceKeys;

public final class BindKeyOkListener implements View.OnClickListener {
    public final BindKeyClickListener bindListener;

    public BindKeyOkListener(BindKeyClickListener bindListener) {
        this.bindListener = bindListener;
    }

    @Override
    public void onClick(View view) {
        bindListener.adapter.selectView.keyGridLayout.setVisibility(View.GONE);
        // A non-null pendingKey takes precedence over the keys picked on the panel and is stored
        // unchanged.
        if (bindListener.adapter.selectView.pendingKey != null) {
            bindListener.adapter.selectView.detectorClient.setShortcut(bindListener.info.id, bindListener.adapter.selectView.pendingKey);
            bindListener.adapter.selectView.weapons = bindListener.adapter.selectView.detectorClient.getWeapons(false);
        } else {
            if (bindListener.adapter.selectView.bindingSide == 0) {
                String shortcut = "";
                // A missing or unsupported key stores the empty string, which the adapter shows as
                // no shortcut.
                if (bindListener.adapter.selectView.leftKey != null && DeviceKeys.isKeySupported(null, bindListener.adapter.selectView.leftKey)) {
                    bindListener.adapter.selectView.detectorClient.setShortcut(bindListener.info.id, bindListener.adapter.selectView.leftKey);
                } else {
                    bindListener.adapter.selectView.detectorClient.setShortcut(bindListener.info.id, shortcut);
                }
                bindListener.adapter.selectView.weapons = bindListener.adapter.selectView.detectorClient.getWeapons(false);
            } else {
                String shortcut = "";
                // A pair is stored only when both keys are present and supported; if either one
                // fails, the empty string is stored instead.
                if (bindListener.adapter.selectView.leftKey != null && DeviceKeys.isKeySupported(null, bindListener.adapter.selectView.leftKey)
                        && bindListener.adapter.selectView.rightKey != null && DeviceKeys.isKeySupported(null, bindListener.adapter.selectView.rightKey)) {
                    // For example, left key A and right key B give the shortcut A_B, the form that
                    // onKeyAssigned compares against and the adapter splits for display.
                    shortcut = bindListener.adapter.selectView.leftKey + "_" + bindListener.adapter.selectView.rightKey;
                    bindListener.adapter.selectView.detectorClient.setShortcut(bindListener.info.id, shortcut);
                } else {
                    bindListener.adapter.selectView.detectorClient.setShortcut(bindListener.info.id, shortcut);
                }
                bindListener.adapter.selectView.weapons = bindListener.adapter.selectView.detectorClient.getWeapons(false);
            }
        }
        // Rebinds every row from the array just reloaded, so the new shortcut text appears.
        bindListener.adapter.notifyDataSetChanged();
    }
}
