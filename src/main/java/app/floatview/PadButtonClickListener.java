/*
 * Click handler that passes its stored key name and owning KeySelectView to
 * KeySelectView.selectStopKey, so one class can serve any pad button.
 */
package app.floatview;

import android.view.View;

public final class PadButtonClickListener implements View.OnClickListener {

    public final KeySelectView owner;

    public final String key;

    public PadButtonClickListener(KeySelectView owner, String key) {
        super();
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onClick(View v) {
        KeySelectView.selectStopKey(owner, key);
    }
}
