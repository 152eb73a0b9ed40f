/*
 * Selects the macro whose id is entry.first with flags true and false, without the locked-key
 * check that MacroEnableClickListener makes before its own call.
 */
package app.floatview;

import android.util.Pair;
import android.view.View;

public final class MacroEnableSingleClickListener implements View.OnClickListener {
    public final Pair entry;

    public MacroEnableSingleClickListener(Pair pair) {
        entry = pair;
    }

    @Override
    public final void onClick(View view) {
        OverlayManager.miniInfoView().selectMacro(((Integer) entry.first).intValue(), true, false);
    }
}
