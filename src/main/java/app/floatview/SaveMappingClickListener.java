/*
 * Click handler that adds a key through the owner's tryAddKey and then cancels the owner's pending
 * messages. In edit mode 0 it adds the last key alone; otherwise it joins the last key and
 * currentUrl with an underscore, e.g. A and B give A_B, and adds only when both parts are
 * supported.
 */
package app.floatview;

import android.view.View;

import com.ixvivel.game.util.DeviceKeys;

public final class SaveMappingClickListener implements View.OnClickListener {
    public final CurrentConfigView owner;

    public SaveMappingClickListener(CurrentConfigView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.editMode == 0) {
            if (owner.lastKey != null && DeviceKeys.isKeySupported(null, owner.lastKey)) {
                CurrentConfigView.tryAddKey(owner, owner.lastKey);
            }
        } else if (owner.lastKey != null && DeviceKeys.isKeySupported(null, owner.lastKey) && owner.currentUrl != null && DeviceKeys.isKeySupported(null, owner.currentUrl)) {
            CurrentConfigView.tryAddKey(owner, owner.lastKey + "_" + owner.currentUrl);
        }
        // Runs whether or not a key was added.
        owner.cancelPendingMessages();
    }

}
