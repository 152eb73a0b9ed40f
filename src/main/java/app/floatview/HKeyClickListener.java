/*
 * Click handler for the H text tile; it selects key "H", the same key as HIconClickListener
 * selects.
 */
package app.floatview;

import android.view.View;

public final class HKeyClickListener implements View.OnClickListener {
    public final KeySelectView owner;

    public HKeyClickListener(KeySelectView view) {
        owner = view;
    }

    @Override
    public final void onClick(View v) {
        KeySelectView.selectStopKey(owner, "H");
    }
}
