/*
 * Restores a weapon's default assist-adjust points once the user confirms. It clears the view's
 * points and flags it dirty, then reads the detector client's default config for the current
 * weapon. From it, it copies either the assistAdjustment or the horizontalAssistAdjustment table,
 * chosen by adjustMode, into the view as pairs.
 */
package com.ixvivel.game.floatview;

import android.content.DialogInterface;
import android.util.Pair;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;

public final class DefaultConfirmListener implements DialogInterface.OnClickListener {

    public final DefaultButtonListener buttonListener;

    public DefaultConfirmListener(DefaultButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AssistAdjustView assistView = buttonListener.floatView.assistView;
        assistView.points.clear();
        assistView.invalidate();
        // The view is flagged dirty even when no default is found below, so it can end up empty.
        assistView.dirty = true;

        AssistAdjustFloatView w = buttonListener.floatView;
        WeaponDetectorClient client = w.detectorClient;

        int[][] config;

        // Only 0 picks assistAdjustment; any other mode picks the horizontal table.
        if (w.adjustMode == 0) {
            WeaponConfig defaultConfig = client.defaultConfig;
            if (defaultConfig != null) {
                WeaponConfig.WeaponInfo info = defaultConfig.getWeaponInfo(w.weaponId);
                if (info != null) {
                    config = info.assistAdjustment;
                } else {
                    config = null;
                }
            } else {
                config = null;
            }
        } else {
            WeaponConfig defaultConfig = client.defaultConfig;
            if (defaultConfig != null) {
                WeaponConfig.WeaponInfo info = defaultConfig.getWeaponInfo(w.weaponId);
                if (info != null) {
                    config = info.horizontalAssistAdjustment;
                } else {
                    config = null;
                }
            } else {
                config = null;
            }
        }

        // A missing config, weapon entry or table leaves the points empty. Otherwise the first two
        // ints of each row form the pair, so {3, 5} gives (3, 5).
        if (config != null) {
            for (int[] point : config) {
                w.assistView.points.add(new Pair<>(point[0], point[1]));
            }
        }
        // Invalidates again so the redraw shows the copied points.
        w.assistView.invalidate();
    }
}
