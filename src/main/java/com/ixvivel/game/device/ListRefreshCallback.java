/*
 * Ends the pull-to-refresh when the detector client reports. It then clears the adapter's items,
 * loads the detected list for the package key from the client singleton and redraws the list; both
 * callback arguments are ignored.
 */
package com.ixvivel.game.device;

public final class ListRefreshCallback implements WeaponDetectorClient.ResultCallback {

    @Override
    public void onResult(String client, boolean fed) {
        parent.refreshLayout.finishRefresh(750);
        // 重置数据
        parent.adapter.items.clear();
        parent.adapter.detected = WeaponDetectorClient.getInstance().getDetectedList("MOUSE_GAME_PACKAGE_NAME");
        parent.adapter.notifyDataSetChanged();
    }

    public final DeviceSettingsFragment.ConfigEditor.RefreshListener parent;

    public ListRefreshCallback(DeviceSettingsFragment.ConfigEditor.RefreshListener h) {
        parent = h;
    }
}
