package app.settings;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.ixvivel.game.util.AccountManager;

public final class PullRefreshListener implements OnRefreshListener {
    @Override
    public void onRefresh(RefreshLayout smartRefreshLayout) {
        // The account syncing flag is reset on every pull gesture.
        AccountManager.getInstance().setSyncing(false);
        smartRefreshLayout.finishRefresh(750);
    }
}
