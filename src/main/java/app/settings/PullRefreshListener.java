package app.settings;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.ixvivel.game.util.AccountManager;

public final class PullRefreshListener implements OnRefreshListener {
    @Override
    public void onRefresh(RefreshLayout smartRefreshLayout) {
        // Every pull gesture re-syncs the account (AccountManager.verify, which also refreshes).
        AccountManager.getInstance().verify(false);
        smartRefreshLayout.finishRefresh(750);
    }
}
