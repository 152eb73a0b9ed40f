/*
 * Sends every click to the owner's handler as message 0, with the owner's current direction as
 * arg1 and -1 as arg2.
 */
package app.floatview;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final StepMoveView owner;

    public ButtonClickListener(StepMoveView owner) { this.owner = owner; }

    @Override
    public void onClick(View view) {
        owner.handler.sendMessage(owner.handler.obtainMessage(0, owner.direction, -1));
    }
}
