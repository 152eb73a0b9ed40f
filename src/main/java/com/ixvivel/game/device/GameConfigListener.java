/*
 * Callback for a game config refresh. When GameConfig reports a result, it ends the
 * pull-to-refresh animation after 750 ms and reloads the adapter's configs for the activity's
 * package, then redraws the list.
 */
package com.ixvivel.game.device;

import com.ixvivel.game.floatview.GameConfig;

public final class GameConfigListener implements GameConfig.ConfigListener {
    public final MouseSettingsActivity.ImportRefreshListener owner;

    public GameConfigListener(MouseSettingsActivity.ImportRefreshListener callback) {
        this.owner = callback;
    }

    @Override
    public final void onResult(String str, boolean z) {
        // The result string and flag are not used, so the list reloads whether or not the
        // operation succeeded.
        this.owner.refreshLayout.finishRefresh(750);
        MouseSettingsActivity.ConfigListAdapter packageAdapter = this.owner.adapter;
        packageAdapter.configs = GameConfig.getInstance().getConfigs("MOUSE_GAME_PACKAGE_NAME", packageAdapter.activity.packageName, true);
        packageAdapter.notifyDataSetChanged();
    }
}
