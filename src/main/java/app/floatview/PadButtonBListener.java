/*
 * Click handler that passes the key name "B" and its owning KeySelectView to
 * KeySelectView.selectStopKey.
 */
package app.floatview;

import android.view.View;

public final class PadButtonBListener implements View.OnClickListener {

    public final KeySelectView owner;

    public PadButtonBListener(KeySelectView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        KeySelectView.selectStopKey(owner, "B");
    }
}
