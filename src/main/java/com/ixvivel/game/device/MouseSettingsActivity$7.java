package com.ixvivel.game.device;

import android.content.Context;

import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Pull-to-refresh callback that fetches the mouse macro configs.
 */
public final class MouseSettingsActivity$7 implements refresh.RefreshCallback {
   public final GameConfig config;
   public final Context context;
   public final pullrefresh.PullRefreshLayout refreshLayout;
   public final MouseSettingsActivity.ConfigListAdapter adapter;

   public MouseSettingsActivity$7(GameConfig config, Context context, pullrefresh.PullRefreshLayout refreshLayout, MouseSettingsActivity.ConfigListAdapter adapter) {
      this.config = config;
      this.context = context;
      this.refreshLayout = refreshLayout;
      this.adapter = adapter;
   }

   @Override
   public final void onRefresh(SmartRefreshLayout layout) {
      // The result is handled by GameConfigListener, which gets this callback to reach the layout
      // and adapter.
      GameConfigListener listener = new GameConfigListener(this);
      Context context = this.context;
      this.config.fetchMacros(context, "MOUSE_GAME_PACKAGE_NAME", listener);
   }

}
