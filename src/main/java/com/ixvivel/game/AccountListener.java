package com.ixvivel.game;

/**
 * An assist session watched by AccountManager.periodicCheck: while it is active, its time since
 * getStartTime is counted against the account's assist-time quota and reported once a minute.
 * onStart is called on each check where the quota is used up or the user is logged out, and must
 * stop the assist.
 */
public interface AccountListener {
    /** True while an assist session runs. */
    boolean isActive();

    /** SystemClock.uptimeMillis() when the running session started. */
    long getStartTime();

    /** The quota is used up (or nobody is logged in): stop the assist. */
    void onStart();

    /** The session ended. */
    void onFinish();

    /** The session could not be run. */
    void onError();
}
