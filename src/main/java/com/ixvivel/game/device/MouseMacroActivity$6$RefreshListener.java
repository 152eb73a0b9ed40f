package com.ixvivel.game.device;

import android.view.View;

import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import refresh.RefreshCallback2;
import refreshapi.RefreshHost;
import refreshconstant.RefreshPhase;

/**
 * Hides the given view while the list refreshes. Afterwards it shows the view only if no mouse
 * macros are stored. The other callbacks are left empty.
 */
public final class MouseMacroActivity$6$RefreshListener implements RefreshCallback2 {
    public final View view;
    
    public final GameConfig config;

    public MouseMacroActivity$6$RefreshListener(View view, GameConfig config) {
        this.view = view;
        this.config = config;
    }
    
    @Override
    public final void onRefreshStart() {
        // 8 is View.GONE.
        this.view.setVisibility(8);
    }
    
    // Shows the view only when no mouse macros are stored.
    @Override
    public final void onRefreshFinish() {
        // The stored macros are queried again on every finish. 0 is View.VISIBLE.
        if (this.config.getMacros("MOUSE_GAME_PACKAGE_NAME", true, false).length == 0) {
            this.view.setVisibility(0);
            return;
        } 
        this.view.setVisibility(8);
    }

    @Override
    public final void onStateChanged(RefreshHost host, RefreshPhase oldState, RefreshPhase newState) {
    }

    @Override
    public final void onLoadMore() {
    }

    @Override
    public final void onHeaderPulling() {
    }

    @Override
    public final void onHeaderReleased() {
    }

    @Override
    public final void onFooterPulling() {
    }

    @Override
    public final void onFooterReleased() {
    }

    @Override
    public final void onRefresh(SmartRefreshLayout layout) {
    }

    @Override
    public final void onHeaderFinish() {
    }

    @Override
    public final void onFooterFinish() {
    }
}
