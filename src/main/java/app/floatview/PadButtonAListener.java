/*
 * Click handler that passes the key name "A" and its owning KeySelectView to
 * KeySelectView.selectStopKey.
 */
package app.floatview;

import android.view.View;

public final class PadButtonAListener implements View.OnClickListener {

    public final KeySelectView owner;

    public PadButtonAListener(KeySelectView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        KeySelectView.selectStopKey(owner, "A");
    }
}
