package com.ixvivel.game.device;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import refreshlayout.PullRefreshLayout;
import refreshlistener.RefreshCallback;

/**
 * Pull-to-refresh handler that reloads the weapon list for the fixed package name.
 */
public final class RefreshListener implements RefreshCallback {

    public final WeaponDetectorClient client;
    public final PullRefreshLayout refreshLayout;
    public final DeviceSettingsFragment.ConfigEditor.ImportHolder holder;

    public RefreshListener(WeaponDetectorClient client, PullRefreshLayout refreshLayout, DeviceSettingsFragment.ConfigEditor.ImportHolder holder) {
        this.client = client;
        this.refreshLayout = refreshLayout;
        this.holder = holder;
    }

    @Override
    public void onRefresh(SmartRefreshLayout refreshLayout) {
        // Results go to ListRefreshCallback, which keeps this listener to reach the layout and
        // holder.
        ListRefreshCallback listCallback = new ListRefreshCallback(this);
        this.client.loadWeapons("MOUSE_GAME_PACKAGE_NAME", listCallback);
    }
}
