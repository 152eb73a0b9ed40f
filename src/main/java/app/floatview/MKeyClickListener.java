/*
 * Click handler that asks its KeySelectView, through selectStopKey, to pick the M key as the stop
 * key.
 */
package app.floatview;

import android.view.View;

public final class MKeyClickListener implements View.OnClickListener {
    public final KeySelectView owner;

    public MKeyClickListener(KeySelectView view) {
        owner = view;
    }

    @Override
    public final void onClick(View v) {
        KeySelectView.selectStopKey(owner, "M");
    }
}
