package com.ixvivel.game.device;

import android.content.Context;

import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * Pull-to-refresh of the macro list: reloads the mouse package's macros from the server;
 * MouseMacroReloadListener then finishes the refresh and rebuilds the list.
 */
public final class MouseMacroReloadCallback implements OnRefreshListener {
    public final Context context;
    public final SmartRefreshLayout refreshLayout;
    public final MouseMacroActivity.MacroListAdapter adapter;

    public MouseMacroReloadCallback(Context context, SmartRefreshLayout refreshLayout, MouseMacroActivity.MacroListAdapter adapter) {
        this.context = context;
        this.refreshLayout = refreshLayout;
        this.adapter = adapter;
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        GameConfig.getInstance().fetchConfigList(context, "MOUSE_GAME_PACKAGE_NAME", new MouseMacroReloadListener(this));
    }
}
