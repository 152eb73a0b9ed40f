/*
 * Click handler that asks its KeySelectView, through selectStopKey, to pick the EXT1 key as the
 * stop key.
 */
package app.floatview;

import android.view.View;

public final class Ext1KeyClickListener implements View.OnClickListener {
    public final KeySelectView owner;

    public Ext1KeyClickListener(KeySelectView view) {
        owner = view;
    }

    @Override
    public final void onClick(View v) {
        KeySelectView.selectStopKey(owner, "EXT1");
    }
}
