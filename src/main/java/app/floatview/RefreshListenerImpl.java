/*
 * On pull-to-refresh, asks the import view's gameConfig to fetch macros for the package currently
 * named in GameConfig, passing the view's context and configLoadCallback; the RefreshLayout
 * argument is unused.
 */
package app.floatview;

import com.ixvivel.game.floatview.ConfigImportView;
import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public final class RefreshListenerImpl implements OnRefreshListener {

    public final ConfigImportView controller;

    public RefreshListenerImpl(ConfigImportView configImportView) {
        this.controller = configImportView;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        final ConfigImportView controller = this.controller;
        GameConfig instance = GameConfig.getInstance();
        String packageName = instance.currentName;
        controller.gameConfig.fetchMacros(controller.context, packageName, controller.configLoadCallback);
    }

}
