/*
 * Handles a click that turns a macro on, using the same lock check as MacroDisableClickListener on
 * the key list stored for the configuration id in entry.first. A locked key blocks the change: an
 * OK-only warning is shown as an overlay, MacroEnableShowListener styles its buttons, and the lock
 * display is refreshed. Otherwise the overlay selects the macro with both flags true, where
 * MacroEnableSingleClickListener passes true and false.
 */
package app.floatview;

import android.app.AlertDialog;
import android.util.Pair;
import android.view.View;
import android.view.Window;

import androidx.activity.result.DebugUtils;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;

import java.util.Iterator;

public final class MacroEnableClickListener implements View.OnClickListener {
    public final ConfigListAdapter adapter;
    public final Pair entry;

    public MacroEnableClickListener(ConfigListAdapter configListAdapter, Pair pair) {
        adapter = configListAdapter;
        entry = pair;
    }

    @Override
    public final void onClick(View view) {
        boolean hasLockedKey;
        DbManager instance = DbManager.getInstance();
        GameConfig instance2 = GameConfig.getInstance();
        String str = instance2.currentName;
        // A locked key in this configuration blocks toggling the macro
        Iterator it2 = instance.getKeyInfos((Integer) entry.first).iterator();
        // hasLockedKey becomes true at the first key with locked == 1. With no keys, or none locked, it
        // stays false.
        while (true) {
            if (!it2.hasNext()) {
                hasLockedKey = false;
                break;
            }
            // For keys with locked values 0, 0 the loop runs out with hasLockedKey still false, so
            // the macro is selected.
            if (((MouseConfig) it2.next()).locked == 1) {
                hasLockedKey = true;
                break;
            }
        }
        if (hasLockedKey) {
            AlertDialog dialogCreate = new AlertDialog.Builder(adapter.context)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.macro_locked_warning)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            Window window = dialogCreate.getWindow();
            if (window != null) {
                // The type is set before show() so the window is created as an overlay.
                DebugUtils.setOverlayWindowType(window);
            }
            dialogCreate.setOnShowListener(new MacroEnableShowListener(this, dialogCreate));
            dialogCreate.show();
            OverlayManager.miniInfoView().refreshLockState();
            // Returning here stops a blocked click from also reaching selectMacro below.
            return;
        }
        OverlayManager.miniInfoView().selectMacro((Integer) entry.first, true, true);
    }
}
