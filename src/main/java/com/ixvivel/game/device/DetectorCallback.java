/*
 * Receives the weapon detector's result and posts it, together with this callback, as a
 * ShareActionRunnable to the fragment's handler, so the follow-up work runs on that handler's
 * thread rather than the caller's.
 */
package com.ixvivel.game.device;

public final class DetectorCallback implements WeaponDetectorClient.ResultCallback {
    public final DeviceSettingsFragment.ConfigEditor.ExportResultCallback holder;
    public final WeaponDetectorClient client;

    @Override
    public final void onResult(String gunType, boolean gameMatch) {
        holder.exportListener.configEditor.fragment.handler.post(new ShareActionRunnable(this, gameMatch, gunType));
    }

    public DetectorCallback(DeviceSettingsFragment.ConfigEditor.ExportResultCallback editor, WeaponDetectorClient client) {
        holder = editor;
        this.client = client;
    }
}
