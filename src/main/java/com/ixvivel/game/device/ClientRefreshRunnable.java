/*
 * Wraps a WeaponDetectorClient as a Runnable, so a status refresh can be posted or scheduled; each
 * run calls refreshStatus once on the wrapped client.
 */
package com.ixvivel.game.device;

public final class ClientRefreshRunnable implements Runnable {
    public final WeaponDetectorClient client;

    public ClientRefreshRunnable(WeaponDetectorClient weaponDetectorClient) {
        this.client = weaponDetectorClient;
    }

    @Override
    public final void run() {
        this.client.refreshStatus();
    }
}
