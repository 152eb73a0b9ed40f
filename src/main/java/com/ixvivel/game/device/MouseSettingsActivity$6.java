package com.ixvivel.game.device;

import android.view.View;

import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Toggles the empty-state view from refresh events.
 */
public final class MouseSettingsActivity$6 implements refresh.RefreshStateCallback {
   public final MouseSettingsActivity activity;
   public final View view;
   public final GameConfig config;

   public MouseSettingsActivity$6(MouseSettingsActivity activity, View view, GameConfig config) {
      super();
      this.activity = activity;
      this.view = view;
      this.config = config;
   }

   // Show the view only when no configs exist for this package
   @Override
   public final void onRefreshStart() {
      // Visible only when there are no configs for this package; otherwise GONE.
      this.view.setVisibility(this.config.getConfigs("MOUSE_GAME_PACKAGE_NAME", this.activity.packageName, true).length == 0 ? 0 : 8);
   }

   /**
    * The other callbacks are intentionally empty.
    */
   @Override
   public final void onStateChanged(pullrefresh.PullRefreshLayout layout, pullstate.PullState oldState, pullstate.PullState newState) {
   }

   @Override
   public final void onRefreshing() {
   }

   @Override
   public final void onLoadingMore() {
   }

   @Override
   public final void onLoadFinish() {
   }

   @Override
   public final void onLoadEnd() {
   }

   @Override
   public final void onDataLoaded() {
      // Once data is loaded, the view is always hidden, even if the list is empty.
      this.view.setVisibility(8);
   }

   @Override
   public final void onRefreshEnd() {
   }

   @Override
   public final void onRefresh(SmartRefreshLayout layout) {
   }

   @Override
   public final void onLoadMore() {
   }

   @Override
   public final void onRefreshFinish() {
   }
}
