/*
 * Watches app UID state changes from the system and reacts only when the watched uid becomes
 * active. It then logs the event and asks the owning BinderSender to retry sending its binder with
 * argument 64. Every other callback, including the overloads without @Override, is empty.
 */
package app.weapon;

import android.app.IUidObserver;

public final class UidWatcher extends IUidObserver.Stub {
    public final BinderSender owner;
    public final int uid;

    public UidWatcher(final BinderSender owner, final int uid) {
        this.owner = owner;
        this.uid = uid;
    }

    public void onUidStateChanged(final int uid, final int state, final long procState) {
    }

    @Override
    public void onUidStateChanged(int uid, int procState, long procStateSeq, int capability) {
    }

    @Override
    public void onUidGone(final int uid, final boolean disabled) {
    }

    @Override
    public void onUidActive(final int uid) {
        // The observer can be told about many uids, so only the one given at construction is acted
        // on.
        if(this.uid == uid) {
            Logger.logInfo("onUidActive, uid: " + uid);
            owner.retrySendBinder(64);
        }
    }

    @Override
    public void onUidIdle(final int uid, final boolean disabled) {
    }

    @Override
    public void onUidCachedChanged(int uid, boolean cached) {
    }

    @Override
    public void onUidProcAdjChanged(int uid, int adj) {
    }

    public void onUidIdle(int uid) {
    }

    public void onUidGone(int uid) {
    }

    public void onUidStateChanged(int uid, int procState) {
    }
}
