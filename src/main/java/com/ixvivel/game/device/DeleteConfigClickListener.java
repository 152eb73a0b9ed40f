/*
 * Deletes one entry from a settings list that holds two kinds of configuration in one index space:
 * positions below the size of the adapter's pair list address database-backed pairs, and later
 * positions address saved game configurations that follow them. For a pair, the database row is
 * removed, the in-memory list shrinks, and if the deleted pair was selected, the first remaining
 * pair is bound to the current device instead. For a saved configuration, the config store removes
 * it and the adapter reloads. Each successful deletion shows a toast naming the deleted entry and
 * refreshes the list.
 */
package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.content.DialogInterface;
import android.util.Pair;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;

import java.util.ArrayList;

import app.floatview.DbManager;

public final class DeleteConfigClickListener
        implements DialogInterface.OnClickListener
{
    public final DeviceSettingsFragment.ConfigListAdapter outer;
    /**
     * Adapter position of the row to delete; pairs come first and saved configurations follow in
     * the same numbering.
     */
    public final int index;

    @Override
    public final void onClick(DialogInterface di, int i)
    {
        ArrayList localPairs = outer.pairs;
        if ((localPairs != null)
                && (index < localPairs.size()))
        {
            Device device = Device.getInstance();
            DbManager dbManager = DbManager.getInstance();
            // Name and address are read before the list changes because they are needed to bind a
            // replacement selection further down.
            int id = outer.fragment.deviceSelector.getSelectedId();
            String deviceName = device.getEntryName(id);
            String deviceAddress = device.getEntryAddress(id);
            Pair localPair = (Pair)outer.pairs.get(index);
            dbManager.removeConfig((Integer)localPair.first, "MOUSE_GAME_PACKAGE_NAME");
            Toast localToast = ToastHelper.makeToast(outer.fragment.activity, outer.fragment.getString(R.string.config_deleted, new Object[] { localPair.second }), true);
            localToast.setGravity(48, 0, 0);
            localToast.show();
            // Removed after the database delete so the list mirrors the stored state; the removed
            // pair's key is then compared with the current selection.
            Pair selected = (Pair)outer.pairs.remove(index);
            if ((outer.selectedPair != null)
                    && (((Integer)outer.selectedPair.first).equals(selected.first)))
            {
                if (outer.pairs.size() > 0)
                {
                    outer.selectedPair = ((Pair)outer.pairs.get(0));
                    dbManager.bindDevice((Integer)outer.selectedPair.first, deviceName, deviceAddress, "MOUSE_GAME_PACKAGE_NAME");
                }
                else
                {
                    outer.selectedPair = null;
                }
            }
            outer.notifyDataSetChanged();
        }
        else
        {
            GameConfig.Config[] localConfigs = outer.configs;
            if ((localConfigs != null)
                    && (index < outer.getItemCount()))
            {
                // Subtracts the pair count to reach the configuration array: with 3 pairs and
                // index 4, the saved configuration at slot 1 is deleted.
                GameConfig.Config localConfig = localConfigs[(index - (outer.pairs == null ? 0 : outer.pairs.size()))];
                if ((localConfig != null)
                        && (GameConfig.getInstance().removeSavedConfig("MOUSE_GAME_PACKAGE_NAME", localConfig)))
                {
                    outer.reload();
                    outer.notifyDataSetChanged();
                    Toast localToast2 = ToastHelper.makeToast(outer.fragment.activity, outer.fragment.getString(R.string.config_deleted, new Object[] { localConfig.name }), true);
                    localToast2.setGravity(48, 0, 0);
                    localToast2.show();
                }
            }
        }
    }

    public DeleteConfigClickListener(DeviceSettingsFragment.ConfigListAdapter paramConfigListAdapter, int paramInt)
    {
        outer = paramConfigListAdapter;
        index = paramInt;
    }
}
