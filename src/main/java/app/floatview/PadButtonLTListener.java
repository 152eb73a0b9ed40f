/*
 * Click handler that passes the key name "LT" and its owning KeySelectView to
 * KeySelectView.selectStopKey.
 */
package app.floatview;

import android.view.View;

public final class PadButtonLTListener implements View.OnClickListener {

    public final KeySelectView owner;

    public PadButtonLTListener(KeySelectView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        KeySelectView.selectStopKey(owner, "LT");
    }
}
