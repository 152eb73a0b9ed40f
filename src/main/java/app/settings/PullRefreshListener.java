package app.settings;

import app.refresh.RefreshCallback;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.ixvivel.game.util.AccountManager;

public final class PullRefreshListener implements RefreshCallback {
    @Override
    public void onRefresh(SmartRefreshLayout smartRefreshLayout) {
        // The account syncing flag is reset on every pull gesture.
        AccountManager.getInstance().setSyncing(false);
        smartRefreshLayout.µΗ(750);
    }
}
