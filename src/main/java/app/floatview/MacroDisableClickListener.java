/*
 * Handles a click that turns a macro off. It loads the key list stored for the configuration whose
 * id is entry.first and checks whether any key is locked. A locked key blocks the change: an
 * OK-only warning dialog is shown over other apps, MacroDisableShowListener styles its buttons
 * once shown, and the lock display is refreshed. With no locked key, the overlay selects the macro
 * with both flags false.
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

public final class MacroDisableClickListener implements View.OnClickListener {
    public final ConfigListAdapter adapter;
    public final Pair entry;

    public MacroDisableClickListener(ConfigListAdapter configListAdapter, Pair pair) {
        adapter = configListAdapter;
        entry = pair;
    }

    @Override
    public final void onClick(View view) {
        boolean hasLockedKey;

        DbManager instance = DbManager.getInstance();
        GameConfig config = GameConfig.getInstance();
        String str = config.currentName;

        // A locked key in this configuration blocks toggling the macro
        Iterator it = instance.getKeyInfos(((Integer) entry.first).intValue()).iterator();
        // The scan stops at the first key with locked == 1. An empty key list counts as
        // unlocked.
        while (true) {
            if (!it.hasNext()) {
                hasLockedKey = false;
                break;
            }
            // Example: for keys with locked values 0, 1, 0 the scan ends at the second key with
            // hasLockedKey true, and the warning is shown.
            if (((MouseConfig) it.next()).locked == 1) {
                hasLockedKey = true;
                break;
            }
        }

        if (hasLockedKey) {
            AlertDialog dialogCreate = new AlertDialog.Builder(adapter.context).setTitle(R.string.warning).setMessage(R.string.macro_locked_warning).setPositiveButton(android.R.string.ok, null).create();
            Window window = dialogCreate.getWindow();
            if (window != null) {
                // The overlay window type is applied before show() attaches the window; the null
                // check skips it when the dialog has no window.
                DebugUtils.setOverlayWindowType(window);
            }
            dialogCreate.setOnShowListener(new MacroDisableShowListener(this, dialogCreate));
            dialogCreate.show();
            OverlayManager.miniInfoView().refreshLockState();
        } else {
            OverlayManager.miniInfoView().selectMacro(((Integer) this.entry.first).intValue(), false, false);
        }
    }

}
