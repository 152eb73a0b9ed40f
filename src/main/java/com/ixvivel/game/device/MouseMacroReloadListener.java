/*
 * Handles the end of a macro reload on the mouse macro screen: it stops the pull-to-refresh and
 * rebuilds the list.
 */
package com.ixvivel.game.device;

import com.ixvivel.game.floatview.GameConfig;

public final class MouseMacroReloadListener implements GameConfig.ConfigListener {

    public final MouseMacroReloadCallback callback;

    public MouseMacroReloadListener(MouseMacroReloadCallback refreshCallback){
        this.callback = refreshCallback;
    }

    @Override
    public void onResult(String result, boolean success) {
        // The refresh spinner is told to finish after 750 ms. The list is then rebuilt from
        // GameConfig whether or not the request succeeded.
        callback.refreshLayout.finishRefresh(750);
        MouseMacroActivity.MacroListAdapter adapter = callback.adapter;
        adapter.items.clear();
        adapter.macros = GameConfig.getInstance().
                getMacros("MOUSE_GAME_PACKAGE_NAME", true, false);
        adapter.reloadData();
        adapter.notifyDataSetChanged();
    }
}
