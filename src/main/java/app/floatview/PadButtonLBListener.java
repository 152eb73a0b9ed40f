/*
 * Click handler that passes the key name "LB" and its owning KeySelectView to
 * KeySelectView.selectStopKey.
 */
package app.floatview;

import android.view.View;

public final class PadButtonLBListener implements View.OnClickListener {

    public final KeySelectView owner;

    public PadButtonLBListener(KeySelectView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        KeySelectView.selectStopKey(owner, "LB");
    }
}
