/*
 * Holds an UpdateResult and, on deliver(), posts a DispatchRunnable wrapping itself and that
 * result to the handler reached through its DfuStateListener.
 */
package com.ixvivel.game.device;

import dispatch.DispatchRunnable;
import update.UpdateResult;

public final class ResultPoster {
    public final DfuStateListener owner;
    public final UpdateResult payload;

    public ResultPoster(DfuStateListener owner, UpdateResult payload) {
        this.owner = owner;
        this.payload = payload;
    }

    public void deliver() {
        owner.captured.outer.handler.post(new DispatchRunnable(this, 2, payload));
    }
}
