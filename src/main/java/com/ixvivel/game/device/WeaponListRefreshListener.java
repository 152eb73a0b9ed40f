package com.ixvivel.game.device;

import android.view.View;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import refreshlayout.PullRefreshLayout;
import refreshlistener.RefreshCallback2;
import refreshstate.RefreshState;

/**
 * Only refresh completion and hiding act on the view. Every other callback does nothing.
 */
public final class WeaponListRefreshListener implements RefreshCallback2 {

    public final View view;
    public final WeaponDetectorClient client;

    public WeaponListRefreshListener(View view, WeaponDetectorClient client) {
        this.view = view;
        this.client = client;
    }

    @Override
    public void onStateChanged(PullRefreshLayout layout, RefreshState oldState, RefreshState newState) {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadEnd() {

    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onRefreshed() {
        // The view is visible only when the client lists no weapons for the package. For example,
        // 0 weapons gives VISIBLE and 3 gives GONE.
        this.view.setVisibility(client.listWeapons("MOUSE_GAME_PACKAGE_NAME").length == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    public void onRefresh(SmartRefreshLayout refreshLayout) {

    }

    @Override
    public void hideView() {
        this.view.setVisibility(View.GONE);
    }

    @Override
    public void onPullDown() {

    }

    @Override
    public void onPullUp() {

    }
}
