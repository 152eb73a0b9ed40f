/*
 * Completes a pull-to-refresh of configurations: when the config request reports back, it ends the
 * layout's refresh after a 750 ms delay and has the owning fragment reload its configuration list.
 */
package com.ixvivel.game.device;

import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class RefreshConfigCallback implements GameConfig.ConfigCallback {
  public final DeviceSettingsFragment.RefreshListener outer;
  public final SmartRefreshLayout layout;

  @Override
  public final void onResult(String checksum, boolean ok) {
    layout.finishRefresh(750);
    DeviceSettingsFragment settingsFragment = outer.parent.fragment;
    String[] bleConfigKeys = DeviceSettingsFragment.CONFIG_KEYS;
    settingsFragment.reloadConfigs();
  }

  public RefreshConfigCallback(DeviceSettingsFragment.RefreshListener outer, SmartRefreshLayout layout) {
    this.outer = outer;
    this.layout = layout;
  }
}
