/*
 * Click handler for the H logo image tile; it selects key "H", the same key as HKeyClickListener
 * selects.
 */
package app.floatview;

import android.view.View;

public final class HIconClickListener implements View.OnClickListener {
    public final KeySelectView owner;

    public HIconClickListener(KeySelectView view) {
        owner = view;
    }

    @Override
    public final void onClick(View v) {
        KeySelectView.selectStopKey(owner, "H");
    }
}
